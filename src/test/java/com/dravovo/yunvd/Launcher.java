/*
 * Runs one screen of the app by hand in the Robolectric environment. It picks the activity and
 * starts it, then settles it by running the main looper on a moving clock. Each key is sent as a
 * down and up event. When the activity leaves an arrow key unhandled, focus is moved in that
 * direction, and the next started activity, if any, takes over for the keys that follow. It then
 * prints the texts of the dialog, screen and toast, names the focused view, renders the decor view
 * into a 1920×1080 PNG, and always stops the stub in finally.
 */
package com.dravovo.yunvd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendStub;
import testutil.TestBackend;

/**
 * Starts the program: the backend stand-in, then the manifest's launcher activity (or
 * -Dlaunch.activity=CLASS) in Robolectric at TV size; -Dlaunch.keys=DPAD_DOWN,DPAD_CENTER sends keys
 * and follows a started screen. Prints the visible texts and writes target/screen.png.
 * Not part of the test run (surefire excludes it); README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendStub backend = TestBackend.start(app);
        // a TV is driven by keys, not touch
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        try {
            // An empty property means the manifest's launch intent decides the activity.
            String name = System.getProperty("launch.activity", "");
            Intent intent;
            if (name.isEmpty()) {
                intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                name = intent.getComponent().getClassName();
            } else {
                intent = new Intent().setClassName(app, name);
            }
            // asSubclass throws if the named class is not an Activity.
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            settle();
            // An empty property splits into a single empty entry, which is skipped.
            for (String key : System.getProperty("launch.keys", "").split(",")) {
                if (key.trim().isEmpty()) {
                    continue;
                }
                // Names are taken without the KEYCODE_ prefix, as in DPAD_DOWN.
                int code = KeyEvent.keyCodeFromString("KEYCODE_" + key.trim());
                boolean handled = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                // unhandled arrows move the focus, as the platform's input stage does
                int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP
                        : code == KeyEvent.KEYCODE_DPAD_DOWN ? View.FOCUS_DOWN
                        : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                        : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                View focused = activity.getWindow().getDecorView().findFocus();
                // Focus moves only if the key went unhandled, is an arrow, and a view holds focus.
                View target = handled || direction == 0 || focused == null ? null : focused.focusSearch(direction);
                if (target != null) {
                    target.requestFocus(direction);
                }
                settle();
                // Only the one intent recorded for this activity is followed; the screen it names
                // receives the later keys.
                Intent next = shadowOf(activity).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    System.out.println("started " + next.getComponent().getClassName());
                    activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                    settle();
                }
            }
            View root = activity.getWindow().getDecorView();
            // The latest dialog is printed only while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("dialog:");
                printTexts(dialog.getWindow().getDecorView(), "  ");
            }
            System.out.println("screen " + activity.getClass().getName() + ":");
            printTexts(root, "  ");
            if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null) {
                System.out.println("toast:");
                printTexts(ShadowToast.getLatestToast().getView(), "  ");
            }
            View focused = root.findFocus();
            // A view without an id is named by its class; otherwise its resource entry name is
            // printed.
            System.out.println("focus: " + (focused == null ? "none" : focused.getId() == View.NO_ID ? focused.getClass().getSimpleName() : activity.getResources().getResourceEntryName(focused.getId())));
            Bitmap bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888);
            // Measure and layout match the bitmap exactly, so the drawing covers the full screen.
            root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1920, 1080);
            root.draw(new Canvas(bitmap));
            // launch.out overrides the output path, and parent folders are created as needed.
            File out = new File(System.getProperty("launch.out", "target/screen.png"));
            out.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            System.out.println("screenshot: " + out.getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /**
     * 20 rounds of 100 ms on the looper clock and 50 ms of real sleep: 2 s of device time in about
     * 1 s of wall time.
     */
    private static void settle() throws InterruptedException {
        // the clock moves too, so delayed deliveries (image batches, animations) complete
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /**
     * Depth first and in child order. A view that is not VISIBLE hides its whole subtree, empty
     * texts are skipped, and every line gets the same indent whatever its depth.
     */
    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

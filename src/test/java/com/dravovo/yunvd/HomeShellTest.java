/*
 * Starts HomeActivity the way the system launcher would and checks the TV home screen's settings
 * tiles and focus frame. launch resolves the package's launch intent, confirms it targets
 * HomeActivity, builds the activity with that intent and idles the main looper so posted work has
 * run before any checks.
 */
package com.dravovo.yunvd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.dravovo.yunvd.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
public class HomeShellTest {

    private HomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravovo.yunvd");
        // This fails if the manifest's launcher entry names any other activity.
        assertEquals(HomeActivity.class.getName(), launcher.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    @Test
    public void launcherShowsTheSettingsTiles() {
        // The test application is the app's own class, so its startup code has run.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        HomeActivity home = launch();
        int[] tiles = {R.id.setting_iv_remote, R.id.setting_iv_network, R.id.setting_iv_play, R.id.setting_iv_clean,
                R.id.setting_iv_wallpaper, R.id.setting_iv_other, R.id.setting_iv_act, R.id.setting_iv_about};
        for (int id : tiles) {
            View tile = home.findViewById(id);
            // Each tile must be shown, take focus and already be laid out with a width.
            assertTrue(tile.isShown() && tile.isFocusable() && tile.getWidth() > 0);
        }
    }

    @Test
    public void focusingATileMovesTheFrameOverIt() {
        HomeActivity home = launch();
        ImageView tile = home.findViewById(R.id.setting_iv_play);
        // requestFocus returns false if the tile cannot take focus, which would leave the frame
        // where it was.
        assertTrue(tile.requestFocus());
        // The frame's move is run by the looper, so it is idled before positions are read.
        shadowOf(Looper.getMainLooper()).idle();
        int[] tileAt = new int[2];
        tile.getLocationOnScreen(tileAt);
        int[] frameAt = new int[2];
        home.focusImage.getLocationOnScreen(frameAt);
        assertEquals(View.VISIBLE, home.focusImage.getVisibility());
        // the frame encloses the focused tile
        assertTrue(frameAt[0] <= tileAt[0] && frameAt[1] <= tileAt[1]);
        // The right and bottom edges must also reach past the tile's, so the frame covers it
        // fully.
        assertTrue(frameAt[0] + home.focusImage.getWidth() >= tileAt[0] + tile.getWidth());
        assertTrue(frameAt[1] + home.focusImage.getHeight() >= tileAt[1] + tile.getHeight());
    }
}

/*
 * On attach, keeps the context, the same context cast to HomeActivity and the display's pixel
 * width and height, so subclass pages can use them from onAttach on. The host must be a
 * HomeActivity, or the cast throws ClassCastException.
 */
package app.settings;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.fragment.app.Fragment;

import com.dravovo.yunvd.HomeActivity;

/** Base of the home pages: the context, the hosting HomeActivity and the screen size in px. */
public class BaseFragment extends Fragment {
    protected Context context;
    protected HomeActivity hostActivity;
    protected int screenWidth;
    protected int screenHeight;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        this.hostActivity = (HomeActivity) context;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.screenWidth = metrics.widthPixels;
        this.screenHeight = metrics.heightPixels;
    }
}

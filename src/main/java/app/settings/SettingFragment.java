/*
 * Shows a grid of eight setting tiles and opens a different activity for whichever tile is
 * clicked. The layout is inflated once and cached. initAll then allocates three parallel arrays,
 * fills them by slot index and attaches this fragment as the click and focus listener. On a focus
 * change the view id is mapped to a slot, the icon is scaled, its background is shown or hidden,
 * and the host activity is asked to move its focus frame over the tile. The stored Settings_page
 * value chooses both the layout and which activity each id opens.
 */
package app.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dravovo.yunvd.AboutActivity;
import com.dravovo.yunvd.ClearActivity;
import com.dravovo.yunvd.OtherActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.SettingActActvity;
import com.dravovo.yunvd.SettingInvActivity;
import com.dravovo.yunvd.SettingPlayActivity;
import com.dravovo.yunvd.SettingRemoteActivity;
import com.dravovo.yunvd.SettingWallpaperActivity;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.AnimationFactory;
import com.dravovo.yunvd.utils.ToastUtils;

import java.lang.reflect.Field;

public class SettingFragment
extends BaseFragment
implements View.OnFocusChangeListener,
View.OnClickListener {
    /**
     * Shared by focusItem and unfocusItem. Each call sets new parameters before creating an
     * animation, so the most recent setParams call decides what is built.
     */
    AnimationFactory animHelper;
    /**
     * Parallel arrays indexed by slot 0 to 7. The same index in tileFrames, iconViews and bgViews
     * belongs to one tile, matching the id-to-slot mapping in bindViews and onFocusChange.
     */
    private FrameLayout[] tileFrames;
    public ImageView[] iconViews;
    private ImageView[] bgViews;
    /**
     * Cached inflated layout, kept across onCreateView calls so that views and listeners are bound
     * only once.
     */
    private View rootView;

    // Positions the host's focus frame over the tile; large screens use a fixed grid
    private void showFocusFrame(int slot) {
        // Starts from the icon's measured on-screen position and size, then replaces the position
        // with a fixed point for each known slot and enlarges the frame. Even slots sit on the
        // upper row and odd slots on the lower row, and x steps right every two slots, giving two
        // rows of four. For example, slot 3 on a large screen keeps its measured width and height
        // plus 23 and lands at x 787, y 636.
        int[] location = new int[2];
        this.iconViews[slot].getLocationOnScreen(location);
        int width = this.iconViews[slot].getWidth();
        int height = this.iconViews[slot].getHeight();
        float x = location[0];
        float y = location[1];
        // Both dimensions must exceed 1000 for the larger table to apply. Otherwise the smaller
        // table is used, which adds 15 instead of 23.
        if (screenWidth > 1000 && screenHeight > 1000) {
            switch (slot) {
                case 0: {
                    width += 23;
                    height += 23;
                    y = 340.0f;
                    x = 495.0f;
                    break;
                }
                case 1: {
                    width += 23;
                    height += 23;
                    y = 636.0f;
                    x = 495.0f;
                    break;
                }
                case 2: {
                    width += 23;
                    height += 23;
                    y = 340.0f;
                    x = 787.0f;
                    break;
                }
                case 3: {
                    width += 23;
                    height += 23;
                    y = 636.0f;
                    x = 787.0f;
                    break;
                }
                case 4: {
                    width += 23;
                    height += 23;
                    y = 340.0f;
                    x = 1080.0f;
                    break;
                }
                case 5: {
                    width += 23;
                    height += 23;
                    y = 636.0f;
                    x = 1080.0f;
                    break;
                }
                case 6: {
                    width += 23;
                    height += 23;
                    y = 340.0f;
                    x = 1372.0f;
                    break;
                }
                case 7: {
                    width += 23;
                    height += 23;
                    y = 636.0f;
                    x = 1372.0f;
                    break;
                }
                // Any other slot keeps its measured location and size unchanged.
                default: {
                    break;
                }
            }
        } else {
            switch (slot) {
                case 0: {
                    width += 15;
                    height += 15;
                    y = 205.0f;
                    x = 308.0f;
                    break;
                }
                case 1: {
                    width += 15;
                    height += 15;
                    y = 402.0f;
                    x = 308.0f;
                    break;
                }
                case 2: {
                    width += 15;
                    height += 15;
                    y = 205.0f;
                    x = 503.0f;
                    break;
                }
                case 3: {
                    width += 15;
                    height += 15;
                    y = 402.0f;
                    x = 503.0f;
                    break;
                }
                case 4: {
                    width += 15;
                    height += 15;
                    y = 205.0f;
                    x = 698.0f;
                    break;
                }
                case 5: {
                    width += 15;
                    height += 15;
                    y = 402.0f;
                    x = 698.0f;
                    break;
                }
                case 6: {
                    width += 15;
                    height += 15;
                    y = 205.0f;
                    x = 893.0f;
                    break;
                }
                case 7: {
                    width += 15;
                    height += 15;
                    y = 402.0f;
                    x = 893.0f;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The frame gets the adjusted size and position. Whether the focus image is visible is
        // decided in onFocusChange, not here.
        this.hostActivity.setFocusBounds(width, height, x, y);
    }

    private void unfocusItem(int slot) {
        // The scale parameters are the focus values in reverse order, so this animation mirrors
        // the one in focusItem.
        this.animHelper.setParams(1.1f, 1.0f, 1.1f, 1.0f, 200L);
        Animation animation = this.animHelper.createScaleAnimation();
        // The background is hidden at once, before the shrink runs, whereas focusItem shows it
        // only after its animation ends.
        this.bgViews[slot].setVisibility(View.GONE);
        this.iconViews[slot].startAnimation(animation);
    }

    private void focusItem(final int slot) {
        // Raising the tile frame keeps the enlarged icon drawn above neighbouring tiles instead of
        // under them.
        this.tileFrames[slot].bringToFront();
        this.animHelper.setParams(1.0f, 1.1f, 1.0f, 1.1f, 200L);
        Animation animation = this.animHelper.createScaleAnimation();
        animation.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The background appears only when the grow animation finishes, not at the moment
                // focus arrives.
                SettingFragment.this.bgViews[slot].setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        this.iconViews[slot].startAnimation(animation);
    }

    /**
     * Must run before bindViews, which writes into these arrays. The length of 8 also bounds the
     * loop in setListeners.
     */
    protected void initFields() {
        this.tileFrames = new FrameLayout[8];
        this.iconViews = new ImageView[8];
        this.bgViews = new ImageView[8];
        this.animHelper = new AnimationFactory();
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        // Read on every click, while the layout is chosen only when rootView is first built. The
        // branch taken here therefore follows the current stored value.
        int settingsPage = PreferenceStore.getInt(this.getActivity(), "Settings_page", 0);
        int viewId = view.getId();
        if (settingsPage == 0) {
            switch (viewId) {
                default: {
                    break;
                }
                case R.id.setting_iv_clean: {
                    intent.setClass(this.getActivity(), ClearActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_play: {
                    intent.setClass(this.getActivity(), SettingPlayActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_network: {
                    // Only login_type 2 opens this page. Any other value, including the default 0,
                    // shows a toast instead.
                    int loginType = PreferenceStore.getInt(this.getActivity(), "login_type", 0);
                    if (loginType == 2) {
                        intent.setClass(this.context, SettingInvActivity.class);
                        this.startActivity(intent);
                        break;
                    }
                    ToastUtils.showToast(this.context, R.string.Not_yet_activated, R.drawable.toast_shut);
                    break;
                }
                case R.id.setting_iv_remote: {
                    intent.setClass(this.context, SettingRemoteActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_wallpaper: {
                    intent.setClass(this.getActivity(), SettingWallpaperActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_other: {
                    intent.setClass(this.getActivity(), OtherActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_act: {
                    intent.setClass(this.getActivity(), SettingActActvity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_about: {
                    intent.setClass(this.getActivity(), AboutActivity.class);
                    this.startActivity(intent);
                }
            }
        } else {
            // The alternate layout reuses the ids for different targets
            switch (viewId) {
                // Only four ids are routed in this branch, so clicks on any other tile start
                // nothing.
                default: {
                    break;
                }
                case R.id.setting_iv_play: {
                    intent.setClass(this.getActivity(), ClearActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_wallpaper: {
                    intent.setClass(this.getActivity(), SettingActActvity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_remote: {
                    intent.setClass(this.getActivity(), SettingPlayActivity.class);
                    this.startActivity(intent);
                    break;
                }
                case R.id.setting_iv_act: {
                    intent.setClass(this.getActivity(), AboutActivity.class);
                    this.startActivity(intent);
                }
            }
        }
        // Runs after every click, including clicks that started no activity.
        this.hostActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // With no container there is nothing to attach to, so no view is created and rootView
        // stays unset.
        if (viewGroup == null) {
            return null;
        }
        if (this.rootView == null) {
            int settingsPage = PreferenceStore.getInt(this.getActivity(), "Settings_page", 0);
            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            this.rootView = layoutInflater.inflate(settingsPage == 0 ? R.layout.layout_setting : R.layout.layout_settings, viewGroup, false);
            this.initAll();
        } else {
            // A cached view may still be attached to the container from an earlier creation. A
            // view can have only one parent, so it is detached before being returned again.
            ViewGroup parent = (ViewGroup)this.rootView.getParent();
            if (parent != null) {
                parent.removeView(this.rootView);
            }
        }
        return this.rootView;
    }

    // Clears the child fragment manager so a detached fragment can be re-attached
    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // The field is looked up by name on the androidx Fragment class. If it cannot be found
            // or written, the checked exception is rethrown unchecked, so detaching fails instead
            // of going on silently.
            Field field = Fragment.class.getDeclaredField("mChildFragmentManager");
            field.setAccessible(true);
            field.set(this, null);
            return;
        }
        catch (NoSuchFieldException noSuchFieldException) {
            throw new RuntimeException(noSuchFieldException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new RuntimeException(illegalAccessException);
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        int slot;
        // Maps each id to the slot that bindViews gave its icon, so the arrays and the coordinate
        // tables stay in step. An unrecognised id yields -1.
        switch (view.getId()) {
            default: {
                slot = -1;
                break;
            }
            case R.id.setting_iv_clean: {
                slot = 3;
                break;
            }
            case R.id.setting_iv_about: {
                slot = 7;
                break;
            }
            case R.id.setting_iv_act: {
                slot = 6;
                break;
            }
            case R.id.setting_iv_other: {
                slot = 5;
                break;
            }
            case R.id.setting_iv_wallpaper: {
                slot = 4;
                break;
            }
            case R.id.setting_iv_play: {
                slot = 2;
                break;
            }
            case R.id.setting_iv_network: {
                slot = 1;
                break;
            }
            case R.id.setting_iv_remote: {
                slot = 0;
            }
        }
        // On focus, the icon grows first, then the host's focus image is made visible if it
        // exists, and finally the frame is moved. On loss of focus only the icon and background
        // are reset, and the frame is left where it is.
        if (hasFocus) {
            this.focusItem(slot);
            ImageView focusImage = this.hostActivity.focusImage;
            if (focusImage != null) {
                focusImage.setVisibility(View.VISIBLE);
            }
            this.showFocusFrame(slot);
        } else {
            this.unfocusItem(slot);
        }
    }

    void initAll() {
        // The order matters: the arrays are allocated, then filled from rootView, then listeners
        // are attached to the filled views.
        this.initFields();
        this.bindViews();
        this.setListeners();
    }

    protected void bindViews() {
        // The slot order here defines the tile indices used everywhere else. Changing it requires
        // matching changes in onFocusChange and in the coordinate tables of showFocusFrame.
        this.tileFrames[0] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_0);
        this.tileFrames[1] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_1);
        this.tileFrames[2] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_2);
        this.tileFrames[3] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_3);
        this.tileFrames[4] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_4);
        this.tileFrames[5] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_5);
        this.tileFrames[6] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_6);
        this.tileFrames[7] = (FrameLayout)this.rootView.findViewById(R.id.setting_fl_re_7);
        this.iconViews[0] = (ImageView)this.rootView.findViewById(R.id.setting_iv_remote);
        this.iconViews[1] = (ImageView)this.rootView.findViewById(R.id.setting_iv_network);
        this.iconViews[2] = (ImageView)this.rootView.findViewById(R.id.setting_iv_play);
        this.iconViews[3] = (ImageView)this.rootView.findViewById(R.id.setting_iv_clean);
        this.iconViews[4] = (ImageView)this.rootView.findViewById(R.id.setting_iv_wallpaper);
        this.iconViews[5] = (ImageView)this.rootView.findViewById(R.id.setting_iv_other);
        this.iconViews[6] = (ImageView)this.rootView.findViewById(R.id.setting_iv_act);
        this.iconViews[7] = (ImageView)this.rootView.findViewById(R.id.setting_iv_about);
        this.bgViews[0] = (ImageView)this.rootView.findViewById(R.id.setting_bg_0);
        this.bgViews[1] = (ImageView)this.rootView.findViewById(R.id.setting_bg_1);
        this.bgViews[2] = (ImageView)this.rootView.findViewById(R.id.setting_bg_2);
        this.bgViews[3] = (ImageView)this.rootView.findViewById(R.id.setting_bg_3);
        this.bgViews[4] = (ImageView)this.rootView.findViewById(R.id.setting_bg_4);
        this.bgViews[5] = (ImageView)this.rootView.findViewById(R.id.setting_bg_5);
        this.bgViews[6] = (ImageView)this.rootView.findViewById(R.id.setting_bg_6);
        this.bgViews[7] = (ImageView)this.rootView.findViewById(R.id.setting_bg_7);
    }

    protected void setListeners() {
        // Loops once per icon. Every background starts hidden, and this fragment handles clicks
        // and focus changes for each of the eight icons.
        int slot = 0;
        do {
            if (slot >= this.iconViews.length) {
                return;
            }
            this.bgViews[slot].setVisibility(View.GONE);
            this.iconViews[slot].setOnClickListener(this);
            this.iconViews[slot].setOnFocusChangeListener(this);
            ++slot;
        } while (true);
    }

}

/*
 * Drives a D-pad-friendly settings screen that has two tabs, each showing a panel of stepper rows.
 * The constructor looks up the views, reads current values from StreamSettings, draws them, wires
 * listeners and links focus. That order matters because refreshValues needs both the views and the
 * loaded values. A row's left/right keys or minus/plus buttons run a StepAction, which changes a
 * cached field, writes it through StreamSettings, redraws every value and notifies the optional
 * ChangeListener. Focusing or clicking a tab switches the visible panel and the highlighted tab.
 */
package com.dravovo.yunvd.utils;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravovo.yunvd.R;

public final class PrebufferSettingsPanel {
    /**
     * Called once per step on any row, after the new value has been stored and drawn.
     */
    public interface ChangeListener {
        void onSettingsChanged();
    }

    /**
     * Application context used for every StreamSettings read and write.
     */
    private final Context appContext;
    private final View rootView;

    private TextView systemTab;
    private TextView vlcTab;
    private LinearLayout systemPanel;
    private LinearLayout vlcPanel;
    private ScrollView settingsScroll;

    private View systemRow;
    private View vlcRow;
    private View concurrentRow;
    private View aheadRow;
    private View seekRow;
    private View fileCacheRow;

    private TextView systemLabel;
    private TextView systemValue;
    private TextView vlcLabel;
    private TextView vlcValue;
    private TextView concurrentLabel;
    private TextView concurrentValue;
    private TextView aheadLabel;
    private TextView proxyAheadValue;
    private TextView seekLabel;
    private TextView seekValue;
    private TextView fileCacheLabel;
    private TextView fileCacheValue;

    /**
     * Cached copies of the stored settings. Each step updates one of them and refreshValues draws
     * them all, so a redraw never re-reads storage.
     */
    private int systemPrebuffer;
    private int vlcPrebuffer;
    private int proxyConcurrent;
    private int aheadStrength;
    private String seekStrategy;
    private boolean fileCacheEnabled;
    private ChangeListener listener;

    /**
     * The root must contain all six rows, because findViews dereferences each row without a null
     * check. The listeners are attached only after the values are drawn, so no change notification
     * fires during construction.
     */
    public PrebufferSettingsPanel(Context context, View root) {
        this.appContext = context.getApplicationContext();
        this.rootView = root;
        findViews();
        loadSettings();
        refreshValues();
        setupListeners();
        setupFocus();
    }

    public void setChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Posted so the request runs later on the UI thread's queue rather than during construction.
     * Focusing the system tab also triggers its focus listener, which shows the system panel.
     */
    public void requestInitialFocus() {
        if (rootView == null) return;
        rootView.post(new Runnable() {
            @Override
            public void run() {
                if (systemTab != null) systemTab.requestFocus();
            }
        });
    }

    private void loadSettings() {
        systemPrebuffer = StreamSettings.getRnvPrebufferSec(appContext);
        vlcPrebuffer = StreamSettings.getVlcPrebufferSec(appContext);
        proxyConcurrent = StreamSettings.getConcurrentChunks(appContext);
        aheadStrength = StreamSettings.getAheadSec(appContext);
        seekStrategy = StreamSettings.getSeekStrategy(appContext);
        fileCacheEnabled = StreamSettings.isFileCacheEnabled(appContext);
    }

    /**
     * Every row reuses the same child ids for its label and value, so those are looked up inside
     * each row view rather than from the root. A missing row throws a NullPointerException here.
     */
    private void findViews() {
        systemTab = rootView.findViewById(R.id.prebuffer_tab_system);
        vlcTab = rootView.findViewById(R.id.prebuffer_tab_vlc);
        systemPanel = rootView.findViewById(R.id.prebuffer_panel_system);
        vlcPanel = rootView.findViewById(R.id.prebuffer_panel_vlc);
        settingsScroll = rootView.findViewById(R.id.prebuffer_setting_scroll);

        systemRow = rootView.findViewById(R.id.prebuffer_row_rnv);
        systemLabel = systemRow.findViewById(R.id.prebuffer_row_label);
        systemValue = systemRow.findViewById(R.id.prebuffer_row_value);

        vlcRow = rootView.findViewById(R.id.prebuffer_row_vlc);
        vlcLabel = vlcRow.findViewById(R.id.prebuffer_row_label);
        vlcValue = vlcRow.findViewById(R.id.prebuffer_row_value);

        concurrentRow = rootView.findViewById(R.id.prebuffer_row_proxy_concurrent);
        concurrentLabel = concurrentRow.findViewById(R.id.prebuffer_row_label);
        concurrentValue = concurrentRow.findViewById(R.id.prebuffer_row_value);

        aheadRow = rootView.findViewById(R.id.prebuffer_row_proxy_ahead);
        aheadLabel = aheadRow.findViewById(R.id.prebuffer_row_label);
        proxyAheadValue = aheadRow.findViewById(R.id.prebuffer_row_value);

        seekRow = rootView.findViewById(R.id.prebuffer_row_proxy_seek);
        seekLabel = seekRow.findViewById(R.id.prebuffer_row_label);
        seekValue = seekRow.findViewById(R.id.prebuffer_row_value);

        fileCacheRow = rootView.findViewById(R.id.prebuffer_row_proxy_file_cache);
        fileCacheLabel = fileCacheRow.findViewById(R.id.prebuffer_row_label);
        fileCacheValue = fileCacheRow.findViewById(R.id.prebuffer_row_value);

        // The system and VLC rows get the same label text; the tab decides which one is showing.
        systemLabel.setText("预缓冲");
        vlcLabel.setText("预缓冲");
        concurrentLabel.setText("并发分片");
        aheadLabel.setText("预取强度");
        seekLabel.setText("Seek 策略");
        fileCacheLabel.setText("代理文件稀疏缓存");
    }

    private void setupListeners() {
        if (systemTab != null) {
            systemTab.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showPanel(true);
                }
            });
        }
        if (vlcTab != null) {
            vlcTab.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    showPanel(false);
                }
            });
        }
        // Steps by 30 through formatDuration. For example, 60 pressed right sends 90 to the
        // setter, and the field takes whatever the setter returns.
        bindRow(systemRow, new StepAction() {
            @Override void onStep(boolean increase) {
                int v = systemPrebuffer + (increase ? 30 : -30);
                // Storing the setter's return value, not v, means any limit the setter applies is
                // what the panel keeps and displays.
                systemPrebuffer = StreamSettings.setRnvPrebufferSec(appContext, v);
                refreshValues();
                notifyChanged();
            }
        });
        bindRow(vlcRow, new StepAction() {
            @Override void onStep(boolean increase) {
                // Steps by 5; the field again takes the setter's returned value.
                int v = vlcPrebuffer + (increase ? 5 : -5);
                vlcPrebuffer = StreamSettings.setVlcPrebufferSec(appContext, v);
                refreshValues();
                notifyChanged();
            }
        });
        bindRow(concurrentRow, new StepAction() {
            @Override void onStep(boolean increase) {
                // Steps by 1 chunk. For example, 3 pressed left requests 2.
                int v = proxyConcurrent + (increase ? 1 : -1);
                proxyConcurrent = StreamSettings.setConcurrentChunks(appContext, v);
                refreshValues();
                notifyChanged();
            }
        });
        bindRow(aheadRow, new StepAction() {
            @Override void onStep(boolean increase) {
                // Steps by 10 through formatDuration.
                int v = aheadStrength + (increase ? 10 : -10);
                aheadStrength = StreamSettings.setAheadSec(appContext, v);
                refreshValues();
                notifyChanged();
            }
        });
        bindRow(seekRow, new StepAction() {
            @Override void onStep(boolean increase) {
                // The direction is ignored and both keys toggle. Any value other than "fast",
                // including null, becomes "fast", and "fast" becomes "stable".
                seekStrategy = "fast".equals(seekStrategy)
                        ? "stable" : "fast";
                StreamSettings.setSeekStrategy(appContext, seekStrategy);
                refreshValues();
                notifyChanged();
            }
        });
        bindRow(fileCacheRow, new StepAction() {
            @Override void onStep(boolean increase) {
                // The direction is ignored; left, right, minus and plus all flip the flag.
                fileCacheEnabled = !fileCacheEnabled;
                StreamSettings.setFileCacheEnabled(appContext, fileCacheEnabled);
                refreshValues();
                notifyChanged();
            }
        });
    }

    /**
     * When true, shows the system panel and selects its tab at full opacity while dimming the VLC
     * tab to 0.65; when false, the reverse.
     */
    private void showPanel(boolean rnvSettings) {
        if (systemPanel != null) systemPanel.setVisibility(rnvSettings ? View.VISIBLE : View.GONE);
        if (vlcPanel != null) vlcPanel.setVisibility(rnvSettings ? View.GONE : View.VISIBLE);
        if (systemTab != null) {
            systemTab.setSelected(rnvSettings);
            systemTab.setAlpha(rnvSettings ? 1f : 0.65f);
        }
        if (vlcTab != null) {
            vlcTab.setSelected(!rnvSettings);
            vlcTab.setAlpha(rnvSettings ? 0.65f : 1f);
        }
        // Re-applies the explicit focus links after every switch.
        linkTabFocus();
    }

    /**
     * Makes the whole row the focus target. Left/right step the value, and up/down move focus
     * explicitly and scroll it into view. The minus and plus buttons are made unfocusable so D-pad
     * focus stays on the row while taps still work.
     */
    private void bindRow(View row, final StepAction action) {
        if (row == null || action == null) return;
        row.setFocusable(true);
        row.setFocusableInTouchMode(true);
        row.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one press steps once. Key-up and other actions
                // return false.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    action.onStep(false);
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    action.onStep(true);
                    return true;
                }
                // If focusSearch finds nothing, this falls through to return false and the default
                // handling runs.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    View next = v.focusSearch(View.FOCUS_UP);
                    if (next != null) {
                        next.requestFocus();
                        scrollToRow(next);
                        return true;
                    }
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    View next = v.focusSearch(View.FOCUS_DOWN);
                    if (next != null) {
                        next.requestFocus();
                        scrollToRow(next);
                        return true;
                    }
                }
                return false;
            }
        });

        // Both buttons are optional; a row without them still works from the keys.
        ImageButton minus = row.findViewById(R.id.prebuffer_row_minus);
        ImageButton plus = row.findViewById(R.id.prebuffer_row_plus);
        if (minus != null) {
            minus.setFocusable(false);
            minus.setFocusableInTouchMode(false);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    action.onStep(false);
                }
            });
        }
        if (plus != null) {
            plus.setFocusable(false);
            plus.setFocusableInTouchMode(false);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    action.onStep(true);
                }
            });
        }
    }

    /**
     * A tab that gains focus immediately shows its panel, so moving between the tabs with the
     * D-pad previews each panel without a click.
     */
    private void setupFocus() {
        linkTabFocus();
        if (systemTab != null) {
            systemTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) showPanel(true);
                }
            });
            systemTab.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return handleKey(v, keyCode, event, true);
                }
            });
        }
        if (vlcTab != null) {
            vlcTab.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) showPanel(false);
                }
            });
            vlcTab.setOnKeyListener(new View.OnKeyListener() {
                @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                    return handleKey(v, keyCode, event, false);
                }
            });
        }
        // Runs after the key and focus listeners are set, so the posted focus on the system tab
        // shows the system panel.
        requestInitialFocus();
    }

    /**
     * Enter or center re-shows this tab's panel. Down jumps to the first row of this tab's panel,
     * but only when that row is visible; otherwise it returns false and normal focus search
     * applies.
     */
    private boolean handleKey(View v, int keyCode, KeyEvent event, boolean rnvSettings) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            showPanel(rnvSettings);
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            View row = rnvSettings ? systemRow : vlcRow;
            if (row != null && row.getVisibility() == View.VISIBLE) {
                row.requestFocus();
                scrollToRow(row);
                return true;
            }
        }
        return false;
    }

    /**
     * Posted so the scroll runs after the focus change has been processed. It scrolls so the row's
     * top, measured in its parent, sits at the top of the scroll view.
     */
    private void scrollToRow(final View row) {
        if (settingsScroll == null || row == null) return;
        settingsScroll.post(new Runnable() {
            @Override public void run() {
                settingsScroll.smoothScrollTo(0, row.getTop());
            }
        });
    }

    /**
     * Links the tabs left and right to each other, each tab down to its own first row and back up,
     * and then chains the rows below. Each row's left target points to itself; the row's key
     * listener already consumes left as a step.
     */
    private void linkTabFocus() {
        if (systemTab != null && vlcTab != null) {
            systemTab.setNextFocusRightId(R.id.prebuffer_tab_vlc);
            vlcTab.setNextFocusLeftId(R.id.prebuffer_tab_system);
        }
        if (systemTab != null && systemRow != null) {
            systemTab.setNextFocusDownId(R.id.prebuffer_row_rnv);
            systemRow.setNextFocusUpId(R.id.prebuffer_tab_system);
            systemRow.setNextFocusLeftId(R.id.prebuffer_row_rnv);
        }
        if (vlcTab != null && vlcRow != null) {
            vlcTab.setNextFocusDownId(R.id.prebuffer_row_vlc);
            vlcRow.setNextFocusUpId(R.id.prebuffer_tab_vlc);
            vlcRow.setNextFocusLeftId(R.id.prebuffer_row_vlc);
        }
        // The chain starts at the VLC row and runs through concurrency, prefetch, seek and file
        // cache. The system row gets no down link here.
        linkFocus(vlcRow, concurrentRow);
        linkFocus(concurrentRow, aheadRow);
        linkFocus(aheadRow, seekRow);
        linkFocus(seekRow, fileCacheRow);
        if (fileCacheRow != null) fileCacheRow.setNextFocusLeftId(R.id.prebuffer_row_proxy_file_cache);
    }

    /**
     * Links a down to b and b up to a, and points b's left focus at itself. Nothing is linked if
     * either view is null.
     */
    private void linkFocus(View a, View b) {
        if (a == null || b == null) return;
        a.setNextFocusDownId(b.getId());
        b.setNextFocusUpId(a.getId());
        b.setNextFocusLeftId(b.getId());
    }

    /**
     * Redraws all six values after every change. Durations go through formatDuration, concurrency
     * is shown as a plain number, and seek and cache show fixed texts chosen by state.
     */
    private void refreshValues() {
        systemValue.setText(StreamSettings.formatDuration(systemPrebuffer));
        vlcValue.setText(StreamSettings.formatDuration(vlcPrebuffer));
        concurrentValue.setText(String.valueOf(proxyConcurrent));
        proxyAheadValue.setText(StreamSettings.formatDuration(aheadStrength));
        // Any strategy other than "fast" shows the second text.
        seekValue.setText("fast".equals(seekStrategy)
                ? "快：先跳转播放" : "稳：等待代理补齐");
        fileCacheValue.setText(fileCacheEnabled ? "开启" : "关闭");
    }

    private void notifyChanged() {
        if (listener != null) listener.onSettingsChanged();
    }

    /**
     * Step callback shared by key and button input; increase is true for right or plus and false
     * for left or minus.
     */
    private abstract static class StepAction {
        abstract void onStep(boolean increase);
    }
}

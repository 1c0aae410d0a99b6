/*
 * Fetches the channel file with Volley, stores the answer in the app's files, and parses whichever
 * copy is present into parallel lists indexed by a global channel number. Playing goes playChannel
 * → playLine → showClass: the channel picks a line, the player gets that line's link, and the
 * menus are rebuilt around the playing channel. The three lists share their backing lists with the
 * adapters, so each rebuild changes those lists in place and then notifies all three adapters. The
 * static selection fields outlive the activity and are rewritten by every call to showClass and
 * playLine.
 */
package com.dravovo.yunvd.vod;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.BaseActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.MediaUtils;
import com.dravovo.yunvd.utils.ToastUtils;
import com.dravovo.yunvd.vod.domain.VideoInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.config.EndpointPrefs;
import app.net.AppHttpStack;
import app.net.TextRequest;
import app.playlist.Channel;
import app.playlist.ChannelList;
import app.playlist.PlaylistParser;
import app.vod.adapter.MenuAdapter;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;
import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Live TV: downloads the channel file, plays a channel; up/down changes channel, OK opens the
 * menus (class, channel, line). The menus highlight by the static selections below.
 */
public class LivePlayerActivity extends BaseActivity {
    /** Row of the playing channel in the channel menu, -1 when the menu shows another class. */
    public static int selectedVideoIndex = -1;
    /** The playing channel among all channels. */
    public static int currentVideoIndex = 0;
    /** Class shown in the channel menu. */
    public static int menuType1Selection = 0;
    /** Line (tvlink) of the playing channel. */
    public static int menuType2Selection = 0;
    public static int menuType3Selection = 0;
    public static int menuType4Selection = 0;
    public static int menuType5Selection = 0;

    private IjkVideoView videoView;
    private TextView channelInfo;
    private View menu;
    private ListView classList;
    private ListView channelList;
    private ListView lineList;
    private RequestQueue requestQueue;

    /** Playable channels of all classes, with their class and menu row. */
    private final List<Channel> channels = new ArrayList<>();
    /**
     * channels, channelClass and videos have one entry per playable channel at the same index;
     * channelClass holds the index into classNames.
     */
    private final List<Integer> channelClass = new ArrayList<>();
    private final List<VideoInfo> videos = new ArrayList<>();
    private final List<String> classNames = new ArrayList<>();
    /**
     * shownVideos and shownIndices describe the channel menu's rows: row r shows shownVideos[r]
     * and plays global channel shownIndices[r].
     */
    private final List<VideoInfo> shownVideos = new ArrayList<>();
    private final List<Integer> shownIndices = new ArrayList<>();
    private final List<String> lineNames = new ArrayList<>();
    private MenuAdapter<String> classAdapter;
    private MenuAdapter<VideoInfo> channelAdapter;
    private MenuAdapter<String> lineAdapter;

    private final Runnable hideInfo = new Runnable() {
        @Override
        public void run() {
            channelInfo.setVisibility(View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_player);
        videoView = (IjkVideoView) findViewById(R.id.live_video_view);
        channelInfo = (TextView) findViewById(R.id.live_channel_info);
        menu = findViewById(R.id.live_menu);
        classList = (ListView) findViewById(R.id.live_class_list);
        channelList = (ListView) findViewById(R.id.live_channel_list);
        lineList = (ListView) findViewById(R.id.live_line_list);
        classAdapter = new MenuAdapter<>(context, classNames, 1, true);
        channelAdapter = new MenuAdapter<>(context, shownVideos, 0, true, false, false);
        lineAdapter = new MenuAdapter<>(context, lineNames, 2, true);
        classList.setAdapter(classAdapter);
        channelList.setAdapter(channelAdapter);
        lineList.setAdapter(lineAdapter);
        // Moving focus over the class list refills the channel list with that class, so the
        // channel list follows the cursor before any click.
        classList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                showClass(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        classList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showClass(position);
                // A click moves focus to the channel list that was just refilled.
                channelList.requestFocus();
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A menu row is mapped back to its global channel index before playing.
                playChannel(shownIndices.get(position));
                menu.setVisibility(View.GONE);
            }
        });
        lineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playLine(position);
                menu.setVisibility(View.GONE);
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                ToastUtils.showToast(context, "播放失败，请切换线路", R.drawable.toast_err);
                return true;
            }
        });
        loadChannels();
    }

    /** Downloads the channel file; without an answer the file stored last time is read. */
    private void loadChannels() {
        final File file = getFileStreamPath(Constant.TVLIVE);
        requestQueue = Volley.newRequestQueue(context, new AppHttpStack());
        // Volley delivers both callbacks on the main thread, so showChannels may touch the views
        // and lists directly.
        requestQueue.add(new TextRequest(EndpointPrefs.currentEndpoint + "/api/live/channels",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try (FileOutputStream out = new FileOutputStream(file)) {
                            out.write(response.getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            // A partly written file is removed so that the parser does not read a
                            // cut-off copy.
                            file.delete();
                        }
                        showChannels(file);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network failure falls back to the copy saved by an earlier successful
                        // load, if there is one.
                        showChannels(file);
                    }
                }));
    }

    private void showChannels(File file) {
        ChannelList list = new PlaylistParser().parse(file);
        // The lists are cleared together so that their parallel indexes stay aligned.
        channels.clear();
        channelClass.clear();
        videos.clear();
        classNames.clear();
        if (list != null) {
            for (Channel c : list.getChannels()) {
                classNames.add(c.getClassName());
                for (Channel ch : c.getChildren()) {
                    // a channel cut off before its first tvlink cannot play
                    if (ch.getChildren().isEmpty()) {
                        continue;
                    }
                    VideoInfo video = new VideoInfo();
                    video.title = ch.getChannelName();
                    // The menu text is the group index and the name separated by two spaces; the
                    // first tvlink is the default line.
                    video.displayTitle = ch.getGroupIndex() + "  " + ch.getChannelName();
                    video.url = ch.getChildren().get(0).getLink();
                    channels.add(ch);
                    // The class just added is the last one in classNames, so this records that
                    // class's index.
                    channelClass.add(classNames.size() - 1);
                    videos.add(video);
                }
            }
        }
        if (channels.isEmpty()) {
            ToastUtils.showToast(context, "频道列表读取失败", R.drawable.toast_err);
            // With no channels, showClass only empties the menus; openMenu and the arrow keys then
            // do nothing.
            showClass(0);
            return;
        }
        int start = 0;
        String wanted = getIntent().getStringExtra("channel_name");
        // A channel_name extra starts playback at the first channel with exactly that name;
        // otherwise the first channel plays.
        for (int i = 0; i < channels.size(); i++) {
            if (wanted != null && wanted.equals(channels.get(i).getChannelName())) {
                start = i;
                break;
            }
        }
        playChannel(start);
    }

    private void playChannel(int index) {
        currentVideoIndex = index;
        playLine(0);
    }

    private void playLine(int line) {
        Channel channel = channels.get(currentVideoIndex);
        // The line menu's rows are built from this channel's children, so a row clicked there is
        // always in range.
        menuType2Selection = line;
        String url = channel.getChildren().get(line).getLink();
        videoView.setPlayerType(MediaUtils.getPlayerType(url, "live", MediaUtils.getPlaybackEngine(context)));
        videoView.setVideoPath(url, new HashMap<String, String>());
        channelInfo.setText(videos.get(currentVideoIndex).getDisplayLabelForEpisode("IPTV"));
        channelInfo.setVisibility(View.VISIBLE);
        // Removing the pending hide first restarts the 3 s timer, so the hide posted for an
        // earlier channel cannot cut this caption short.
        channelInfo.removeCallbacks(hideInfo);
        channelInfo.postDelayed(hideInfo, 3000);
        // Moves the channel menu to the playing channel's class, so that its highlighted row and
        // the line list match the new channel.
        showClass(channelClass.get(currentVideoIndex));
    }

    /** Fills the channel menu with one class and the line menu with the playing channel's lines. */
    private void showClass(int classIndex) {
        menuType1Selection = classIndex;
        shownVideos.clear();
        shownIndices.clear();
        // This stays -1 when the playing channel is in another class. For example, with class 0 =
        // channels 0-1, class 1 = channels 2-4 and channel 3 playing, showClass(1) shows 2, 3, 4
        // and sets 1, while showClass(0) leaves -1.
        selectedVideoIndex = -1;
        for (int i = 0; i < channels.size(); i++) {
            if (channelClass.get(i) == classIndex) {
                if (i == currentVideoIndex) {
                    selectedVideoIndex = shownVideos.size();
                }
                shownIndices.add(i);
                shownVideos.add(videos.get(i));
            }
        }
        lineNames.clear();
        // The guard is needed because currentVideoIndex would point past an empty list. The line
        // rows always follow the playing channel, not the class shown.
        if (!channels.isEmpty()) {
            for (int i = 1; i <= channels.get(currentVideoIndex).getChildren().size(); i++) {
                lineNames.add("线路" + i);
            }
        }
        classAdapter.notifyDataSetChanged();
        channelAdapter.notifyDataSetChanged();
        lineAdapter.notifyDataSetChanged();
    }

    private void openMenu() {
        if (channels.isEmpty()) {
            return;
        }
        // Rebuilding for the playing channel's class makes selectedVideoIndex a real row before
        // setSelection uses it.
        showClass(channelClass.get(currentVideoIndex));
        menu.setVisibility(View.VISIBLE);
        classList.setSelection(menuType1Selection);
        channelList.setSelection(selectedVideoIndex);
        channelList.requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (menu.getVisibility() == View.VISIBLE) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                menu.setVisibility(View.GONE);
                return true;
            }
            // While the menu is open, other keys go to the focused list for navigation.
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (!channels.isEmpty()) {
                    int step = keyCode == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1;
                    // Adding the size keeps the left side non-negative, since Java's % keeps the
                    // sign: with 5 channels, up from 0 gives (0 - 1 + 5) % 5 = 4, and down from 4
                    // gives 0.
                    playChannel((currentVideoIndex + step + channels.size()) % channels.size());
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                openMenu();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the pending caption hide and any request still in flight before the player
        // stops.
        channelInfo.removeCallbacks(hideInfo);
        requestQueue.stop();
        videoView.stopPlayback();
        super.onDestroy();
    }
}

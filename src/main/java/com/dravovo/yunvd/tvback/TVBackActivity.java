package com.dravovo.yunvd.tvback;

import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.BaseActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.application.MyApplication;
import com.dravovo.yunvd.tvback.domain.ChannelInfo;
import com.dravovo.yunvd.tvback.domain.ProgramInfo;
import com.dravovo.yunvd.utils.MediaUtils;
import com.dravovo.yunvd.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adapter.ChannelAdapter;
import adapter.ProgramAdapter;
import app.config.EndpointPrefs;
import app.net.AppHttpStack;
import app.net.TextRequest;
import tv.danmaku.ijk.media.example.widget.media.IjkVideoView;

/**
 * Catch-up TV: channels on the left, the chosen channel's programmes beside them, a preview on the
 * right. Choosing a programme plays it in the preview; choosing it again plays it full screen.
 */
public class TVBackActivity extends BaseActivity {
    /** Start of the playing key: KEY_PREFIX + time + programme name (see ProgramAdapter). */
    public static final String KEY_PREFIX = "tvback:";

    private ListView channelList;
    private ListView programList;
    private View lists;
    private IjkVideoView videoView;
    private ViewGroup.LayoutParams previewParams;
    private RequestQueue requestQueue;
    private final ArrayList<ChannelInfo> channels = new ArrayList<>();
    private final ArrayList<ProgramInfo> programs = new ArrayList<>();
    private ChannelAdapter channelAdapter;
    private ProgramAdapter programAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_back);
        lists = findViewById(R.id.tvback_lists);
        channelList = (ListView) findViewById(R.id.tvback_channel_list);
        programList = (ListView) findViewById(R.id.tvback_program_list);
        videoView = (IjkVideoView) findViewById(R.id.tvback_video_view);
        previewParams = videoView.getLayoutParams();
        channelAdapter = new ChannelAdapter(context, channels);
        programAdapter = new ProgramAdapter(this, programs);
        channelList.setAdapter(channelAdapter);
        programList.setAdapter(programAdapter);
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                loadPrograms(channels.get(position));
                programList.requestFocus();
            }
        });
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(programs.get(position));
            }
        });
        requestQueue = Volley.newRequestQueue(context, new AppHttpStack());
        request("/api/tvback/channels", new TypeToken<List<ChannelInfo>>() {}.getType(), new Response.Listener<List<ChannelInfo>>() {
            @Override
            public void onResponse(List<ChannelInfo> response) {
                channels.addAll(response);
                channelAdapter.notifyDataSetChanged();
                if (!channels.isEmpty()) {
                    loadPrograms(channels.get(0));
                }
                channelList.requestFocus();
            }
        });
    }

    private void loadPrograms(ChannelInfo channel) {
        request("/api/tvback/programs?channel=" + Uri.encode(channel.getChanneName()),
                new TypeToken<List<ProgramInfo>>() {}.getType(), new Response.Listener<List<ProgramInfo>>() {
                    @Override
                    public void onResponse(List<ProgramInfo> response) {
                        programs.clear();
                        programs.addAll(response);
                        programAdapter.notifyDataSetChanged();
                    }
                });
    }

    /** GET of a backend list ({"code":200,"data":[...]}); a failed or unreadable answer toasts. */
    private <T> void request(String path, final Type type, final Response.Listener<List<T>> listener) {
        requestQueue.add(new TextRequest(EndpointPrefs.currentEndpoint + path, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<T> data;
                try {
                    data = new Gson().fromJson(JsonParser.parseString(response).getAsJsonObject().get("data"), type);
                } catch (JsonParseException | IllegalStateException e) {
                    data = null;
                }
                if (data == null) {
                    ToastUtils.showToast(context, "回看列表读取失败", R.drawable.toast_err);
                    return;
                }
                listener.onResponse(data);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(context, "回看列表读取失败", R.drawable.toast_err);
            }
        }));
    }

    private void choose(ProgramInfo program) {
        MyApplication app = (MyApplication) getApplication();
        String key = KEY_PREFIX + program.getTime() + program.getProgramName();
        if (key.equals(app.getPlayingKey())) {
            setFullScreen(true);
            return;
        }
        app.setPlayingKey(key);
        String url = program.getUrl();
        videoView.setPlayerType(MediaUtils.getPlayerType(url, null, MediaUtils.getPlaybackEngine(context)));
        videoView.setVideoPath(url, new HashMap<String, String>());
        programAdapter.notifyDataSetChanged();
    }

    private void setFullScreen(boolean on) {
        lists.setVisibility(on ? View.GONE : View.VISIBLE);
        videoView.setLayoutParams(on ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT) : previewParams);
        if (!on) {
            programList.requestFocus();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (lists.getVisibility() == View.GONE && keyCode == KeyEvent.KEYCODE_BACK) {
            setFullScreen(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        ((MyApplication) getApplication()).setPlayingKey(null);
        requestQueue.stop();
        videoView.stopPlayback();
        super.onDestroy();
    }
}

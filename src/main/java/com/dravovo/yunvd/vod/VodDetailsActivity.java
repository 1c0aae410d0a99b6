/*
 * Fetches one video title's details as JSON by its link, shows poster, info and related titles,
 * splits the episodes into blocks of ten and starts the player for the chosen episode. onCreate
 * wires the two grids and sends the request, and a good response goes to showDetails, which fills
 * info and urls and then binds everything else. showRange sets rangeStart, which the episode grid
 * adds to each tapped position before play reads urls. bindResume runs on every onResume and again
 * once data has arrived, matching a stored play record to this link.
 */
package com.dravovo.yunvd.vod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.BaseActivity;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.ToastUtils;
import com.dravovo.yunvd.vod.db.Album;
import com.dravovo.yunvd.vod.domain.AboutInfo;
import com.dravovo.yunvd.vod.domain.VodDataInfo;
import com.dravovo.yunvd.vod.domain.VodUrlList;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.config.EndpointPrefs;
import app.net.GsonRequest;
import app.ui.adapter.TopicAdapter;
import app.vod.adapter.GridAdapter;
import app.vod.adapter.KeyListAdapter;
import app.vod.view.PosterLoader;
import app.vod.view.VodTitleFormatter;
import record.RecordDbHelper;

/** VOD details: poster, resume button, episode ranges and episodes, related titles. */
public class VodDetailsActivity extends BaseActivity {
    /**
     * Intent extra holding the title link; taps on related titles reuse it to open another
     * instance of this screen.
     */
    public static final String EXTRA_LINK = "nextlink";
    /**
     * Episodes per range; tapping range cell p shows episodes from p * 10.
     */
    static final int RANGE_SIZE = 10;

    private RequestQueue requestQueue;
    private String link;
    private VodDataInfo info;
    /**
     * Starts empty, so a bindResume from onResume that runs before the response finds no episodes
     * and hides the button.
     */
    private List<VodUrlList> urls = new ArrayList<VodUrlList>();
    /**
     * Index in urls of the first episode shown in the episode grid.
     */
    private int rangeStart;
    private KeyListAdapter episodeAdapter;
    private Button resumeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_details);
        link = getIntent().getStringExtra(EXTRA_LINK);
        requestQueue = Volley.newRequestQueue(context);
        resumeButton = (Button) findViewById(R.id.details_resume);
        episodeAdapter = new KeyListAdapter(context, urls, 0);
        GridView episodeGrid = (GridView) findViewById(R.id.details_key_list);
        episodeGrid.setAdapter(episodeAdapter);
        episodeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts from the current range, so the third cell of range 11-20 plays
                // index 10 + 2 = 12.
                play(rangeStart + position);
            }
        });
        ((GridView) findViewById(R.id.details_key_grid)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Range cell 2 shows episodes starting at index 20.
                showRange(position * RANGE_SIZE);
            }
        });
        loadDetails();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bindResume();
    }

    @Override
    protected void onDestroy() {
        // Stops this screen's request queue before teardown.
        requestQueue.stop();
        super.onDestroy();
    }

    private void loadDetails() {
        // The link is URL-encoded so its characters cannot break the query string.
        String url = EndpointPrefs.currentEndpoint + "/api/vod/detail?id=" + Uri.encode(link);
        requestQueue.add(new GsonRequest<JsonObject>(Request.Method.GET, url, JsonObject.class,
                new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Only an object under "data" counts as success; anything else gets the same toast
                // as a network error.
                if (response.has("data") && response.get("data").isJsonObject()) {
                    showDetails(response.getAsJsonObject("data"));
                } else {
                    ToastUtils.showToast(context, getString(R.string.vod_load_failed), R.drawable.toast_err);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtils.showToast(context, getString(R.string.vod_load_failed), R.drawable.toast_err);
            }
        }));
    }

    private void showDetails(JsonObject data) {
        Gson gson = new Gson();
        info = gson.fromJson(data, VodDataInfo.class);
        // Episodes are parsed separately from the "urls" field; when that field is missing the
        // result is null and is replaced by an empty list.
        List<VodUrlList> list = gson.fromJson(data.get("urls"), new TypeToken<List<VodUrlList>>() {
        }.getType());
        urls = list != null ? list : new ArrayList<VodUrlList>();
        PosterLoader.loadPoster(ImageLoader.getInstance(), (ImageView) findViewById(R.id.details_poster), info.getPic(),
                PosterLoader.defaultPosterOptions(context));
        ((TextView) findViewById(R.id.details_title)).setText(info.getTitle());
        ((TextView) findViewById(R.id.details_info)).setText(getString(R.string.vod_details_info,
                info.getPublishDay(), info.getScore(), info.getRatio()));
        // Range labels are 1-based and the last one is clamped, so 23 episodes give "1-10",
        // "11-20", "21-23", and no episodes give no labels.
        List<String> ranges = new ArrayList<String>();
        for (int start = 0; start < urls.size(); start += RANGE_SIZE) {
            ranges.add((start + 1) + "-" + Math.min(start + RANGE_SIZE, urls.size()));
        }
        ((GridView) findViewById(R.id.details_key_grid)).setAdapter(new GridAdapter(context, ranges));
        // With no episodes, subList(0, 0) yields an empty slice.
        showRange(0);
        // Related lists come from the same data object, read as AboutInfo.
        AboutInfo about = gson.fromJson(data, AboutInfo.class);
        bindRelated(R.id.details_actor_title, R.id.details_actor_grid, about.getActor());
        bindRelated(R.id.details_similar_title, R.id.details_similar_grid, about.getSimilary());
        // Runs again now that urls is filled, because the earlier onResume call saw an empty list;
        // focus then goes to the resume button if it is shown, else to the episode grid.
        bindResume();
        (resumeButton.getVisibility() == View.VISIBLE ? resumeButton : findViewById(R.id.details_key_list)).requestFocus();
    }

    /** Shows the episodes of the range that begins at start. */
    private void showRange(int start) {
        rangeStart = start;
        // Shows a copy of the slice with its end clamped, so start 20 with 23 episodes shows
        // indexes 20 to 22.
        episodeAdapter.setUrls(new ArrayList<VodUrlList>(urls.subList(start, Math.min(start + RANGE_SIZE, urls.size()))));
    }

    private void bindRelated(int titleId, int gridId, final List<VodDataInfo> items) {
        // Title and grid are hidden for a null or empty list, but the adapter is still set with
        // it.
        int visibility = items == null || items.isEmpty() ? View.GONE : View.VISIBLE;
        findViewById(titleId).setVisibility(visibility);
        GridView grid = (GridView) findViewById(gridId);
        grid.setVisibility(visibility);
        grid.setAdapter(new TopicAdapter(context, items));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a new details screen for the tapped related title on top of this one.
                startActivity(new Intent(context, VodDetailsActivity.class)
                        .putExtra(EXTRA_LINK, items.get(position).getNextlink()));
            }
        });
    }

    /** The resume button shows the last played episode and position of this title, if any. */
    private void bindResume() {
        Album record = null;
        // Takes the first record of type TYPE_LS whose album link equals this title's link.
        for (Album album : RecordDbHelper.getInstance(context).queryRecords(Constant.TYPE_LS)) {
            if (TextUtils.equals(album.getAlbumLink(), link)) {
                record = album;
                break;
            }
        }
        // No button without a record or before the episodes have loaded.
        if (record == null || urls.isEmpty()) {
            resumeButton.setVisibility(View.GONE);
            return;
        }
        // Falls back to the first episode when no title matches the stored state; when several
        // match, the last match wins.
        int index = 0;
        for (int i = 0; i < urls.size(); i++) {
            if (TextUtils.equals(urls.get(i).getTitle(), record.getAlbumState())) {
                index = i;
            }
        }
        // Final copy, so the click listener can capture it.
        final int episode = index;
        resumeButton.setVisibility(View.VISIBLE);
        // The label is built from the stored episode title and playback position.
        VodTitleFormatter.styleButton(resumeButton, record.getAlbumState(), record.getPositionMs());
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(episode);
            }
        });
    }

    private void play(int index) {
        // index is absolute within urls, from rangeStart plus position or from the resume match.
        VodUrlList episode = urls.get(index);
        Intent intent = new Intent(context, VideoPlayerActivity.class);
        intent.putExtra("vod_link", link);
        intent.putExtra("vod_title", info.getTitle());
        intent.putExtra("vod_pic", info.getPic());
        intent.putExtra("episode_id", episode.getId());
        intent.putExtra("episode_title", episode.getTitle());
        intent.putExtra("episode_index", index);
        startActivity(intent);
    }
}

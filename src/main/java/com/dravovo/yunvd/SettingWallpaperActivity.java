/*
 * Loads the wallpaper list from /api/wallpaper/list, parses the reply's "data" array with Gson and
 * shows it in a grid. Choosing one downloads it on a background thread into files/wallpaper. Back
 * on the UI thread, its file name is stored under wallpaperFileName, which HomeActivity's
 * applyWallpaper resolves with the same wallpaperFile helper, so both sides agree on the path. The
 * click handler indexes wallpapers by grid position.
 */
package com.dravovo.yunvd;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.domain.WallpaperInfo;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.io.File;
import java.util.List;

import app.config.EndpointPrefs;
import app.net.AppHttpStack;
import app.net.TextRequest;
import app.ui.adapter.WallpaperAdapter;

/**
 * Wallpaper settings: the backend's wallpapers in a grid; choosing one downloads it into the
 * files folder "wallpaper" and stores its file name as "wallpaperFileName", which the home screen
 * shows as its background.
 */
public class SettingWallpaperActivity extends BaseActivity {
    private GridView gridView;
    private TextView statusText;
    private RequestQueue requestQueue;
    /**
     * Null until the list arrives. The grid gets no adapter before then, so no click can reach it
     * earlier.
     */
    private List<WallpaperInfo> wallpapers;

    /** Where a chosen wallpaper is kept. */
    public static File wallpaperFile(Context context, String fileName) {
        // For example, fileName a.jpg gives <filesDir>/wallpaper/a.jpg.
        return new File(new File(context.getFilesDir(), "wallpaper"), fileName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_wallpaper);
        gridView = (GridView) findViewById(R.id.wallpaper_gv);
        statusText = (TextView) findViewById(R.id.wallpaper_status);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The full URL is HEARD_URL plus the item's skinpath.
                download(Constant.HEARD_URL + wallpapers.get(position).getSkinpath());
            }
        });
        requestQueue = Volley.newRequestQueue(context, new AppHttpStack());
        requestQueue.add(new TextRequest(EndpointPrefs.currentEndpoint + "/api/wallpaper/list", new Response.Listener<String>() {
            @Override
            public void onResponse(String body) {
                try {
                    JSONObject reply = new JSONObject(body);
                    // Any failure, such as a body that is not JSON, a missing "data" array or a
                    // Gson mismatch, shows the load error and leaves the grid empty.
                    wallpapers = new Gson().fromJson(reply.getJSONArray("data").toString(),
                            new TypeToken<List<WallpaperInfo>>() { }.getType());
                } catch (Exception e) {
                    statusText.setText(R.string.wallpaper_load_failed);
                    return;
                }
                // An empty list shows wallpaper_empty, and a non-empty one clears the status.
                statusText.setText(wallpapers.isEmpty() ? getString(R.string.wallpaper_empty) : "");
                gridView.setAdapter(new WallpaperAdapter(context, wallpapers));
                gridView.requestFocus();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                statusText.setText(R.string.wallpaper_load_failed);
            }
        }));
    }

    @Override
    protected void onDestroy() {
        requestQueue.stop();
        super.onDestroy();
    }

    private void download(final String url) {
        // The stored name is the URL's last path segment, so .../skin/a.jpg gives a.jpg. Choosing
        // a wallpaper with the same name overwrites the earlier file.
        final String fileName = url.substring(url.lastIndexOf('/') + 1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = wallpaperFile(context, fileName);
                boolean ok = false;
                try {
                    // Creates the folder on the first download. The result is ignored, so a folder
                    // that already exists does no harm.
                    file.getParentFile().mkdirs();
                    // If the download throws, the partial file is deleted and the stored
                    // preference is left unchanged.
                    ToastUtils.download(url, file, null);
                    ok = true;
                } catch (Exception e) {
                    file.delete();
                }
                final boolean done = ok;
                // The preference write and the toast run on the main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (done) {
                            // The name is stored only after a download that completed without an
                            // exception.
                            preferences.edit().putString("wallpaperFileName", fileName).commit();
                            ToastUtils.showToast(context, R.string.wallpaper_set, R.drawable.toast_smile);
                        } else {
                            ToastUtils.showToast(context, R.string.wallpaper_download_failed, R.drawable.toast_err);
                        }
                    }
                });
            }
        }).start();
    }
}

/*
 * Shows a grid of TV stations fetched from the server, leaving out stations already in the local
 * collection, and saves the tapped station into that collection before closing. onCreate runs
 * initAll, which sets up the grid and its listeners, reads the collected entries from the DAO and
 * then queues a signed POST request. The response listener filters the returned stations by
 * channel name against those entries and gives the result to the adapter. stationInfos is shared
 * between the response listener and the click listener. The intent extras "index" and "isUpdate"
 * decide whether a tap overwrites an entry or adds one.
 */
package com.dravovo.yunvd;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dravovo.yunvd.application.ImageLoaderHolder;
import com.dravovo.yunvd.dao.bean.TVSCollect;
import com.dravovo.yunvd.domain.TVStation;
import com.dravovo.yunvd.domain.TVStationInfo;
import com.dravovo.yunvd.utils.Constant;
import com.dravovo.yunvd.utils.Md5Encoder;
import com.dravovo.yunvd.utils.ParamEncryptor;
import com.dravovo.yunvd.utils.PreferenceStore;
import com.dravovo.yunvd.utils.Rc4Cipher;
import com.dravovo.yunvd.utils.TimeUtils;
import com.dravovo.yunvd.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.config.EndpointPrefs;
import app.net.ErrorMessages;
import app.ui.adapter.TvStationAdapter;
import db.CollectDaoHolder;
import app.net.GsonRequest;
import app.net.SignedHurlStack;

public class TvStationActivity extends BaseActivity {

    private GridView gridView;
    private RequestQueue requestQueue;
    /**
     * Every failure ends in ErrorMessages.showError, including a non-200 reply that
     * responseListener reroutes here as a ServerError; the type checks change nothing.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (error instanceof TimeoutError) {
            } else if (error instanceof AuthFailureError) {
            }
            ErrorMessages.showError(context, error);
        }
    };
    private List<TVStationInfo> stationInfos;
    private List<TVSCollect> collects;
    /**
     * Holds the previously selected grid index; -1 before any selection, so the first selection
     * always counts as moving forward.
     */
    private int lastPosition = -1;
    private ImageLoader imageLoader;
    private Response.Listener<TVStation> responseListener = new Response.Listener<TVStation>() {
        @Override
        public void onResponse(TVStation response) {
            if (response != null) {
                // Only code "200" fills the grid; a null response does nothing.
                if ("200".equals(response.getCode())) {
                    // The adapter and the click listener both use this filtered list, so a clicked
                    // position maps to the station shown at that position.
                    stationInfos = filterCollected(response.getData());
                    gridView.setAdapter(new TvStationAdapter(context, stationInfos, imageLoader));
                } else {
                    errorListener.onErrorResponse(new ServerError());
                }
            }
        }
    };

    private void loadCollects() {
        // Must be filled before the response arrives, because filterCollected loops over it;
        // initAll calls this before fetchStations.
        collects = CollectDaoHolder.getInstance(context).queryAll();
    }

    // 去掉已收藏的电视台
    private List<TVStationInfo> filterCollected(List<TVStationInfo> stations) {
        List<TVStationInfo> uncollected = new ArrayList<TVStationInfo>();
        for (TVStationInfo station : stations) {
            boolean isCollected = false;
            for (TVSCollect collect : collects) {
                if (station.getChannelname().equals(collect.getChannelname())) {
                    isCollected = true;
                    break;
                }
            }
            if (!isCollected) {
                uncollected.add(station);
            }
        }
        return uncollected;
    }

    private void fetchStations() {

        // A new queue is built on every fetch and is stopped in onDestroy.
        requestQueue = Volley.newRequestQueue(context, new SignedHurlStack());
        // Throws IllegalStateException if ImageLoaderHolder.init has not run.
        imageLoader = ImageLoaderHolder.getLoader();
        GsonRequest<TVStation> request = new GsonRequest<TVStation>(Request.Method.POST, EndpointPrefs.currentEndpoint + "/api/tv/stations", TVStation.class,
                responseListener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<String, String>();
                // The header value is the stored "Authorization" preference decrypted with
                // Constant.APP_KEY.
                headers.put("Authorization",
                        Rc4Cipher.rc4DecryptHex(PreferenceStore.getString(TvStationActivity.this, "Authorization", ""),
                                Constant.APP_KEY));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                try {
                    // If encryption throws, the trace is printed and "data" is left out, but the
                    // request still goes out with the other parameters.
                    params.put("data",
                            ParamEncryptor.encrypt(Md5Encoder.encode(Constant.APP_CODE),
                                    Md5Encoder.encode(Constant.APP_KEY), Constant.APP_CODE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("sign", Base64.encodeToString((ToastUtils.getSign(Constant.APP_CODE)).getBytes(),
                        Base64.DEFAULT));
                params.put("time", TimeUtils.currentTimeSeconds());
                params.put("key",
                        Rc4Cipher.rc4EncryptToHex(TimeUtils.currentTimeSeconds(), TimeUtils.currentTimeSeconds()));
                return params;
            }
        };
        requestQueue.add(request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tv_station_grid);
        initAll();
    }

    @Override
    protected void onDestroy() {
        // Non-null here because onCreate always reaches fetchStations through initAll.
        requestQueue.stop();
        super.onDestroy();
    }

    protected void initViews() {
        gridView = (GridView) this.findViewById(R.id.tvstation_gv);
        // A transparent selector hides the default highlight on the focused cell.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

    }

    protected void setListeners() {
        LayoutAnimationController controller = new LayoutAnimationController(
                AnimationUtils.loadAnimation(context, R.anim.setbig2));
        controller.setOrder(LayoutAnimationController.ORDER_RANDOM);
        // Cells start half an animation length apart, in random order.
        controller.setDelay(0.5f);
        gridView.setLayoutAnimation(controller);
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                // Moving forward: scroll down 152 px only when the selection drops exactly one row
                // (5 columns) and lands past the first three visible rows.
                if (position > lastPosition) {
                    final int rowNum = 5;
                    // Example: first visible 0, moving from 12 to 17 gives 17 > 14 and a step of
                    // 5, so the grid scrolls. With 23 items the threshold is 23 - 3 = 20, so rows
                    // at 20 and above never scroll; with 25 items it is also 20.
                    if (position - parent.getFirstVisiblePosition() > 14) {// 选中项在可见区域前三行之后
                        if (position - lastPosition == rowNum) { // 是下一行
                            final int scrollY = 152;
                            if (position < ((parent.getCount() % rowNum == 0) ? (parent.getCount() - rowNum)
                                    : (parent.getCount() - parent.getCount() % rowNum))) { // 最后一行不滚
                                // The scroll is posted so it runs after the current selection
                                // handling.
                                gridView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        gridView.smoothScrollBy(scrollY, 500);
                                    }
                                });
                            }
                        }
                    }
                } else if (position - parent.getFirstVisiblePosition() < 5) {// 选中项在可见区域第一行
                    if (lastPosition - position == 5) { // 是上一行
                        // The grid is already at the top when the first visible position is 0.
                        if (parent.getFirstVisiblePosition() != 0) {
                            final int scrollY = -152;
                            gridView.post(new Runnable() {
                                @Override
                                public void run() {
                                    gridView.smoothScrollBy(scrollY, 500);
                                }
                            });
                        }

                    }
                }
                // Updated on every selection, so each direction test compares against the previous
                // selection.
                lastPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final TVSCollect item = new TVSCollect();
                item.setChannelname(stationInfos.get(position).getChannelname());
                item.setChannelpic(stationInfos.get(position).getChannelpic());
                // "index" defaults to -1; when "isUpdate" is true, the entry with this tvindex is
                // overwritten, otherwise a new entry is inserted.
                item.setTvindex(getIntent().getIntExtra("index", -1));
                if (getIntent().getBooleanExtra("isUpdate", false)) {
                    CollectDaoHolder.getInstance(context).update(item.getTvindex(), item);
                } else {
                    CollectDaoHolder.getInstance(context).insert(item);
                }
                finish();
            }
        });

    }

    /**
     * The views must exist before the listeners use gridView, and the collection must be loaded
     * before the fetch, whose response filters against it.
     */
    protected void initAll() {
        initViews();
        setListeners();
        loadCollects();
        fetchStations();
    }

}

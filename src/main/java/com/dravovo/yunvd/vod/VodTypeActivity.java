/*
 * Shows one VOD catalogue screen with three modes sharing one poster grid: a filtered list, a
 * search result and the play history. Filter clicks, text edits and the history button all go
 * through switchMode, which resets paging and bumps generation before the grid gets its adapter.
 * loadPage then sends a Volley GET, and showPage fills the adapter only if generation has not
 * moved since. Paging follows grid selection, not scrolling: reaching the last row asks for page +
 * 1 while hasMore is true and nothing is loading. Play records from RecordDbHelper both fill the
 * history mode and mark list cards that were already played.
 */
package com.dravovo.yunvd.vod;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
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
import com.dravovo.yunvd.vod.domain.VodDataInfo;
import com.dravovo.yunvd.vod.domain.VodFilter;
import com.dravovo.yunvd.vod.domain.VodFilterInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.config.EndpointPrefs;
import app.net.GsonRequest;
import app.ui.adapter.MediaListAdapter;
import app.vod.adapter.FilterAdapter;
import app.vod.adapter.SearchResultAdapter;
import app.vod.adapter.VodListAdapter;
import app.vod.view.VodListLogger;
import record.RecordDbHelper;

/** VOD category screen: filter column, search, play history and the poster grid with paging. */
public class VodTypeActivity extends BaseActivity {
    /**
     * Sent as the size parameter of every list or search request, and used by showPage to work out
     * whether more pages remain.
     */
    static final int PAGE_SIZE = 10;
    private static final String TAG = "VodTypeActivity";
    /**
     * Which grid is showing. It picks the endpoint and query parameters in loadPage and the
     * adapter in showPage, and it turns paging off for the history.
     */
    private static final int MODE_LIST = 0;
    private static final int MODE_SEARCH = 1;
    private static final int MODE_HISTORY = 2;

    private final Gson gson = new Gson();
    /**
     * Maps each filter key to its chosen value and is sent with every list request. It starts
     * empty, so the value each group shows checked at first adds no parameter until it is clicked.
     * A later click in the same group replaces that group's value, and the linked map keeps the
     * keys in the order they were first chosen.
     */
    private final Map<String, String> filterParams = new LinkedHashMap<String, String>();
    private RequestQueue requestQueue;
    private LinearLayout filterColumn;
    private EditText searchView;
    private TextView titleView;
    private TextView emptyView;
    private GridView gridView;
    private VodListAdapter listAdapter;
    private SearchResultAdapter searchAdapter;
    private int mode = MODE_LIST;
    /**
     * Last search text, sent as wd with each search page, including the later pages that paging
     * asks for.
     */
    private String query = "";
    /**
     * Number of the last page shown. It is 0 after a mode switch, so the first request is for page
     * 1 and paging then asks for page + 1.
     */
    private int page;
    /**
     * True only while the last answer's total says more titles remain; it is cleared on every mode
     * switch and never set in history mode.
     */
    private boolean hasMore;
    /**
     * Set when a request goes out and cleared by its answer, by an error or by a mode switch, so
     * repeated selection events do not send the same page twice.
     */
    private boolean loading;
    /** Counts the list switches, so that an answer for an older list is dropped. */
    private int generation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mv_type_details);
        requestQueue = Volley.newRequestQueue(context);
        filterColumn = (LinearLayout) findViewById(R.id.type_details_filters);
        searchView = (EditText) findViewById(R.id.type_details_search);
        titleView = (TextView) findViewById(R.id.type_details_title);
        emptyView = (TextView) findViewById(R.id.type_details_empty);
        gridView = (GridView) findViewById(R.id.type_details_grid);
        // The list adapter is made once and reused by every filtered list; search makes a new
        // adapter per query and history a new one per visit.
        listAdapter = new VodListAdapter(context, new ArrayList<VodDataInfo>(), ImageLoader.getInstance());
        setListeners();
        // The filter request and the first list page run side by side, and the first page has no
        // filter parameters because filterParams is still empty.
        loadFilters();
        showList();
    }

    @Override
    protected void onDestroy() {
        // Stops the queue's dispatchers, so requests made by this screen are no longer worked on
        // after it is destroyed.
        requestQueue.stop();
        super.onDestroy();
    }

    private void setListeners() {
        findViewById(R.id.type_details_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHistory();
            }
        });
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so each keystroke switches to search mode with a fresh
                // adapter and a page 1 request, and the generation bump drops answers for the
                // earlier text. Clearing the box leaves an empty search grid rather than returning
                // to the list.
                search(s.toString().trim());
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // History mode fills the grid with Album records and the other modes with
                // VodDataInfo cards, so the link to open is read from whichever type the item is.
                Object item = parent.getItemAtPosition(position);
                openDetails(item instanceof Album ? ((Album) item).getAlbumLink() : ((VodDataInfo) item).getNextlink());
            }
        });
        gridView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                VodListLogger.logFocus(TAG, "grid", position, parent.getFirstVisiblePosition(),
                        parent.getSelectedItemPosition());
                // The next page is asked for when the selection reaches the last row.
                int size = parent.getCount();
                // Example: 20 cards in 5 columns make positions 15 to 19 the trigger row. Nothing
                // is asked in history mode, while a request is pending, or when the last total
                // said no pages remain.
                boolean trigger = mode != MODE_HISTORY && hasMore && !loading
                        && position >= size - gridView.getNumColumns();
                VodListLogger.logPrefetchCheck(TAG, position, size, trigger);
                if (trigger) {
                    loadPage(page + 1);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                VodListLogger.logScroll(TAG, view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    private void loadFilters() {
        // Each group in the answer adds a header and a value list to the filter column, in answer
        // order. A null group list adds nothing, and a failure only shows the load error toast.
        requestQueue.add(new GsonRequest<VodFilter>(Request.Method.GET, EndpointPrefs.currentEndpoint + "/api/vod/flitter",
                VodFilter.class, new Response.Listener<VodFilter>() {
            @Override
            public void onResponse(VodFilter response) {
                if (response.getFlitter() != null) {
                    for (VodFilterInfo group : response.getFlitter()) {
                        addFilterGroup(group);
                    }
                }
            }
        }, errorListener));
    }

    /** One group of the filter column: its name and a list of its values, the first checked. */
    private void addFilterGroup(final VodFilterInfo group) {
        TextView header = new TextView(context);
        header.setText(group.getName());
        header.setTextColor(getResources().getColor(R.color.vod_card_year));
        header.setPadding(0, 16, 0, 4);
        filterColumn.addView(header);
        final FilterAdapter adapter = new FilterAdapter(context, group.getValues());
        adapter.setSelectedIndex(0);
        ListView values = new ListView(context);
        values.setAdapter(adapter);
        values.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click moves the check, stores the clicked value under the group's key and
                // reloads the list from page 1 with every chosen filter.
                adapter.setSelectedIndex(position);
                filterParams.put(group.getKey(), (String) adapter.getItem(position));
                showList();
            }
        });
        filterColumn.addView(values, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private void showList() {
        // switchMode comes first, so answers still due for the previous list or search are
        // dropped; the reused adapter keeps its old cards until page 1 replaces them.
        switchMode(MODE_LIST, getString(R.string.vod_all));
        gridView.setAdapter(listAdapter);
        loadPage(1);
    }

    /** Typed letters search the backend; an empty query shows nothing and sends nothing. */
    private void search(String text) {
        query = text;
        switchMode(MODE_SEARCH, getString(R.string.vod_search_title, text));
        // A new adapter per query keeps results for earlier text out of the grid, because showPage
        // only ever appends search pages.
        searchAdapter = new SearchResultAdapter(context, new ArrayList<VodDataInfo>(), ImageLoader.getInstance());
        gridView.setAdapter(searchAdapter);
        if (text.length() > 0) {
            loadPage(1);
        }
    }

    /** The play records (history) as album cards. */
    private void showHistory() {
        switchMode(MODE_HISTORY, getString(R.string.vod_history));
        // Records come newest first, as queryRecords orders them. The whole list is shown at once,
        // and hasMore stays false from switchMode, so selection never pages here.
        List<Album> records = RecordDbHelper.getInstance(context).queryRecords(Constant.TYPE_LS);
        gridView.setAdapter(new MediaListAdapter<Album>(context, records, ImageLoader.getInstance(), false, true));
        emptyView.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void switchMode(int newMode, String title) {
        mode = newMode;
        // Bumping generation makes every answer still in flight fail the check in loadPage.
        // Clearing loading lets the new mode send its first request at once instead of waiting for
        // those answers.
        generation++;
        loading = false;
        hasMore = false;
        page = 0;
        titleView.setText(title);
        emptyView.setVisibility(View.GONE);
    }

    private void loadPage(final int pageNo) {
        // Set before sending, so the selection listener holds back further page requests until
        // this one is answered or fails.
        loading = true;
        // The generation at sending time; the answer is shown only if no mode switch or filter
        // change has happened since.
        final int requested = generation;
        // Example: list mode, page 2 and one chosen filter k = v give the current endpoint +
        // /api/vod/list?page=2&size=10&k=v. Search mode gives /api/vod/search?page=2&size=10&wd=
        // followed by the query, and the builder encodes each value.
        Uri.Builder url = Uri.parse(EndpointPrefs.currentEndpoint
                + (mode == MODE_SEARCH ? "/api/vod/search" : "/api/vod/list")).buildUpon()
                .appendQueryParameter("page", String.valueOf(pageNo))
                .appendQueryParameter("size", String.valueOf(PAGE_SIZE));
        if (mode == MODE_SEARCH) {
            url.appendQueryParameter("wd", query);
        } else {
            for (Map.Entry<String, String> e : filterParams.entrySet()) {
                url.appendQueryParameter(e.getKey(), e.getValue());
            }
        }
        requestQueue.add(new GsonRequest<JsonObject>(Request.Method.GET, url.toString(), JsonObject.class,
                new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // A stale answer is dropped without touching loading, because the switch that made
                // it stale has already reset it.
                if (requested == generation) {
                    showPage(pageNo, response);
                }
            }
        }, errorListener));
    }

    private void showPage(int pageNo, JsonObject response) {
        loading = false;
        // A missing or null data member yields null here, which is replaced by an empty list so
        // the adapters still receive a page.
        List<VodDataInfo> items = gson.fromJson(response.get("data"), new TypeToken<List<VodDataInfo>>() {
        }.getType());
        if (items == null) {
            items = new ArrayList<VodDataInfo>();
        }
        page = pageNo;
        // Example with total 23: page 2 gives 2 * 10 = 20, and 20 < 23 keeps paging on; page 3
        // gives 30, which is not below 23, so paging stops. An answer without total ends paging
        // after its page.
        hasMore = response.has("total") && pageNo * PAGE_SIZE < response.get("total").getAsInt();
        if (mode == MODE_SEARCH) {
            searchAdapter.appendItems(items);
        } else {
            // Replay marks are set on the parsed items before they reach the adapter.
            markReplays(items);
            if (pageNo == 1) {
                // Page 1 replaces every card, so a filter change does not keep titles from the
                // previous filter; later pages append.
                listAdapter.replaceItems(new ArrayList<VodDataInfo>(items));
                if (getCurrentFocus() == null || getCurrentFocus() == searchView) {
                    // First page on opening: the grid takes the focus from the search box.
                    gridView.requestFocus();
                }
            } else {
                listAdapter.appendItems(items);
            }
        }
        // Counted on whichever adapter is in the grid now. An empty first page or an empty search
        // shows the empty text, while a page that adds nothing to a filled grid does not.
        emptyView.setVisibility(gridView.getAdapter().getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** A card whose title has a play record shows the record's line and position. */
    private void markReplays(List<VodDataInfo> items) {
        // One database read per page. Each card is then compared by link with every history
        // record, and the first record with the same link marks it; records without a link are
        // skipped.
        List<Album> records = RecordDbHelper.getInstance(context).queryRecords(Constant.TYPE_LS);
        for (VodDataInfo info : items) {
            for (Album album : records) {
                if (album.getAlbumLink() != null && album.getAlbumLink().equals(info.getNextlink())) {
                    info.setReplay(album.getAlbumState(), album.getPositionMs());
                    break;
                }
            }
        }
    }

    private void openDetails(String link) {
        // The details screen gets only the link: the stored album link for history items, or the
        // nextlink from the list answer for cards.
        startActivity(new Intent(context, VodDetailsActivity.class).putExtra(VodDetailsActivity.EXTRA_LINK, link));
    }

    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Shared by the filter and page requests. Since page is unchanged after a failure,
            // clearing loading lets the next selection of the last row ask for the same page
            // again.
            loading = false;
            ToastUtils.showToast(context, getString(R.string.vod_load_failed), R.drawable.toast_err);
        }
    };
}

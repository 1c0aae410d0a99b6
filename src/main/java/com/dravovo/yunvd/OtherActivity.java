/*
 * Collects every installed app that has a launcher or TV-launcher activity, one tile per package,
 * and shows them in a grid. Clicking a tile starts that app. The list is built once in onCreate,
 * and the grid adapter and the click handler share the same items list, so a grid position indexes
 * it directly.
 */
package com.dravovo.yunvd;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dravovo.yunvd.dao.bean.AppInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import app.ui.adapter.MediaListAdapter;

/** Other apps: the launchable installed apps (launcher or TV launcher); a click starts one. */
public class OtherActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_other);
        PackageManager pm = getPackageManager();
        // Keyed by package name and insertion-ordered. An app with several launcher activities, or
        // with both a launcher and a TV-launcher entry, appears once, with the label and icon of
        // the first activity met; launcher entries are scanned first.
        Map<String, AppInfo> apps = new LinkedHashMap<>();
        for (String category : new String[] {Intent.CATEGORY_LAUNCHER, Intent.CATEGORY_LEANBACK_LAUNCHER}) {
            for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(category), 0)) {
                String pkg = info.activityInfo.packageName;
                if (!apps.containsKey(pkg)) {
                    AppInfo app = new AppInfo();
                    app.setApppack(pkg);
                    app.setAppname(String.valueOf(info.loadLabel(pm)));
                    app.setAppicon(info.loadIcon(pm));
                    apps.put(pkg, app);
                }
            }
        }
        // The listener reads this same list, so positions match the adapter's items.
        final ArrayList<AppInfo> items = new ArrayList<>(apps.values());
        GridView grid = (GridView) findViewById(R.id.other_app_gv);
        grid.setAdapter(new MediaListAdapter<AppInfo>(context, items, ImageLoader.getInstance(), true, false));
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String pkg = items.get(position).getApppack();
                // Tries the normal launch intent first and falls back to the TV-launcher intent.
                // When neither exists the click does nothing.
                Intent launch = getPackageManager().getLaunchIntentForPackage(pkg);
                if (launch == null) {
                    launch = getPackageManager().getLeanbackLaunchIntentForPackage(pkg);
                }
                if (launch != null) {
                    startActivity(launch);
                }
            }
        });
        // The empty hint shows only when no launchable app was found.
        findViewById(R.id.other_empty).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        grid.requestFocus();
    }
}

/*
 * Shows wallpaper thumbnails using the same row layout and image id as the station list. Each
 * image is fetched with the shared Volley ImageLoader from ImageLoaderHolder, at
 * Constant.HEARD_URL plus the wallpaper's skin path. A row's holder keeps its pending request, so
 * a recycled row cancels the previous fetch first. The list is kept by reference and must be
 * non-null.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.application.ImageLoaderHolder;
import com.dravovo.yunvd.domain.WallpaperInfo;
import com.dravovo.yunvd.utils.Constant;

import java.util.List;

public class WallpaperAdapter extends BaseAdapter{
    private Context context;
    private WallpaperViewHolder holder;
    private List<WallpaperInfo> wallpapers;
    private ImageLoader imageLoader;

    public WallpaperAdapter(Context context, List<WallpaperInfo> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
        // Taken from ImageLoaderHolder, not passed in by the caller as TvStationAdapter does.
        imageLoader = ImageLoaderHolder.getLoader();
    }

    @Override
    public int getCount() {
        return wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new WallpaperViewHolder();
            // Reuses the station row layout, so tvs_item_img_iv is the image view here as well.
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tvstation_item, null);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.tvs_item_img_iv);
            convertView.setTag(holder);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }

        if (holder.request != null) {
            // The row is reused: the earlier wallpaper must not arrive after this one.
            holder.request.cancelRequest();
        }
        // In Volley's ImageLoader.get, 201 and 150 are the maximum width and height, so the bitmap
        // is decoded to fit within 201 by 150 pixels. They are also part of Volley's cache key, so
        // the same URL requested at another size is cached separately.
        holder.request = imageLoader.get(Constant.HEARD_URL
                        + wallpapers.get(position).getSkinpath(),
                ImageLoader.getImageListener(holder.image, android.R.color.transparent,
                        android.R.color.transparent), 201, 150);
        return convertView;
    }

    private class WallpaperViewHolder {
        public ImageView image;
        /**
         * The fetch started for the wallpaper this row last showed, kept so that it can be
         * cancelled when the row is reused.
         */
        public ImageLoader.ImageContainer request;
    }

}

/*
 * Shows TV station logos. Each row's image is fetched with Volley's ImageLoader from
 * Constant.HEARD_URL plus the station's channel picture path. The holder in each row's tag
 * remembers the pending request, so a recycled row cancels its old fetch before starting a new
 * one. The station list is kept by reference and must be non-null, because getCount reads its size
 * directly.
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
import com.dravovo.yunvd.domain.TVStationInfo;
import com.dravovo.yunvd.utils.Constant;

import java.util.List;

public class TvStationAdapter extends BaseAdapter{
    private Context context;
    /**
     * Reassigned on every getView call. Each row's own holder lives in that row's tag.
     */
    private TvStationViewHolder holder;
    private List<TVStationInfo> stations;
    private ImageLoader imageLoader;

    public TvStationAdapter(Context context, List<TVStationInfo> stations, ImageLoader imageLoader) {
        this.context = context;
        this.stations = stations;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new TvStationViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tvstation_item, null);
            holder.image = (ImageView) convertView.findViewById(R.id.tvs_item_img_iv);
            convertView.setTag(holder);
        } else {
            holder = (TvStationViewHolder) convertView.getTag();
        }

        if (holder.request != null) {
            // The row is reused: the earlier station's picture must not arrive after this one.
            holder.request.cancelRequest();
        }
        // Transparent is given for both the default and the error image, so the row stays blank
        // until the picture arrives and stays blank if the fetch fails. The returned container is
        // stored so the next reuse of this row can cancel it.
        holder.request = imageLoader.get(Constant.HEARD_URL + stations.get(position)
                .getChannelpic(), ImageLoader.getImageListener(holder.image, android.R.color.transparent,
                android.R.color.transparent));
        return convertView;
    }

    private class TvStationViewHolder {
        public ImageView image;
        /**
         * The fetch started for the station this row last showed. It is null until the row's first
         * bind.
         */
        public ImageLoader.ImageContainer request;
    }

}

/*
 * Shows topic posters, one image row per VodDataInfo. Each poster is loaded from the item's pic
 * URL through PosterLoader, using options built once in the constructor. Rows are recycled through
 * a TopicViewHolder kept in the view tag.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.vod.domain.VodDataInfo;
import app.vod.view.PosterLoader;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
	private Context context;
	private TopicViewHolder holder;
	private List<VodDataInfo> items;
    /**
     * Uses the process-wide ImageLoader singleton instead of one passed in by the caller.
     */
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;

	public TopicAdapter(Context context,List<VodDataInfo> list) {
		this.context = context;
		// Kept by reference, so changes the caller makes to the list show up on the next redraw.
		this.items = list;
        displayOptions = PosterLoader.buildPosterOptions(context, 300);

	}

	@Override
	public int getCount() {
		// A null list counts as empty. The view then never requests a row, so the items.get call
		// in getView is never reached with a null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new TopicViewHolder();
			convertView = View.inflate(context, R.layout.topic_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.topic_item_image);
			convertView.setTag(holder);
		} else {
			holder = (TopicViewHolder) convertView.getTag();
		}

        // Every call reloads the poster for this position, so a recycled view gets the new topic's
        // image.
        PosterLoader.loadPoster(imageLoader, holder.image,
                items.get(position).getPic(), displayOptions);

		return convertView;
	}

	private class TopicViewHolder {
		public ImageView image;
	}
}

/*
 * Shows VodDataInfo search results as poster cards. Each card's poster, title and year, rating and
 * quality chips and bottom bar are bound through the PosterLoader, YearLabelLayout and
 * QualityChipBinder helpers. Rows are recycled through a ViewHolder kept as the view's tag, so
 * every bind must set or hide each field again. appendItems grows the list and triggers a redraw,
 * and getItemId derives an id from the item's nextlink.
 */
package app.vod.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.vod.domain.VodDataInfo;

import app.vod.view.PosterLoader;
import app.vod.view.QualityChipBinder;
import app.vod.view.VodListLogger;
import app.vod.view.YearLabelLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * The list passed to the constructor; appendItems adds to that same list.
	 */
	public List<VodDataInfo> items; 

	/**
	 * Built once in the constructor and passed with every poster load.
	 */
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private LayoutInflater inflater;
	
	public SearchResultAdapter(Context context,ArrayList<VodDataInfo> list,ImageLoader imageLoader){
		this.context = context;
		items = list; 
		this.imageLoader = imageLoader;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.displayOptions = PosterLoader.defaultPosterOptions(context);
	}

	public void appendItems(List<VodDataInfo> newItems) {
		// Null or empty input returns before logging or notifying, so no redraw is triggered.
		if (newItems == null || newItems.isEmpty()) {
			return;
		}
		items.addAll(newItems);
		// Logs the number added and the new total; for example, 20 appended to 40 logs 20 and 60.
		VodListLogger.logDelta("SearchTypeAdapter", "appendItems", newItems.size(), items.size());
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * Falls back to position when position is out of range or nextlink is null or empty. A numeric
	 * nextlink such as "1234" gives 1234, and any other text gives its String.hashCode() widened
	 * to long.
	 */
	@Override
	public long getItemId(int position) {
		if (items == null || position < 0 || position >= items.size()) {
			return position;
		}
		String nextlink = items.get(position).getNextlink();
		if (nextlink == null || nextlink.length() == 0) {
			return position;
		}
		try {
			return Long.parseLong(nextlink);
		} catch (NumberFormatException e) {
			return nextlink.hashCode();
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Captured before convertView is replaced, so the log reports whether this bind created
		// the row.
		final boolean createdView = (convertView == null);
		ViewHolder viewHolder;
		if (createdView) {
			convertView = inflater.inflate(R.layout.mv_type_details_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.video_name);
			viewHolder.yearView = (TextView) convertView.findViewById(R.id.video_year);
			viewHolder.ratingView = (TextView) convertView.findViewById(R.id.video_corner_rating);
			viewHolder.qualityView = (TextView) convertView.findViewById(R.id.video_quality);
			viewHolder.posterView = (ImageView) convertView.findViewById(R.id.video_poster);
			viewHolder.episodeBarView = (TextView) convertView.findViewById(R.id.video_episode_bar);
			// Applied only when the row is created, since a recycled poster view keeps the clip.
			PosterLoader.applyPosterClip(viewHolder.posterView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		VodListLogger.logGetView("SearchTypeAdapter", position, createdView, getCount());
		
		VodDataInfo dataInfo = items.get(position);
		// Set image
		PosterLoader.loadPosterWithLog(imageLoader, viewHolder.posterView, dataInfo.getPic(), displayOptions, position);
		// Set name
		YearLabelLayout.bindTitleAndYear(viewHolder.nameView, viewHolder.yearView, dataInfo.getTitle(),
				dataInfo.getPublishDay());
		
		QualityChipBinder.bindRatingChip(viewHolder.ratingView, dataInfo.getScore());
		QualityChipBinder.bindQualityChip(viewHolder.qualityView, dataInfo.getRatio());
		bindPosterBottomBar(viewHolder, dataInfo);
		return convertView;
	}
	
	class ViewHolder {
		private TextView nameView;
		private TextView yearView;
		private TextView ratingView;
		private TextView qualityView;
		private ImageView posterView;
		private TextView episodeBarView;
	}

	/**
	 * A layout without video_episode_bar leaves the view null and the bar is skipped. Otherwise
	 * empty text hides the bar, so a recycled row does not show the previous item's text.
	 */
	private void bindPosterBottomBar(ViewHolder holder, VodDataInfo dataInfo) {
		if (holder.episodeBarView == null) {
			return;
		}
		String barText = dataInfo.getPosterBottomText();
		if (!TextUtils.isEmpty(barText)) {
			holder.episodeBarView.setVisibility(View.VISIBLE);
			holder.episodeBarView.setText(barText);
			holder.episodeBarView.setSelected(true);
		} else {
			holder.episodeBarView.setVisibility(View.GONE);
		}
	}
}

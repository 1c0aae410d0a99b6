/*
 * Shows VodDataInfo items as poster cards, using the same layout and helpers as the search result
 * list. It adds a replay mode, in which the year slot shows a replay title and the last play
 * position. replaceItems swaps in a new list and appendItems grows the current one; each logs the
 * change and calls notifyDataSetChanged. Rows are recycled through a ViewHolder tag, and getItemId
 * turns an item's nextlink into an id.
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
import app.vod.view.VodTitleFormatter;
import app.vod.view.YearLabelLayout;

import java.util.ArrayList;
import java.util.List;

public class VodListAdapter extends BaseAdapter {

	/**
	 * This adapter's own list, assigned by both the constructor and replaceItems.
	 */
	public List<VodDataInfo> items;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private LayoutInflater inflater;

	public VodListAdapter(Context context, ArrayList<VodDataInfo> dataInfo,ImageLoader imageLoader) {
		this.context = context;
		items=dataInfo;
		this.imageLoader=imageLoader;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		displayOptions = PosterLoader.defaultPosterOptions(context);
	}
	
	/**
	 * Stores the given list itself rather than a copy; null becomes a new empty list, so getCount
	 * and appendItems keep working.
	 */
	private void assignItems(ArrayList<VodDataInfo> newItems) {
		if (newItems != null) {
			items = newItems;
		} else {
			items = new ArrayList<VodDataInfo>();
		}
	}
	
	public void replaceItems(ArrayList<VodDataInfo> newItems) {
		assignItems(newItems);
		// Logs 0 as the added count and the new size as the total, since the old rows are
		// discarded rather than extended.
		VodListLogger.logDelta("VodtypeAdapter", "changData", 0, items == null ? 0 : items.size());
		notifyDataSetChanged();
	}
	
	public void appendItems(List<VodDataInfo> newItems) {
		if (newItems == null || newItems.isEmpty()) {
			return;
		}
		// Adds to whichever list was last assigned, which is the caller's own list from the
		// constructor or replaceItems, so that caller sees the new items too.
		items.addAll(newItems);
		VodListLogger.logDelta("VodtypeAdapter", "appendItems", newItems.size(), items.size());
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
	 * An out-of-range position or an empty nextlink gives position, a nextlink of "42" gives 42,
	 * and a non-numeric nextlink gives its hashCode.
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
			PosterLoader.applyPosterClip(viewHolder.posterView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// createdView tells the log whether this bind inflated a new row or reused one.
		VodListLogger.logGetView("VodtypeAdapter", position, createdView, getCount());
		VodDataInfo info = items.get(position);
		PosterLoader.loadPosterWithLog(imageLoader, viewHolder.posterView, info.getPic(), displayOptions, position);
		// In replay mode the title is bound alone with no year view, and the year view instead
		// shows getReplayDisplayTitle with getLastPlayPositionMs through VodTitleFormatter.
		// Otherwise the title and publish day are bound as usual.
		if (info.isShowReplaySubtitle()) {
			YearLabelLayout.bindTitleAndYear(viewHolder.nameView, null, info.getTitle(), null);
			VodTitleFormatter.bindDurationView(viewHolder.yearView, info.getReplayDisplayTitle(),
					info.getLastPlayPositionMs());
		} else {
			YearLabelLayout.bindTitleAndYear(viewHolder.nameView, viewHolder.yearView, info.getTitle(),
					info.getPublishDay());
		}
		QualityChipBinder.bindRatingChip(viewHolder.ratingView, info.getScore());
		QualityChipBinder.bindQualityChip(viewHolder.qualityView, info.getRatio());
		bindPosterBottomBar(viewHolder, info);
		return convertView;
	}

	private void bindPosterBottomBar(ViewHolder holder, VodDataInfo info) {
		// Skipped when the layout has no video_episode_bar. Empty bottom text hides the bar with
		// GONE, so a recycled card loses the previous item's text.
		if (holder.episodeBarView == null) {
			return;
		}
		String barText = info.getPosterBottomText();
		if (!TextUtils.isEmpty(barText)) {
			holder.episodeBarView.setVisibility(View.VISIBLE);
			holder.episodeBarView.setText(barText);
			holder.episodeBarView.setSelected(true);
		} else {
			holder.episodeBarView.setVisibility(View.GONE);
		}
	}

	class ViewHolder {
		private TextView nameView;
		private TextView yearView;
		private TextView ratingView;
		private TextView qualityView;
		private ImageView posterView;
		private TextView episodeBarView;
	}
}

/*
 * Adapts a list for an AdapterView in one of two row shapes, fixed by appMode: installed-app rows
 * from AppInfo items, or album poster rows from Album items. The adapter keeps its own copy of the
 * items. setItems, addItems, clearItems and removeItem change that copy and call
 * notifyDataSetChanged so the view asks getCount and getView again. getView inflates a row only
 * when no recycled view is given, and stores a MediaViewHolder in the view tag so recycled rows
 * skip the lookups. Album posters go through PosterLoader, with options chosen by videoMode.
 */
package app.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dravovo.yunvd.R;
import com.dravovo.yunvd.dao.bean.AppInfo;
import com.dravovo.yunvd.vod.db.Album;
import app.vod.view.PosterLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用展示列表
 */
public class MediaListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> items;
	private ImageLoader imageLoader;
	
	/**
	 * Must be non-null, because getView unboxes it with if (appMode). It stays fixed for the
	 * adapter's life, so a recycled row always has the same layout and holder shape.
	 */
	private Boolean appMode;
	private LayoutInflater inflater;
	private DisplayImageOptions defaultOptions;
    private DisplayImageOptions videoOptions;
	/**
	 * Only read in album mode. It picks the row layout, the view ids and the poster options.
	 */
	private boolean videoMode = false;

	/**
	 * Used only when videoMode is true. Passing layout 0 to the constructor keeps this default.
	 */
	private int layoutRes = R.layout.mv_type_details_item;
	public MediaListAdapter(Context context, List<T> items,ImageLoader imageLoader, Boolean appMode, boolean videoMode) {
        this(context, items, imageLoader, appMode, videoMode, R.layout.mv_type_details_item);
	}

	public MediaListAdapter(Context context, List<T> items,ImageLoader imageLoader, Boolean appMode, boolean videoMode, int layout) {
		super();
		this.context = context;
		// Copies the caller's list, so later changes to that list don't reach the adapter. Unlike
		// setItems, a null list here fails at addAll.
		this.items = new ArrayList<T>();
		this.items.addAll(items);
		this.imageLoader = imageLoader;
		this.appMode = appMode;
		this.videoMode = videoMode;
        if (0 != layout) {
            layoutRes = layout;
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Used for non-video posters. The same placeholder shows while loading, for an empty URI
        // and on failure. RGB_565 stores 2 bytes per pixel instead of 4, and images fade in over
        // 300 ms.
        defaultOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.default_film_img)
                .showImageForEmptyUri(R.drawable.default_film_img)
                .showImageOnFail(R.drawable.default_film_img)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        videoOptions = PosterLoader.defaultPosterOptions(context);
	}

	class MediaViewHolder{
		private ImageView iconView;
		private TextView packageView;
		private TextView titleView;
		private TextView qualityView;
		private TextView yearView;
        private ImageView posterView;
		private View cornerView;
		private TextView stateView;
		private TextView nameView;
	}
	/**
	 * Shared across calls and reassigned on every getView, so it only refers to the current row
	 * during one getView call.
	 */
	private MediaViewHolder holder;

	/**
	 * Notifies only when something was actually removed, so clearing an empty adapter triggers no
	 * redraw.
	 */
	public void clearItems() {
		if (this.items != null && this.items.size() > 0) {
			this.items.clear();
			notifyDataSetChanged();
		}
	}

	/**
	 * A null list becomes an empty list. The adapter always takes a fresh copy, so the caller's
	 * list stays separate.
	 */
	public void setItems(List<T> items) {
		if (items == null) {
			this.items = new ArrayList<T>();
		} else {
			this.items = new ArrayList<T>();
			this.items.addAll(items);
		}
		notifyDataSetChanged();
	}

	/**
	 * Appends at the end. A null or empty list returns early, with no redraw.
	 */
	public void addItems(List<T> moreItems) {
		if (moreItems == null || moreItems.isEmpty()) {
			return;
		}
		if (this.items == null) {
			this.items = new ArrayList<T>();
		}
		this.items.addAll(moreItems);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift after removeItem. For example, removing position 0
		// gives the old item 1 id 0.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (appMode) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_app_item, null);
				holder = new MediaViewHolder();
				holder.iconView = (ImageView) convertView.findViewById(R.id.app_icon);
				holder.titleView = (TextView) convertView.findViewById(R.id.app_title);
				holder.packageView = (TextView) convertView.findViewById(R.id.packflag);
				convertView.setTag(holder);
			} else {
				holder = (MediaViewHolder) convertView.getTag();
			}
			// In app mode every item must be an AppInfo, otherwise this cast throws
			// ClassCastException.
			AppInfo appInfo = (AppInfo) items.get(position);
			holder.iconView.setImageDrawable(appInfo.getAppicon());
			holder.titleView.setText(appInfo.getAppname());
			holder.packageView.setText(appInfo.getApppack());
		} else {
			if (convertView == null) {
				// Each layout uses its own ids, so every lookup below switches on videoMode the
				// same way as the inflate call.
				convertView = inflater.inflate(videoMode ? layoutRes : R.layout.user_type_details_item, null);
				holder = new MediaViewHolder();
				holder.posterView = (ImageView) convertView.findViewById(
                        videoMode ? R.id.video_poster : R.id.user_video_poster);
				holder.cornerView = convertView.findViewById(
                        videoMode ? R.id.video_corner_rating : R.id.user_video_checked);
				holder.stateView = (TextView)convertView.findViewById(
                        videoMode ? R.id.video_episode_bar : R.id.user_video_state);
				holder.nameView = (TextView) convertView.findViewById(
                        videoMode ? R.id.video_name : R.id.user_video_name);
				// Outside video mode the id is View.NO_ID, and findViewById returns null for it, so
				// qualityView and yearView stay null there.
				holder.qualityView = (TextView) convertView.findViewById(
                        videoMode ? R.id.video_quality : View.NO_ID);
				holder.yearView = (TextView) convertView.findViewById(
                        videoMode ? R.id.video_year : View.NO_ID);
				convertView.setTag(holder);
			} else {
				holder = (MediaViewHolder) convertView.getTag();
			}
			// In album mode every item must be an Album.
			Album album = (Album) items.get(position);

            DisplayImageOptions options = videoMode ? videoOptions : defaultOptions;
            PosterLoader.loadPoster(imageLoader, holder.posterView, album.getAlbumPic(), options);
            holder.nameView.setText(album.getAlbumTitle());
			// Empty or null state text hides the bar, so a reused row never shows the previous
			// album's state.
			if (null != holder.stateView) {
				String state = album.getAlbumState();
				if (!TextUtils.isEmpty(state)) {
					holder.stateView.setText(state);
                    holder.stateView.setVisibility(View.VISIBLE);
                    holder.stateView.setSelected(true);
				} else
					holder.stateView.setVisibility(View.GONE);
			}
			// In video mode the rating corner, quality and year views are always hidden. Outside
			// video mode the checked view keeps whatever visibility the layout gives it.
			if (videoMode) {
                if (null != holder.cornerView) {
                    holder.cornerView.setVisibility(View.GONE);
                }
                if (null != holder.qualityView) {
                    holder.qualityView.setVisibility(View.GONE);
                }
                if (null != holder.yearView) {
                    holder.yearView.setVisibility(View.GONE);
                }
            }
		}
		return convertView;
	}
	
	/**
	 * Positions at or past the end are ignored without a redraw.
	 */
	public void  removeItem(int position ){
		if(items!=null&&items.size()>position){
			items.remove(position);
			notifyDataSetChanged();
		}
		
	}
}

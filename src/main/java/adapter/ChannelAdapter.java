/*
 * Supplies a list view with one row per ChannelInfo, showing each channel's name. getCount reports
 * zero when the list is null. getView inflates the row layout only when no recycled view is
 * offered, and caches its text view in a holder stored as the view's tag.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.tvback.domain.ChannelInfo;

import java.util.ArrayList;

/** 回看直播频道列表adapter
 */
public class ChannelAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	class ViewHolder { // 控件holder
		TextView textView;
	}
	private ViewHolder viewHolder;
	private ArrayList<ChannelInfo> channels;
	public ChannelAdapter(Context context, ArrayList<ChannelInfo> channels) {
		// 父构造器
		super();
		this.context = context;
		this.channels = channels;
		// 加载动态布局
		this.inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return channels != null ? channels.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not follow a channel if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_tv_back_channel_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.textView = (TextView) convertView
					.findViewById(R.id.tv_back_channel_item_text);
			convertView.setTag(viewHolder);
		} else {
			// A recycled row already carries the holder set when it was inflated, so the text view
			// lookup is not repeated.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ChannelInfo channel = channels.get(position);
		viewHolder.textView.setText(channel.getChanneName());
		return convertView;
	}

}

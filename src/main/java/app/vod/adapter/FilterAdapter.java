/*
 * Adapts a list of strings into filter rows showing each string as a name. The row whose position
 * equals the index given to setSelectedIndex shows its check image and a highlighted background.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovo.yunvd.R;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter{
	
	private Context context;
	
	private List<String> items;
	
	/**
	 * -1 matches no position, so no row is marked until setSelectedIndex is called.
	 */
	private int selectedIndex = -1;
	
	public FilterAdapter(Context context,List<String> items){
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		if(items != null)
			this.items = items;
		else
			this.items = new ArrayList<String>();
	}
	
	public void setSelectedIndex(int selectedIndex){
		this.selectedIndex = selectedIndex;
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

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row, so the marks set on the selected row are never carried
		// over to another position.
		convertView = LayoutInflater.from(context).inflate(R.layout.mv_type_details_filter_item, null);
		TextView filterName = (TextView) convertView.findViewById(R.id.filter_name);
		ImageView filterGou = (ImageView) convertView.findViewById(R.id.filter_gou);
		if(selectedIndex == position){
			filterGou.setVisibility(View.VISIBLE);
			convertView.setBackgroundResource(R.drawable.filter_sleted);
		}
		filterName.setText(items.get(position));
		return convertView;
	}
	
}

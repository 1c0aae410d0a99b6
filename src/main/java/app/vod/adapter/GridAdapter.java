/*
 * Shows each string of the given list as the text of a grid cell, inflating a new cell for every
 * position with the inflater fetched once in the constructor.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovo.yunvd.R;

import java.util.List;

public class GridAdapter extends BaseAdapter{

	private Context context;
	
	private List<String> items; 
	
	private LayoutInflater inflater;
	
	public GridAdapter(Context context,List<String> items){
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The convertView passed in is not reused; a new cell is inflated on each call and only
		// its gv_text view is filled.
		convertView = inflater.inflate(R.layout.mv_details_key_grid_item, null);
		TextView textView = (TextView)convertView.findViewById(R.id.gv_text);
		textView.setText(items.get(position));
		return convertView;
	}

}

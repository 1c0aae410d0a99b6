/*
 * Turns a list of VodUrlList entries into rows that show each entry's title. setUrls swaps in
 * another list and asks the attached view to redraw.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.vod.domain.VodUrlList;

import java.util.List;

/**
 * Lists the titles of VodUrlList entries. layoutType 0 picks one row layout and any other value
 * picks the second.
 */
public class KeyListAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Public, so other code can read or reassign it; a direct assignment, unlike setUrls, does not
	 * call notifyDataSetChanged.
	 */
	public List<VodUrlList> urls;
	
	private int layoutType;
	
	private LayoutInflater inflater;
	
	public KeyListAdapter(Context context,List<VodUrlList> urls,int type){
		this.context = context;
		this.urls = urls;
		this.layoutType = type;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Keeps the given list by reference, then notifies so the rows are rebuilt from it; the list
	 * must not be null, since getCount calls size() on it.
	 */
	public void setUrls(List<VodUrlList> list){
		urls = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both row layouts must contain an lv_text view, because the same id is looked up
		// whichever layoutType inflated the row.
		View itemView;
		if(layoutType == 0){
			itemView = inflater.inflate(R.layout.mv_details_key_list_item, null);
		}else{
			itemView = inflater.inflate(R.layout.mv_details_key_list_items, null);
		}
		TextView textView = (TextView)itemView.findViewById(R.id.lv_text);
		textView.setText(urls.get(position).getTitle());
		return itemView;
	}

}

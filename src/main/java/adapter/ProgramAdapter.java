/*
 * Fills a list view with program rows showing each program's time and name, and marks the program
 * that is currently playing. A row counts as playing when the application's playing key equals
 * TVBackActivity.KEY_PREFIX followed by the program's time and name. That row gets a hint appended
 * to its name and the playing icon, and its view is kept in a static field shared by every
 * instance. All other rows get the plain name and the default icon.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.application.MyApplication;
import com.dravovo.yunvd.tvback.TVBackActivity;
import com.dravovo.yunvd.tvback.domain.ProgramInfo;

import java.util.ArrayList;

/** 回看节目列表adapter
 */
public class ProgramAdapter extends BaseAdapter{
	private Context context;
	private LayoutInflater inflater;
	class ViewHolder { // 控件holder
		FrameLayout itemLayout;
		TextView timeView;
		ImageView logoView;
		TextView nameView;
	}
	private ViewHolder viewHolder;
	private ArrayList<ProgramInfo> programs;
	private MyApplication app;
	/** 当前播放区域 */
	private static View playingView;
	public ProgramAdapter(Context context, ArrayList<ProgramInfo> programs) {
		// 父构造器
		super();
		this.context = context;
		this.programs = programs;
		// 加载动态布局
		this.inflater = LayoutInflater.from(context);
		// The context must be an Activity whose application is a MyApplication, or these casts
		// throw ClassCastException.
		this.app = (MyApplication)((Activity) context).getApplication();
	}
	@Override
	public int getCount() {
		return programs != null ? programs.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return programs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_tv_back_column_item,
					null);
			viewHolder = new ViewHolder();
			viewHolder.itemLayout=(FrameLayout)convertView.findViewById(R.id.fl_item);
			viewHolder.timeView = (TextView) convertView.findViewById(R.id.tv_back_time);
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_back_name);
			viewHolder.logoView = (ImageView) convertView.findViewById(R.id.tv_back_log);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		ProgramInfo p = programs.get(position);
		viewHolder.nameView.setText(p.getProgramName());
		viewHolder.timeView.setText(p.getTime());
		// 更新播放节目串
		String playingKey = app.getPlayingKey();
		// For example, a program with time "20:00" and name "News" is marked only when the key is
		// KEY_PREFIX + "20:00News". A null key marks no row.
		if(playingKey!=null&&playingKey.equals(TVBackActivity.KEY_PREFIX+p.getTime()+p.getProgramName())){// 当前播放
			playingView=convertView;
			viewHolder.nameView.setText(p.getProgramName()+"      （再次点击全屏显示）");
			viewHolder.logoView.setImageResource(R.drawable.onplay);
		}else{
			// Rows are recycled, so this branch resets the name and icon a view may still show
			// from a row that was playing.
			viewHolder.nameView.setText(p.getProgramName());
			viewHolder.logoView.setImageResource(R.drawable.huikan);
		}
		return convertView;
	}

}

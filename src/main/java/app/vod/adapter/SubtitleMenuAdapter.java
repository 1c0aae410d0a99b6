/*
 * Lists subtitle menu entries, each row showing the entry's title and, when present, a badge. The
 * row whose position equals VideoPlayerActivity.selectedSubtitleIndex is coloured text_focus and
 * all others white. Rows are recycled through a SubtitleViewHolder kept as the view's tag.
 */
package app.vod.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.vod.VideoPlayerActivity;
import com.dravovo.yunvd.vod.domain.SubtitleMenuEntry;

import java.util.List;

public class SubtitleMenuAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<SubtitleMenuEntry> entries;

    public SubtitleMenuAdapter(Context context, List<SubtitleMenuEntry> entries) {
        this.context = context;
        this.entries = entries;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and getItem and getView
        // are not reached with it.
        return entries == null ? 0 : entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SubtitleViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mv_subtitle_menu_item, parent, false);
            holder = new SubtitleViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_subtitle_title);
            holder.badgeView = (TextView) convertView.findViewById(R.id.tv_subtitle_badge);
            convertView.setTag(holder);
        } else {
            holder = (SubtitleViewHolder) convertView.getTag();
        }

        SubtitleMenuEntry entry = entries.get(position);
        holder.titleView.setText(entry.title == null ? "" : entry.title);

        // A null or empty badge hides the view with GONE, so a recycled row drops the previous
        // entry's badge and the badge takes no space.
        if (!TextUtils.isEmpty(entry.badge)) {
            holder.badgeView.setVisibility(View.VISIBLE);
            holder.badgeView.setText(entry.badge);
        } else {
            holder.badgeView.setVisibility(View.GONE);
        }

        // Both branches set a colour, so a recycled row never keeps the focus colour from another
        // position. The selection is read from the static field on each bind, so a change shows
        // after the next redraw.
        int textColor = position == VideoPlayerActivity.selectedSubtitleIndex
                ? context.getResources().getColor(R.color.text_focus)
                : context.getResources().getColor(R.color.white);

        holder.titleView.setTextColor(textColor);

        return convertView;
    }

    private static class SubtitleViewHolder {
        TextView titleView;
        TextView badgeView;
    }
}

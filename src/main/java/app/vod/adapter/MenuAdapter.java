/*
 * Feeds a player menu: menuType 0 shows the title of each VideoInfo item and any other type shows
 * each item as a String. The highlighted row is taken from static selection fields of
 * LivePlayerActivity at bind time. Three flags pick which comparisons run; the four-argument
 * constructor sets all three to one value and the six-argument one sets them separately. Rows are
 * recycled through a MenuItemHolder kept as the view's tag. Inside getView the modes run in a
 * fixed order and share one selectedPosition, so an earlier mode can decide what a later one
 * compares against.
 */
package app.vod.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dravovo.yunvd.R;
import com.dravovo.yunvd.vod.LivePlayerActivity;
import com.dravovo.yunvd.vod.domain.VideoInfo;

import java.util.List;

public class MenuAdapter<T> extends BaseAdapter {

    /**
     * Decides both how items are cast in getView and which LivePlayerActivity field gives the
     * selection; type 0 needs VideoInfo items and other types need String items, or the cast
     * throws.
     */
    private final int menuType;

    private final LayoutInflater inflater;

    private boolean highlightByType = false;//根据类型
    private boolean highlightByIndex = false;//根据index
    private boolean highlightDefault = false;//默认

    private final List<T> items;
    private final Context context;

    /**
     * The Boolean argument is unboxed into each primitive flag, so passing null throws a
     * NullPointerException.
     */
    public MenuAdapter(Context context, List<T> items,
                       int type, Boolean highLightFlag) {
        this.context = context;
        this.items = items;
        menuType = type;

        this.highlightByType = highLightFlag;
        this.highlightByIndex = highLightFlag;
        this.highlightDefault = highLightFlag;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public MenuAdapter(Context context, List<T> items,
                       int type, Boolean highlightByType, Boolean highlightByIndex, Boolean highlightDefault) {
        this.context = context;
        this.items = items;
        menuType = type;

        this.highlightByType = highlightByType;
        this.highlightByIndex = highlightByIndex;
        this.highlightDefault = highlightDefault;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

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
        MenuItemHolder holder;

        // A new row is inflated only when there is nothing to recycle; the holder saves the
        // findViewById lookup on later binds.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mv_controler_menu_item, null);
            holder = new MenuItemHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_menu_item);
            convertView.setTag(holder);
        } else {
            holder = (MenuItemHolder) convertView.getTag();
        }

        if (menuType == 0) {
            holder.titleView.setText(((VideoInfo) items.get(position)).title);
        } else {
            holder.titleView.setText((String) items.get(position));
        }

        // the selected position is shared by the highlight modes below
        int selectedPosition = 0;
        // Reset to white before the highlight checks, because a recycled row may still carry the
        // focus colour from the position it showed before.
        holder.titleView.setTextColor(context.getResources().getColor(R.color.white));

        // Reads the selection for this menuType from LivePlayerActivity statics. An unknown type
        // leaves selectedPosition at 0, so row 0 is highlighted.
        if (highlightByType) {//根据类型
            switch (menuType) {
                case 0:
                    selectedPosition = LivePlayerActivity.selectedVideoIndex;
                    break;
                case 1:
                    selectedPosition = LivePlayerActivity.menuType1Selection;
                    break;
                case 2:
                    selectedPosition = LivePlayerActivity.menuType2Selection;
                    break;
                case 3:
                    selectedPosition = LivePlayerActivity.menuType3Selection;
                    break;
                case 4:
                    selectedPosition = LivePlayerActivity.menuType4Selection;
                    break;
                case 5:
                    selectedPosition = LivePlayerActivity.menuType5Selection;
                    break;
                default:
                    break;
            }

            if (selectedPosition == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_focus));
            }
            // Every enabled mode clears the row background to transparent, whether or not this row
            // is highlighted.
            convertView.setBackgroundResource(android.R.color.transparent);
        }


        // For type 0 this overwrites selectedPosition with currentVideoIndex. For other types it
        // reuses whatever selectedPosition holds, which is 0 when highlightByType is off.
        if (highlightByIndex) {//根据index
            // Example: menuType 0 with selectedVideoIndex 2 and currentVideoIndex 5, and both of
            // these modes on, colours rows 2 and 5 text_focus.
            if (menuType == 0) {
                selectedPosition = LivePlayerActivity.currentVideoIndex;
            }

            if (selectedPosition == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_focus));
            }
            convertView.setBackgroundResource(android.R.color.transparent);
        }


        // Example: menuType 1 with all three flags on and menuType1Selection 3 colours only row 3,
        // since every mode compares against that 3.
        if (highlightDefault) {
            // Type 0 compares against selectedVideoIndex. Other types reuse selectedPosition as
            // the modes above left it.
            if (((menuType == 0) ? LivePlayerActivity.selectedVideoIndex : selectedPosition) == position) {
                holder.titleView.setTextColor(context.getResources().getColor(R.color.text_focus));
            }

            convertView.setBackgroundResource(android.R.color.transparent);
        }


        return convertView;
    }

}

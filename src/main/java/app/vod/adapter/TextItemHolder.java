package app.vod.adapter;

import android.widget.TextView;

 /**
  * Holds a single TextView so it can be stored as a row's tag instead of being looked up again.
  */
 class TextItemHolder {
	public TextView textView;

}

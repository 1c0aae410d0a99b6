/*
 * Caches a menu row's title TextView; MenuAdapter stores it as the row's tag.
 */
package app.vod.adapter;

import android.widget.TextView;

 class MenuItemHolder {
	public TextView titleView;
}

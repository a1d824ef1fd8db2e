/*
 * Alias for the menu resource id of the URL records list.
 */
package app.video.sniffer;

import com.szn.xmt.R;

public final class MenuRes {

	public static final int CLEAR_MENU = R.menu.menu_url_records;

}

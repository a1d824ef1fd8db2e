/*
 * Gives the main fragment layout and the site list item layout names in this package.
 */
package app.main.ui;

import com.szn.xmt.R;

public final class LayoutRes2 {

	public static final int fragment_xt_main = R.layout.fragment_xt_main;
	public static final int item_site = R.layout.item_site;

}

/*
 * Names four layout resources of the generated R class, from the more-list activity to the search
 * item, for use in this package.
 */
package app.remote.api;

import com.szn.xmt.R;

public final class LayoutIds {

	public static final int activityRrMore = R.layout.activity_rr_more;
	public static final int fragmentRrHome = R.layout.fragment_rr_home;
	public static final int headerRrHomeTabs = R.layout.header_rr_home_tabs;
	public static final int itemRrSearch = R.layout.item_rr_search;

}

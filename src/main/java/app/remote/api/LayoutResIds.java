/*
 * Names three layout ids; activityDetail holds activity_bajie_detail.
 */
package app.remote.api;

import com.szn.xmt.R;

public final class LayoutResIds {

	public static final int activityDetail = R.layout.activity_bajie_detail;
	public static final int itemBajie = R.layout.item_bajie;
	public static final int itemFilter = R.layout.item_filter;

}

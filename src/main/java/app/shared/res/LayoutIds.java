/*
 * Names the empty view, search fragment and video item layout ids from the generated R class.
 */
package app.shared.res;

import com.szn.xmt.R;

public final class LayoutIds {

	public static final int EMPTY_VIEW = R.layout.empty_view;
	public static final int FRAGMENT_SEARCH = R.layout.fragment_xg_search;
	public static final int ITEM_VIDEO = R.layout.item_xg_video;

}

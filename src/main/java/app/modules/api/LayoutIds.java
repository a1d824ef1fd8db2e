/*
 * layoutDetail, layoutSearch and layoutVideo hold the tjs_source_sheet, item_tjs_source and
 * activity_tjs_detail layouts respectively.
 */
package app.modules.api;

import com.szn.xmt.R;

public final class LayoutIds {

	public static final int layoutDetail = R.layout.tjs_source_sheet;
	public static final int layoutSearch = R.layout.item_tjs_source;
	public static final int layoutVideo = R.layout.activity_tjs_detail;

}

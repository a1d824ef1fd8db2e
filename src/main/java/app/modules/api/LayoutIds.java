package app.modules.api;

import com.szn.xmt.R;

public final class LayoutIds {

	public static final int layoutDetail = R.layout.layout_detail;
	public static final int layoutSearch = R.layout.layout_search;
	public static final int layoutVideo = R.layout.layout_video;

}

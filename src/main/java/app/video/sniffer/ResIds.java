/*
 * Aliases for the view ids the sniffer screens look up: toolbar buttons, the URL input, progress
 * and hint views, record list views and the web fragment. Each constant holds the generated R.id
 * value, so it finds the same view as using R directly.
 */
package app.video.sniffer;

import com.szn.xmt.R;

public final class ResIds {

	public static final int ACTION_BUTTON = R.id.actionTv;
	public static final int BACK_BUTTON = R.id.backIv;
	public static final int CLEAR_ALL = R.id.action_clear_all;
	public static final int CLEAR_BUTTON = R.id.clearIv;
	public static final int COLLECT_BUTTON = R.id.collectIv;
	public static final int COVER_VIEW = R.id.coverIv;
	public static final int FORWARD_BUTTON = R.id.forwardIv;
	public static final int HINT_VIEW = R.id.hintLl;
	public static final int MORE_BUTTON = R.id.moreIv;
	public static final int PARSE_BUTTON = R.id.parseIv;
	public static final int PROGRESS_VIEW = R.id.progressLl;
	public static final int RECYCLER_VIEW = R.id.recyclerView;
	public static final int RELOAD_BUTTON = R.id.reloadIv;
	public static final int TIME_TEXT = R.id.timeTv;
	public static final int TITLE_TEXT = R.id.titleTv;
	public static final int TOOLBAR = R.id.toolbar;
	public static final int URL_INPUT = R.id.urlEt;
	public static final int WEB_FRAGMENT = R.id.web_fragment;

}

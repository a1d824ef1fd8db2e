/*
 * Names the cover, score and title view ids and the list with its refresh layout.
 */
package app.shared.res;

import com.szn.xmt.R;

public final class ViewIds {

	public static final int IV_COVER = R.id.iv_cover;
	public static final int RECYCLER_VIEW = R.id.recycler_view;
	public static final int REFRESH_LAYOUT = R.id.refresh_layout;
	public static final int TV_SCORE = R.id.tv_score;
	public static final int TV_TITLE = R.id.tv_title;

}

/*
 * Aliases for the xigua screens' layouts: the parse dialog, the detail page and the film list.
 */
package app.video.xigua;

import com.szn.xmt.R;

public final class Layouts {

	public static final int parseDialog = R.layout.parse_dialog;
	public static final int xgDetail = R.layout.xg_detail;
	public static final int xgFilmList = R.layout.xg_film_list;

}

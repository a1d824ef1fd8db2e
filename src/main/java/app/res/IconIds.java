/*
 * iconBack, iconClose and iconMenu hold the bg_filter_normal, bg_filter_checked and
 * img_placeholder drawables.
 */
package app.res;

import com.szn.xmt.R;

public final class IconIds {

	public static final int iconBack = R.drawable.bg_filter_normal;
	public static final int iconClose = R.drawable.bg_filter_checked;
	public static final int iconMenu = R.drawable.img_placeholder;

}

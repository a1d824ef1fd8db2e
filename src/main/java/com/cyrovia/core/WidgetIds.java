/*
 * Aliases for view ids: three filter controls (category, genre, region), an image, a tag and a
 * title, a recycler view and a swipe-refresh container.
 */
package com.cyrovia.core;

import com.szn.xmt.R;

public final class WidgetIds {

	public static final int filterCategory = R.id.filter_category;
	public static final int filterGenre = R.id.filter_genre;
	public static final int filterRegion = R.id.filter_region;
	public static final int image = R.id.image;
	public static final int recyclerView = R.id.recycler_view;
	public static final int swipeRefresh = R.id.swipe_refresh;
	public static final int tag = R.id.tag;
	public static final int title = R.id.title;

}

/*
 * Aliases for layout resource ids: an empty view, the rr app and filter fragments, the filter
 * header, and the detail and more-film rows.
 */
package com.cyrovia.core;

import com.szn.xmt.R;

public final class LayoutIds {

	public static final int emptyView = R.layout.empty_view;
	public static final int fragmentRrApp = R.layout.fragment_rr_app;
	public static final int fragmentRrFilter = R.layout.fragment_rr_filter;
	public static final int headerRrFilter = R.layout.header_rr_filter;
	public static final int itemDetail = R.layout.item_detail;
	public static final int itemMoreFilm = R.layout.item_rr_more_film;

}

/*
 * Names thirteen layout ids of the generated R class for this package. emptyView and layout_empty
 * both hold R.layout.empty_view, so either name inflates the same layout. Every other constant
 * holds the layout whose name it echoes.
 */
package app.res;

import com.szn.xmt.R;

public final class LayoutIds {

	public static final int BAJIE_ITEM = R.layout.bajie_item;
	public static final int CONV2PC_LAYOUT = R.layout.conv2pc_layout;
	public static final int DETAIL_ITEM = R.layout.detail_item;
	public static final int DETAIL_ITEM_THUMB = R.layout.detail_item_thumb;
	public static final int FILTER_ITEM = R.layout.filter_item;
	public static final int QY_SEARCH_ITEM = R.layout.qy_search_item;
	public static final int dialog_site_parse = R.layout.dialog_site_parse;
	public static final int emptyView = R.layout.empty_view;
	public static final int frag_qiyi_search = R.layout.frag_qiyi_search;
	public static final int fragmentQyFilter = R.layout.fragment_qy_filter;
	public static final int headerQyFilter = R.layout.header_qy_filter;
	public static final int item_parse_line = R.layout.item_parse_line;
	public static final int layout_empty = R.layout.empty_view;

}

/*
 * Aliases for the sniffer's layout resource ids: the empty list view, a record row, the records
 * page and the XIUTAN screen.
 */
package app.video.sniffer;

import com.szn.xmt.R;

public final class LayoutRes2 {

	public static final int EMPTY_VIEW = R.layout.layout_empty_list;
	public static final int LIST_ITEM = R.layout.item_url_record;
	public static final int LIST_PAGE = R.layout.activity_url_records;
	public static final int XIUTAN = R.layout.activity_xiutan;

}

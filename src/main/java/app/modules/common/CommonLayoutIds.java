/*
 * Names the item_tjs layout id itemLayout for list code in this package.
 */
package app.modules.common;

import com.szn.xmt.R;

public final class CommonLayoutIds {

	public static final int itemLayout = R.layout.item_tjs;

}

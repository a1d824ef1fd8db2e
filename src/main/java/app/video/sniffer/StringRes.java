/*
 * Alias for the string shown when no candidate addresses are found.
 */
package app.video.sniffer;

import com.szn.xmt.R;

public final class StringRes {

	public static final int NO_CANDIDATES_MESSAGE = R.string.no_candidates_message;

}

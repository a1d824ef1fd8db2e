/*
 * Gives the progress bar and web view ids names in this package, taken from the generated R class.
 */
package app.main.core;

import com.szn.xmt.R;

public final class ResIds {

	public static final int progressBar = R.id.progressBar;
	public static final int webView = R.id.webView;

}

/*
 * Gives the web_fragment layout id a name in this package, taken from the generated R class.
 */
package app.main.core;

import com.szn.xmt.R;

public final class LayoutRes2 {

	public static final int web_fragment = R.layout.web_fragment;

}

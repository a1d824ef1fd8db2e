/*
 * Constants naming the drawables for the collected and uncollected states.
 */
package app.video.sniffer;

import com.szn.xmt.R;

public final class DrawableRes {

	public static final int COLLECTED = R.drawable.ic_collected;
	public static final int UNCOLLECTED = R.drawable.ic_uncollected;

}

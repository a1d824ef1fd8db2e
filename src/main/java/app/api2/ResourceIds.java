/*
 * Holds one drawable resource id, for use as a default image.
 */
package app.api2;

import com.szn.xmt.R;

public final class ResourceIds {

	public static final int DEFAULT_RES_ID = R.drawable.img_placeholder;

}

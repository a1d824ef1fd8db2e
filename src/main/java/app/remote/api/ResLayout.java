/*
 * Names the detail activity layout and the three home list layouts: film item, section and section
 * header.
 */
package app.remote.api;

import com.szn.xmt.R;

public final class ResLayout {

	public static final int activityRrDetail = R.layout.activity_rr_detail;
	public static final int itemHomeFilm = R.layout.item_home_film;
	public static final int itemHomeSection = R.layout.item_home_section;
	public static final int itemHomeSectionHeader = R.layout.item_home_section_header;

}

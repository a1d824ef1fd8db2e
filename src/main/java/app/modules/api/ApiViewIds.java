/*
 * Maps view ids of the generated R class to the names used in this package, covering a detail
 * screen's header, metadata fields, episode list and play button. bottomSheetId holds
 * design_bottom_sheet, the id under which the Material bottom sheet dialog places its sheet view.
 */
package app.modules.api;

import com.szn.xmt.R;

public final class ApiViewIds {

	public static final int actorId = R.id.actor_id;
	public static final int areaId = R.id.area_id;
	public static final int backgroundId = R.id.background_id;
	public static final int bottomSheetId = R.id.design_bottom_sheet;
	public static final int categoryId = R.id.category_id;
	public static final int closeId = R.id.close_id;
	public static final int collapsingToolbar = R.id.collapsing_toolbar;
	public static final int coverId = R.id.cover_id;
	public static final int episodeListId = R.id.episode_list_id;
	public static final int introId = R.id.intro_id;
	public static final int playButtonId = R.id.play_button_id;
	public static final int recyclerId = R.id.recycler_id;
	public static final int scoreId = R.id.score_id;
	public static final int sourceId = R.id.source_id;
	public static final int statusId = R.id.status_id;
	public static final int titleId = R.id.title_id;
	public static final int toolbar = R.id.toolbar;
	public static final int yearId = R.id.year_id;

}

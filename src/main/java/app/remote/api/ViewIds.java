/*
 * Aliases 22 view ids of the generated R class under camel-case names. Names such as titleText or
 * tvTitle hold only an id; what kind of view carries it depends on the layout inflated.
 * collapsingToolbar and toolbar hold the same R ids as their namesakes in ResId, so both classes
 * give equal values.
 */
package app.remote.api;

import com.szn.xmt.R;

public final class ViewIds {

	public static final int categoryText = R.id.category_text;
	public static final int collapsingToolbar = R.id.collapsing_toolbar;
	public static final int coverImage = R.id.cover_image;
	public static final int descriptionText = R.id.description_text;
	public static final int directorText = R.id.director_text;
	public static final int episodeCountText = R.id.episode_count_text;
	public static final int episodeList = R.id.episode_list;
	public static final int filterText = R.id.filter_text;
	public static final int headerBackground = R.id.header_background;
	public static final int itemScoreText = R.id.item_score_text;
	public static final int ivCover = R.id.iv_cover;
	public static final int rateText = R.id.rate_text;
	public static final int recyclerView = R.id.recycler_view;
	public static final int refreshLayout = R.id.refresh_layout;
	public static final int regionText = R.id.region_text;
	public static final int statusText = R.id.status_text;
	public static final int tabLayout = R.id.tab_layout;
	public static final int titleText = R.id.title_text;
	public static final int toolbar = R.id.toolbar;
	public static final int tvScore = R.id.tv_score;
	public static final int tvTitle = R.id.tv_title;
	public static final int yearText = R.id.year_text;

}

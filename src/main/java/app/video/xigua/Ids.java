/*
 * Aliases for the view ids of the xigua film screens. They cover the detail header texts (title,
 * actor, director, area, type, year, rating, summary), the cover, toolbar and collapsing toolbar,
 * the episode and film lists, and a web view.
 */
package app.video.xigua;

import com.szn.xmt.R;

public final class Ids {

	public static final int actorText = R.id.actor_text;
	public static final int areaText = R.id.area_text;
	public static final int collapsingToolbar = R.id.collapsing_toolbar;
	public static final int coverImage = R.id.cover_image;
	public static final int directorText = R.id.director_text;
	public static final int episodeRecycler = R.id.episode_recycler;
	public static final int filmRecycler = R.id.film_recycler;
	public static final int headerBackground = R.id.header_background;
	public static final int ratingText = R.id.rating_text;
	public static final int summaryText = R.id.summary_text;
	public static final int titleText = R.id.title_text;
	public static final int toolbar = R.id.toolbar;
	public static final int typeText = R.id.type_text;
	public static final int webView = R.id.web_view;
	public static final int yearText = R.id.year_text;

}

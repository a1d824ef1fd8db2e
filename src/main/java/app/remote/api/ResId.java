/*
 * Renames nineteen view ids from the generated R class so code in this package can use them
 * without importing R. Each constant is the camel-case form of its resource name, e.g.
 * playDateInfo for play_date_info. Its value is the R id itself, so it matches whichever inflated
 * layout defines that id.
 */
package app.remote.api;

import com.szn.xmt.R;

public final class ResId {

	public static final int actor = R.id.actor;
	public static final int area = R.id.area;
	public static final int background = R.id.background;
	public static final int brief = R.id.brief;
	public static final int category = R.id.category;
	public static final int collapsingToolbar = R.id.collapsing_toolbar;
	public static final int cover = R.id.cover;
	public static final int director = R.id.director;
	public static final int episodeList = R.id.episode_list;
	public static final int filmList = R.id.film_list;
	public static final int header = R.id.header;
	public static final int more = R.id.more;
	public static final int play = R.id.play;
	public static final int playDateInfo = R.id.play_date_info;
	public static final int score = R.id.score;
	public static final int scoreLabel = R.id.score_label;
	public static final int title = R.id.title;
	public static final int toolbar = R.id.toolbar;
	public static final int year = R.id.year;

}

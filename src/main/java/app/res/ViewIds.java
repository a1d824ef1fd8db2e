/*
 * Names the view ids used by this package's layouts, copied from the generated R class so callers
 * refer to ViewIds rather than R. Upper-case and camel-case names sit side by side with no
 * difference in meaning; each is just the id whose resource name it echoes, e.g. cb_strict is
 * R.id.cb_strict. WEB_VIEW and web_view share one value, so a lookup with either finds the same
 * view.
 */
package app.res;

import com.szn.xmt.R;

public final class ViewIds {

	public static final int CONTAINER = R.id.container;
	public static final int DESCRIPTION = R.id.description;
	public static final int DIRECTOR = R.id.director;
	public static final int FILTER_ITEM_TEXT = R.id.filter_item_text;
	public static final int META = R.id.meta;
	public static final int POSTER = R.id.poster;
	public static final int STAR = R.id.star;
	public static final int THUMB = R.id.thumb;
	public static final int TITLE = R.id.title;
	public static final int WEB_VIEW = R.id.web_view;
	public static final int areaRecyclerView = R.id.area_recycler_view;
	public static final int categoryRecyclerView = R.id.category_recycler_view;
	public static final int cb_strict = R.id.cb_strict;
	public static final int coverId = R.id.cover_id;
	public static final int emptyParseButton = R.id.empty_parse_button;
	public static final int episodeList = R.id.episode_list;
	public static final int extraId = R.id.extra_id;
	public static final int flagId = R.id.flag_id;
	public static final int hiddenId = R.id.hidden_id;
	public static final int infoId = R.id.info_id;
	public static final int introId = R.id.intro_id;
	public static final int iv_close = R.id.iv_close;
	public static final int nameId = R.id.name_id;
	public static final int parseButton = R.id.parse_button;
	public static final int recycler_view = R.id.recycler_view;
	public static final int refreshLayout = R.id.refresh_layout;
	public static final int swipe_refresh = R.id.swipe_refresh;
	public static final int text = R.id.text;
	public static final int tv_switch_line = R.id.tv_switch_line;
	public static final int tv_title = R.id.tv_title;
	public static final int typeRecyclerView = R.id.type_recycler_view;
	public static final int videoRecyclerView = R.id.video_recycler_view;
	/**
	 * Same value as WEB_VIEW.
	 */
	public static final int web_view = R.id.web_view;

}

/*
 * Copies the search, engine-choice and site-list view ids from the generated R class, so code in
 * this package can refer to them without importing R.
 */
package app.main.ui;

import com.szn.xmt.R;

public final class ResIds {

	public static final int btn_search = R.id.btn_search;
	public static final int et_search = R.id.et_search;
	public static final int iv_thumb = R.id.iv_thumb;
	public static final int rb_baidu_video = R.id.rb_baidu_video;
	public static final int rb_so = R.id.rb_so;
	public static final int rb_sogou = R.id.rb_sogou;
	public static final int rg_engine = R.id.rg_engine;
	public static final int rv_sites = R.id.rv_sites;
	public static final int tv_name = R.id.tv_name;

}

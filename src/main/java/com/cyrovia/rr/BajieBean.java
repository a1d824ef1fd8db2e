/*
 * Holds one catalogue entry as a plain mutable record with a getter and setter per field. It is
 * Serializable so the list adapter can put it in an Intent under "entity" and RRDetailActivity can
 * read it back with getSerializableExtra. Every field type (String, int, Date) is itself
 * serializable, so the whole object travels by value. Unset String and Date fields read as null
 * and unset int fields as 0, and getVod_continu is the only getter that alters its value, by
 * trimming it.
 */
package com.cyrovia.rr;

import java.io.Serializable;
import java.util.Date;

public class BajieBean implements Serializable {
    /**
     * Category label. RRDetailActivity uses it as the initial category text, and a status-0 detail
     * response replaces it with the response's "plots" value.
     */
    private String list_name;

    public String getList_name() {
        return list_name;
    }

    public void setList_name(String list_name) {
        this.list_name = list_name;
    }

    /**
     * Identifier passed to RrUrls.morpheusDetailUrl when the detail screen requests its data, so a
     * detail request depends on it being set.
     */
    private String vod_id;
    private String vod_cid;
    /**
     * Display name, shown as the title under each list cover. The detail screen also uses it as
     * its title and playback title prefix until the detail response supplies one.
     */
    private String vod_name;
    private String vod_state;
    private String vod_version;
    private String vod_stars;
    /**
     * The detail screen copies this into its status text and the director into its director text,
     * and hides each row when its value is empty.
     */
    private String vod_actor;
    private String vod_director;
    private String vod_content;
    private int vod_filmtime;
    private String vod_year;
    private String vod_area;
    private String vod_language;
    private String vod_series;
    private String vod_tv;
    private String vod_weekday;
    private int vod_total;
    /**
     * Cover address. An empty or null value makes the list load only the placeholder resource,
     * while the detail screen passes it straight to Glide for both the cover and the blurred
     * header.
     */
    private String vod_pic;
    private int vod_isend;
    private int vod_douban_id;
    private String vod_hits;
    private int vod_status;
    /**
     * Free text read through the trimming getter. The list shows it when score is empty, and the
     * detail screen looks for "完结", "更新至" or "/" in it to build the episode count.
     */
    private String vod_continu;
    /**
     * Kept as java.util.Date, which is Serializable, so it survives the Intent round trip along
     * with the string fields.
     */
    private Date vod_addtime;
    private String vod_keywords;
    private String vod_title;
    private String vod_type;
    private int vod_length;
    private int vod_copyright;
    private String vod_play;
    private String vod_server;
    /**
     * Playlist text made of whitespace-separated entries of the form name$key. For "1$a 2$b hd$c"
     * the detail screen gets names 1, 2 and 高清 and keys a, b and c; an entry without a $ is
     * skipped.
     */
    private String vod_url;
    private String vod_inputer;
    private String vod_reurl;
    /**
     * Rating text shown in the list with a "分" suffix; "0" and "0.0" are treated there as no real
     * rating.
     */
    private String score;

    public String getVod_id() {
        return vod_id;
    }

    public void setVod_id(String vod_id) {
        this.vod_id = vod_id;
    }

    public String getVod_cid() {
        return vod_cid;
    }

    public void setVod_cid(String vod_cid) {
        this.vod_cid = vod_cid;
    }

    public String getVod_name() {
        return vod_name;
    }

    public void setVod_name(String vod_name) {
        this.vod_name = vod_name;
    }

    public String getVod_state() {
        return vod_state;
    }

    public void setVod_state(String vod_state) {
        this.vod_state = vod_state;
    }

    public String getVod_version() {
        return vod_version;
    }

    public void setVod_version(String vod_version) {
        this.vod_version = vod_version;
    }

    public String getVod_stars() {
        return vod_stars;
    }

    public void setVod_stars(String vod_stars) {
        this.vod_stars = vod_stars;
    }

    public String getVod_actor() {
        return vod_actor;
    }

    public void setVod_actor(String vod_actor) {
        this.vod_actor = vod_actor;
    }

    public String getVod_director() {
        return vod_director;
    }

    public void setVod_director(String vod_director) {
        this.vod_director = vod_director;
    }

    public String getVod_content() {
        return vod_content;
    }

    public void setVod_content(String vod_content) {
        this.vod_content = vod_content;
    }

    public int getVod_filmtime() {
        return vod_filmtime;
    }

    public void setVod_filmtime(int vod_filmtime) {
        this.vod_filmtime = vod_filmtime;
    }

    public String getVod_year() {
        return vod_year;
    }

    public void setVod_year(String vod_year) {
        this.vod_year = vod_year;
    }

    public String getVod_area() {
        return vod_area;
    }

    public void setVod_area(String vod_area) {
        this.vod_area = vod_area;
    }

    public String getVod_language() {
        return vod_language;
    }

    public void setVod_language(String vod_language) {
        this.vod_language = vod_language;
    }

    public String getVod_series() {
        return vod_series;
    }

    public void setVod_series(String vod_series) {
        this.vod_series = vod_series;
    }

    public String getVod_tv() {
        return vod_tv;
    }

    public void setVod_tv(String vod_tv) {
        this.vod_tv = vod_tv;
    }

    public String getVod_weekday() {
        return vod_weekday;
    }

    public void setVod_weekday(String vod_weekday) {
        this.vod_weekday = vod_weekday;
    }

    public int getVod_total() {
        return vod_total;
    }

    public void setVod_total(int vod_total) {
        this.vod_total = vod_total;
    }

    public String getVod_pic() {
        return vod_pic;
    }

    public void setVod_pic(String vod_pic) {
        this.vod_pic = vod_pic;
    }

    public int getVod_isend() {
        return vod_isend;
    }

    public void setVod_isend(int vod_isend) {
        this.vod_isend = vod_isend;
    }

    public int getVod_douban_id() {
        return vod_douban_id;
    }

    public void setVod_douban_id(int vod_douban_id) {
        this.vod_douban_id = vod_douban_id;
    }

    public String getVod_hits() {
        return vod_hits;
    }

    public void setVod_hits(String vod_hits) {
        this.vod_hits = vod_hits;
    }

    public int getVod_status() {
        return vod_status;
    }

    public void setVod_status(int vod_status) {
        this.vod_status = vod_status;
    }

    /**
     * Trims on read rather than on write, so the stored value keeps its padding and null passes
     * through; for example, " 更新至5集 " reads as "更新至5集".
     */
    public String getVod_continu() {
        return null!=vod_continu?vod_continu.trim():vod_continu;
    }

    public void setVod_continu(String vod_continu) {
        this.vod_continu = vod_continu;
    }

    public Date getVod_addtime() {
        return vod_addtime;
    }

    public void setVod_addtime(Date vod_addtime) {
        this.vod_addtime = vod_addtime;
    }

    public String getVod_keywords() {
        return vod_keywords;
    }

    public void setVod_keywords(String vod_keywords) {
        this.vod_keywords = vod_keywords;
    }

    public String getVod_title() {
        return vod_title;
    }

    public void setVod_title(String vod_title) {
        this.vod_title = vod_title;
    }

    public String getVod_type() {
        return vod_type;
    }

    public void setVod_type(String vod_type) {
        this.vod_type = vod_type;
    }

    public int getVod_length() {
        return vod_length;
    }

    public void setVod_length(int vod_length) {
        this.vod_length = vod_length;
    }

    public int getVod_copyright() {
        return vod_copyright;
    }

    public void setVod_copyright(int vod_copyright) {
        this.vod_copyright = vod_copyright;
    }

    public String getVod_play() {
        return vod_play;
    }

    public void setVod_play(String vod_play) {
        this.vod_play = vod_play;
    }

    public String getVod_server() {
        return vod_server;
    }

    public void setVod_server(String vod_server) {
        this.vod_server = vod_server;
    }

    public String getVod_url() {
        return vod_url;
    }

    public void setVod_url(String vod_url) {
        this.vod_url = vod_url;
    }

    public String getVod_inputer() {
        return vod_inputer;
    }

    public void setVod_inputer(String vod_inputer) {
        this.vod_inputer = vod_inputer;
    }

    public String getVod_reurl() {
        return vod_reurl;
    }

    public void setVod_reurl(String vod_reurl) {
        this.vod_reurl = vod_reurl;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }
}

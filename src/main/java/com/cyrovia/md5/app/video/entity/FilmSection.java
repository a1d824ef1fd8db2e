/*
 * One row of a sectioned film list: either a header row with a title and a link string, or a
 * content row holding a JSON array of films.
 */
package com.cyrovia.md5.app.video.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import org.json.JSONArray;

public class FilmSection extends SectionEntity<JSONArray> {

    private String headLink;

    public FilmSection(boolean isHeader, String header, String link){
        super(isHeader, header);
        headLink = link;
    }

    public String getHeadLink() {
        return headLink;
    }

    public void setHeadLink(String headLink) {
        this.headLink = headLink;
    }

    /**
     * Builds a content row; headLink stays null for rows made this way.
     */
    public FilmSection(JSONArray t) {
        super(t);
    }

    public transient Object expressAd;
}

/*
 * Section list entry that is either a header with a title and a link, or a content row wrapping a
 * JSONArray, depending on which SectionEntity constructor builds it.
 */
package com.cyrovia.rr.entity;

import com.chad.library.adapter.base.entity.SectionEntity;

import org.json.JSONArray;

public class FilmSection extends SectionEntity<JSONArray> {
    private String headLink;

    public FilmSection(boolean isHeader, String header, String headLink) {
        super(isHeader, header);
        this.headLink = headLink;
    }

    public String getHeadLink() {
        return headLink;
    }

    public void setHeadLink(String headLink) {
        this.headLink = headLink;
    }

    public FilmSection(JSONArray jsonArray) {
        super(jsonArray);
    }
}

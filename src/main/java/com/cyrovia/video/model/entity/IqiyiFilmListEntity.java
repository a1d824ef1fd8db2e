/*
 * Adds the film name key to the shared list fields that Gson fills from the JSON.
 */
package com.cyrovia.video.model.entity;

/** An entry of the film channel's list JSON, read by Gson (field names are the JSON keys). */
public class IqiyiFilmListEntity extends IqiyiListEntity {
    private String name;

    public String getName() {
        return name;
    }
}

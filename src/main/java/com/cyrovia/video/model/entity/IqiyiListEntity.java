/*
 * Holds the list keys common to film and series entries, filled by Gson using the field names as
 * keys; keys missing from the JSON leave fields null and score 0.
 */
package com.cyrovia.video.model.entity;

import java.util.List;

/** The keys the film and series channels' list JSON share, read by Gson (field names are the JSON keys). */
public class IqiyiListEntity {
    private String focus;
    private String playUrl;
    private double score;
    private String description;
    private PeopleBean people;
    /**
     * Declared as Object, so Gson fills it with its default types, such as maps for JSON objects.
     */
    private List<Object> categories;
    private List<String> imageSize;
    private String imageUrl;

    public String getFocus() {
        return focus;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public double getScore() {
        return score;
    }

    public String getDescription() {
        return description;
    }

    public PeopleBean getPeople() {
        return people;
    }

    public List<Object> getCategories() {
        return categories;
    }

    public List<String> getImageSize() {
        return imageSize;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public static class PeopleBean {
        /**
         * Named exactly like its JSON key, because Gson matches keys by field name.
         */
        private List<MainCharactorBean> main_charactor;

        public List<MainCharactorBean> getMain_charactor() {
            return main_charactor;
        }

        public static class MainCharactorBean {
            private String name;

            public String getName() {
                return name;
            }
        }
    }
}

package com.cyrovia.video.model.entity;

import java.util.List;

/** An entry of a series channel's list JSON (series, variety, cartoon), read by Gson (field names are the JSON keys). */
public class IqiyiSeriesListEntity {
    private long albumId;
    private long sourceId;
    private String title;
    private String focus;
    private double score;
    private String playUrl;
    private int latestOrder;
    private int videoCount;
    private String period;
    private String description;
    private PeopleBean people;
    private List<Object> categories;
    private List<String> imageSize;
    private String imageUrl;

    public long getAlbumId() {
        return albumId;
    }

    public long getSourceId() {
        return sourceId;
    }

    public String getTitle() {
        return title;
    }

    public String getFocus() {
        return focus;
    }

    public double getScore() {
        return score;
    }

    public String getPlayUrl() {
        return playUrl;
    }

    public int getLatestOrder() {
        return latestOrder;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public String getPeriod() {
        return period;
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

package com.dorvatix.englishmanga.manga.model;

import java.util.List;

/**
 * A manga as the API returns it. Each chapter is [number, date, title, id].
 */
public class Detail {

    private String image;
    private String title;
    /**
     * Object because the entries mix numbers and strings. Gson reads the numbers as Double.
     */
    private List<List<Object>> chapters;

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public List<List<Object>> getChapters() {
        return chapters;
    }
}

package com.dorvatix.englishmanga.manga.model;

import java.util.List;

/**
 * The pages of a chapter as the API returns them. Each image is [index, path, width, height].
 */
public class Pages {

    /**
     * Numeric entries are read into these strings as their text.
     */
    private List<List<String>> images;

    public List<List<String>> getImages() {
        return images;
    }
}

/*
 * Holds the download table's name, its column names and a content URI under the shared authority,
 * as constants for other code to build queries with.
 */
package com.dorvatix.englishmanga.manga.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class Download {
    public static final String CONTENT_AUTHORITY = "com.dorvatix.englishmanga.manga";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_IMAGES = "images";

    public static final class downloadcolumns implements BaseColumns {
        public static final String TABLE_NAME = "download";
        public static final String bookid = "bookid";
        public static final String chapterid = "chapterid";
        public static final String image = "image";
        public static final String cover = "cover";
        public static final String bookname = "bookname";
        public static final String chapterNumber = "chapterNumber";
        /**
         * Resolves to the images path under the authority rather than to a download path, so a
         * resolver call on it reaches the images table.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
    }
}

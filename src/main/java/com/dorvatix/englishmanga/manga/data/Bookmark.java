/*
 * Holds the bookmark table's name, its column names and a content URI under the shared authority,
 * as constants for other code to build queries with.
 */
package com.dorvatix.englishmanga.manga.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class Bookmark {
    public static final String CONTENT_AUTHORITY = "com.dorvatix.englishmanga.manga";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_IMAGES = "images";

    public static final class bookmarkcolumns implements BaseColumns {
        public static final String TABLE_NAME = "bookmark";
        public static final String bookid = "bookid";
        public static final String chapterid = "chapterid";
        public static final String pageid = "pageid";
        public static final String cover = "cover";
        public static final String bookname = "bookname";
        public static final String lastreadon = "lastreadon";
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
    }
}

/*
 * Holds the content URI constants; CONTENT_AUTHORITY must match the provider's registered
 * authority for the resolver to reach MangaProvider.
 */
package com.dorvatix.englishmanga.manga.data;

import android.net.Uri;
import android.provider.BaseColumns;

public class MangaContract {
    public static final String CONTENT_AUTHORITY = "com.dorvatix.englishmanga.manga";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    public static final String PATH_IMAGES = "images";

    /**
     * The images table that MangaProvider serves.
     */
    public static final class ImagesContract implements BaseColumns {
        /**
         * Resolves to the authority URI plus "/images", the base for row URIs.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IMAGES).build();
    }
}

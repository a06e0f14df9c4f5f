/*
 * Holds the base addresses and builds the MangaRequest service from MangaClient's client.
 */
package com.dorvatix.englishmanga.manga.retrofit;

public class MangaUtils {
    public static final String BASE_URL = "https://www.mangaeden.com";
    public static final String BASE_URL_API = "https://reader-backend.example/api/";

    /**
     * Builds the service against BASE_URL, not BASE_URL_API.
     */
    public static MangaRequest getAPIService() {
        return MangaClient.getClient(BASE_URL).create(MangaRequest.class);
    }
}

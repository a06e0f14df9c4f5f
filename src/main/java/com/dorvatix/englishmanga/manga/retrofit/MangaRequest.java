/*
 * Declares the two GET endpoints relative to the Retrofit base URL; the id fills the {id} path
 * segment, and Gson maps the JSON into Detail or Pages.
 */
package com.dorvatix.englishmanga.manga.retrofit;

import com.dorvatix.englishmanga.manga.model.Detail;
import com.dorvatix.englishmanga.manga.model.Pages;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface MangaRequest {

    @GET("api/manga/{id}/")
    Call<Detail> getDetail(@Path("id") String mangaId);

    @GET("api/chapter/{id}/")
    Call<Pages> getPages(@Path("id") String chapterId);
}

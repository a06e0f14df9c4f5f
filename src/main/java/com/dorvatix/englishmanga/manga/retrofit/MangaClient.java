/*
 * Lazily builds one Retrofit instance with a Gson converter and hands that same instance to every
 * caller.
 */
package com.dorvatix.englishmanga.manga.retrofit;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MangaClient {

    private static Retrofit retrofit = null;

    /**
     * Callbacks are posted to the main thread, so they may touch views and show Toasts.
     */
    public static Retrofit getClient(String baseUrl) {
        // Only the first call's baseUrl is used; later calls get the cached client whatever URL
        // they pass.
        if (retrofit == null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Each callback waits in the main looper's queue until that looper
                            // runs it, which is why tests idle the looper to deliver responses.
                            handler.post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}

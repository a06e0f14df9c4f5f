/*
 * Shows one downloaded book's chapters. The book id from the "ParcelBook" extra goes both to
 * MangaProvider.getdownloadchapters, with the "language" pref (default "en"), and to
 * ChaptersOfflineAdapter, so the list and its rows refer to the same book.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.adapter.ChaptersOfflineAdapter;
import com.dorvatix.englishmanga.manga.data.MangaProvider;

/**
 * Lists the downloaded chapters of the book in the ParcelBook extra.
 */
public class OfflineChapter extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline_chapter);
        // Null when the extra is missing; it is passed on unchecked.
        String book = getIntent().getStringExtra("ParcelBook");
        SharedPreferences prefs = getSharedPreferences("userData", MODE_PRIVATE);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ChaptersOfflineAdapter(this,
                new MangaProvider().getdownloadchapters(this, book, prefs.getString("language", "en")), book));
    }
}

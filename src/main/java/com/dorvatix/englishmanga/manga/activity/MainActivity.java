/*
 * Serves as the start screen: a typed manga id opens DetailActivity, two radio groups store the
 * reading mode in the "userData" prefs, and two lists show the saved bookmarks and downloads. The
 * prefs are opened first because bindChoice reads and writes them. onCreate gives each list a
 * layout manager once. onResume, which runs after it and on every return, gives each list a fresh
 * adapter built from MangaProvider for the "language" pref.
 */
package com.dorvatix.englishmanga.manga.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.adapter.BookmarkAdapter;
import com.dorvatix.englishmanga.manga.adapter.DownloadBookAdapter;
import com.dorvatix.englishmanga.manga.data.MangaProvider;

/**
 * The start screen: opens a manga by id, sets the reading mode, and lists the bookmarks and the
 * downloaded books.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Opened in onCreate before any other use; OfflineChapter opens the same "userData" file to
     * read the language.
     */
    private SharedPreferences prefs;
    private RecyclerView bookmarks, downloads;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = getSharedPreferences("userData", MODE_PRIVATE);

        final EditText mangaId = findViewById(R.id.manga_id);
        findViewById(R.id.open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so input of only spaces counts as empty and opens nothing; "  abc " is
                // sent as "abc".
                String id = mangaId.getText().toString().trim();
                if (!id.equalsIgnoreCase("")) {
                    Intent intent = new Intent(MainActivity.this, DetailActivity.class);
                    intent.putExtra("ParcelId", id);
                    startActivity(intent);
                }
            }
        });

        // The readers compare these prefs with the same strings.
        bindChoice(R.id.type_scroll, "type_scroll", R.id.swipe, R.string.swipe, R.id.scroll, R.string.scroll);
        bindChoice(R.id.direction, "direction", R.id.right_to_left, R.string.right_to_left, R.id.left_to_right, R.string.left_to_right);

        bookmarks = findViewById(R.id.bookmarks);
        bookmarks.setLayoutManager(new LinearLayoutManager(this));
        downloads = findViewById(R.id.downloads);
        downloads.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Binds a two-button group to a string pref, storing the text of the chosen string resource
     * rather than the view id, and compares that text ignoring case.
     */
    private void bindChoice(int groupId, final String key, final int firstId, final int firstValue, int secondId, final int secondValue) {
        RadioGroup group = findViewById(groupId);
        String stored = prefs.getString(key, "");
        if (stored.equalsIgnoreCase(getString(firstValue))) {
            group.check(firstId);
        } else if (stored.equalsIgnoreCase(getString(secondValue))) {
            group.check(secondId);
        } else {
            // A new install: the first choice, so the readers have a mode to show.
            group.check(firstId);
            // Any stored value that matches neither text ends up here and is overwritten, not only
            // a missing one.
            prefs.edit().putString(key, getString(firstValue)).apply();
        }
        // Attached after the initial check, so restoring the button above does not write the pref
        // again; any checked id other than firstId stores secondValue.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                prefs.edit().putString(key, getString(checkedId == firstId ? firstValue : secondValue)).apply();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again, so bookmarks and downloads made elsewhere show up on return.
        MangaProvider m = new MangaProvider();
        // Without a stored language "en" is used, the same default OfflineChapter uses.
        String language = prefs.getString("language", "en");
        bookmarks.setAdapter(new BookmarkAdapter(this, m.getbookmark(this, language)));
        downloads.setAdapter(new DownloadBookAdapter(this, m.getdownloads(this, language)));
    }
}

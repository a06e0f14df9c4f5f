/*
 * Tests MainActivity with Robolectric. Choosing a reading mode through the radio buttons is stored
 * as the "type_scroll" and "direction" strings in the "userData" preferences, and a new instance
 * restores the choice from there. The open button starts DetailActivity only when a manga id is
 * typed. The bookmark and download lists are reloaded on resume, and tapping a row starts
 * PagesActivity or OfflineChapter with the ids as extras. tapRow reaches the clickable child
 * inside each ripple row.
 */
package com.dorvatix.englishmanga.manga.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.data.MangaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Taps a row of a MaterialRippleLayout list; the ripple hands the click to its child. */
    private static void tapRow(MainActivity activity, int listId) {
        // Only the first row (child 0) is tapped, and the click goes to its inner child because
        // the ripple wrapper hands clicks down.
        RecyclerView list = activity.findViewById(listId);
        ((ViewGroup) list.getChildAt(0)).getChildAt(0).performClick();
    }

    @Test
    public void choosingAModeStoresWhatTheReadersCompareWith() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // A new install starts with the first choices stored.
        SharedPreferences prefs = activity.getSharedPreferences("userData", 0);
        // Stored values are the resource strings themselves, so the expected values are read with
        // getString rather than written out literally.
        assertEquals(activity.getString(R.string.swipe), prefs.getString("type_scroll", ""));
        assertEquals(activity.getString(R.string.right_to_left), prefs.getString("direction", ""));
        ((RadioButton) activity.findViewById(R.id.scroll)).performClick();
        ((RadioButton) activity.findViewById(R.id.left_to_right)).performClick();
        assertEquals(activity.getString(R.string.scroll), prefs.getString("type_scroll", ""));
        assertEquals(activity.getString(R.string.left_to_right), prefs.getString("direction", ""));
        // The first instance is destroyed so that the reopened one can only learn the choice from
        // the preferences.
        controller.pause().stop().destroy();

        MainActivity reopened = Robolectric.setupActivity(MainActivity.class);
        assertTrue(((RadioButton) reopened.findViewById(R.id.scroll)).isChecked());
        assertTrue(((RadioButton) reopened.findViewById(R.id.left_to_right)).isChecked());
    }

    @Test
    public void openStartsDetailsOnlyWithAnId() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.open).performClick();
        // With an empty id field, no activity is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.manga_id)).setText("m42");
        activity.findViewById(R.id.open).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), started.getComponent().getClassName());
        // The typed id travels in the ParcelId extra.
        assertEquals("m42", started.getStringExtra("ParcelId"));
    }

    @Test
    public void bookmarkAndDownloadedBookRowsOpenTheirScreens() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The rows are written after setup, so they show only because the lists are read again on
        // resume.
        SQLiteDatabase db = new MangaDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        DetailActivityTest.bookmark(db, "b1", "b1c4", "3", "Bookmarked Manga");
        ContentValues page = new ContentValues();
        page.put("bookid", "o1");
        page.put("chapterid", "o1c1");
        page.put("cover", new byte[]{1, 2, 3});
        page.put("bookname", "Offline Manga");
        page.put("image", "o1__0.png");
        page.put("chapterNumber", "1");
        db.insert("download", null, page);
        db.close();

        // The lists are read again on resume.
        MainActivity activity = controller.pause().resume().get();
        // Idling the main looper runs work posted during resume, so the list rows exist before
        // they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView bookmarks = activity.findViewById(R.id.bookmarks);
        assertEquals("Bookmarked Manga", ((TextView) bookmarks.getChildAt(0).findViewById(R.id.manga_name)).getText().toString());
        tapRow(activity, R.id.bookmarks);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("b1c4", started.getStringExtra("ParcelChapter"));
        assertEquals("b1", started.getStringExtra("ParcelBook"));
        // pageid carries the bookmark's page value "3" as a string.
        assertEquals("3", started.getStringExtra("pageid"));

        tapRow(activity, R.id.downloads);
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(OfflineChapter.class.getName(), started.getComponent().getClassName());
        // The downloaded row passes only its book id in ParcelBook.
        assertEquals("o1", started.getStringExtra("ParcelBook"));
    }
}

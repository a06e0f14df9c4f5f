/*
 * Drives DetailActivity against catalogue files written by Catalogue and rows put straight into
 * the database. The helpers open the activity with the "ParcelId" extra, find a tab's fragment,
 * wait for the chapter list to fill and insert a bookmark row. Because responses arrive through
 * the main looper, each check waits with waitFor instead of asserting at once.
 */
package com.dorvatix.englishmanga.manga.activity;

import static com.dorvatix.englishmanga.manga.Catalogue.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.Catalogue;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.adapter.SectionPagerAdapter;
import com.dorvatix.englishmanga.manga.data.MangaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    static DetailActivity open(String mangaId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("ParcelId", mangaId);
        // setup runs create, start and resume, so both tab fragments are added and their requests
        // sent.
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    static <T extends Fragment> T tab(DetailActivity activity, Class<T> type) {
        // Fails unless the pager has already added a fragment of that class.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /** The chapters tab once it lists its chapters. */
    static RecyclerView chapters(DetailActivity activity) throws Exception {
        final RecyclerView list = (RecyclerView) tab(activity, SectionPagerAdapter.ChaptersFragment.class).getView();
        // Waits until every item has a row laid out, so three chapters mean three children.
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == list.getAdapter().getItemCount());
        return list;
    }

    /** A bookmark row as the reader saves it. */
    static void bookmark(SQLiteDatabase db, String book, String chapter, String page, String name) {
        ContentValues bookmark = new ContentValues();
        bookmark.put("bookid", book);
        bookmark.put("chapterid", chapter);
        bookmark.put("pageid", page);
        bookmark.put("cover", "https://cdn.mangaeden.com/mangasimg/" + book + "/cover.png");
        bookmark.put("bookname", name);
        bookmark.put("lastreadon", "2026-01-01 10:00:00");
        bookmark.put("language_book", "en");
        db.insert("bookmark", null, bookmark);
    }

    @Test
    public void detailsShowTabsTitleCoverChaptersReadMarkAndBookmark() throws Exception {
        Catalogue.manga("d1", "Detail Manga", "d1c1", "d1c2", "d1c3");
        // Opens the same database the activity reads, so these rows are there before it starts.
        SQLiteDatabase db = new MangaDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues read = new ContentValues();
        read.put("bookid", "d1");
        read.put("chapterid", "d1c2");
        // Marks the second chapter read, so only row index 1 shows its read mark.
        db.insert("read_book", null, read);
        bookmark(db, "d1", "d1c3", "0", "Detail Manga");
        db.close();

        final DetailActivity activity = open("d1");
        assertEquals("Details", activity.getSupportActionBar().getTitle());
        TabLayout tabs = activity.findViewById(R.id.main_tabs);
        assertEquals("Details", tabs.getTabAt(0).getText());
        assertEquals("Chapters", tabs.getTabAt(1).getText());

        final View details = tab(activity, SectionPagerAdapter.DetailsFragment.class).getView();
        final ImageView cover = details.findViewById(R.id.mana_photo);
        // Width 30 is the cover Catalogue wrote, so the wait ends on the loaded image rather than
        // the placeholder.
        waitFor(() -> cover.getDrawable() != null && cover.getDrawable().getIntrinsicWidth() == 30);
        assertEquals("Detail Manga", ((TextView) details.findViewById(R.id.manga_name)).getText().toString());

        RecyclerView list = chapters(activity);
        assertEquals(3, list.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            // Chapter numbers arrive as doubles and are shown as whole numbers, so the first row
            // reads "Chapter - 1".
            assertEquals("Chapter - " + (i + 1), ((TextView) row.findViewById(R.id.chapter_number)).getText().toString());
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.read).getVisibility());
        }

        // The read button on the details tab switches the pager to the chapters tab.
        details.findViewById(R.id.read).performClick();
        final ViewPager pager = activity.findViewById(R.id.tab_pager);
        waitFor(() -> pager.getCurrentItem() == 1);

        // The bookmark row for d1c3 makes the button visible, and clicking it opens PagesActivity
        // at that chapter of book d1.
        assertEquals(View.VISIBLE, activity.bookmark.getVisibility());
        activity.bookmark.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PagesActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("d1c3", started.getStringExtra("ParcelChapter"));
        assertEquals("d1", started.getStringExtra("ParcelBook"));
    }

    @Test
    public void unknownMangaLeavesTheTabsEmptyAndNoBookmark() throws Exception {
        final DetailActivity activity = open("no-such-manga");
        // bookname is private, so it is read by reflection; the wait ends once it becomes the
        // empty string after the unknown id is handled.
        final java.lang.reflect.Field bookname = DetailActivity.class.getDeclaredField("bookname");
        bookname.setAccessible(true);
        waitFor(() -> "".equals(bookname.get(activity)));
        View details = tab(activity, SectionPagerAdapter.DetailsFragment.class).getView();
        assertEquals("", ((TextView) details.findViewById(R.id.manga_name)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.read).getVisibility());
        assertNull(((RecyclerView) tab(activity, SectionPagerAdapter.ChaptersFragment.class).getView()).getAdapter());
        assertEquals(View.GONE, activity.bookmark.getVisibility());
        // No cover image is set when the details never load.
        assertNull(activity.coverimage);
    }

    @Test
    public void backShowsTheInterstitialThenCloses() {
        // No catalogue entry is needed; the back press alone must finish the activity.
        DetailActivity activity = open("d1");
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

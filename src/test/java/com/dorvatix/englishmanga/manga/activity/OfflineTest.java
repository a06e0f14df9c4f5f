/*
 * Tests PagesOfflineActivity reading chapters stored on disk. Before each test, chapters o1c1 to
 * o1c3 are written with three PNG pages each, into the external folder and the download table.
 * Page n is 40 + n pixels wide, so assertShows can tell which page is shown from the drawable
 * width alone. openChapter goes through the OfflineChapter list and builds the reader from the
 * intent it starts. The mode, drag and dialog checks are shared helpers from PagesActivityTest,
 * reused here for swipe in both directions, scroll, and the end-of-chapter dialog for normal and
 * premium readers.
 */
package com.dorvatix.englishmanga.manga.activity;

import static com.dorvatix.englishmanga.manga.Catalogue.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.custom.CustomViewPagerEndSwipe;
import com.dorvatix.englishmanga.manga.data.MangaDbHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class OfflineTest {

    /** Chapters o1c1 to o1c3 of book o1, saved as the download job saves them: 3 pages, 40 + n wide. */
    @Before
    public void downloaded() throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), ".DorvaTix");
        folder.mkdirs();
        SQLiteDatabase db = new MangaDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (int chapter = 1; chapter <= 3; chapter++) {
            for (int n = 0; n < 3; n++) {
                String image = "pages__o1c" + chapter + "__" + n + ".png";
                // Only the width varies by page. For example, page 2 is 42 by 60 pixels. Nine
                // files and nine rows are written in all.
                ImageIO.write(new BufferedImage(40 + n, 60, BufferedImage.TYPE_INT_RGB), "png", new File(folder, image));
                ContentValues page = new ContentValues();
                page.put("bookid", "o1");
                page.put("chapterid", "o1c" + chapter);
                page.put("cover", new byte[]{1});
                page.put("bookname", "Offline Manga");
                page.put("image", image);
                // chapterNumber is stored as a string, e.g. "2" for o1c2.
                page.put("chapterNumber", "" + chapter);
                db.insert("download", null, page);
            }
        }
        db.close();
    }

    /** OfflineChapter's row for the chapter, tapped; returns the reader it opens. */
    private static PagesOfflineActivity openChapter(int row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineChapter.class).putExtra("ParcelBook", "o1");
        OfflineChapter chapters = Robolectric.buildActivity(OfflineChapter.class, intent).setup().get();
        RecyclerView list = chapters.findViewById(R.id.recycler_view);
        // Nine page rows give three list entries, one per chapter.
        assertEquals(3, list.getChildCount());
        // Labels count from 1, so row 1 must read "Chapter - 2".
        assertEquals("Chapter - " + (row + 1), ((TextView) list.getChildAt(row).findViewById(R.id.chapter_number)).getText().toString());
        list.getChildAt(row).performClick();
        Intent reader = shadowOf(chapters).getNextStartedActivity();
        assertEquals(PagesOfflineActivity.class.getName(), reader.getComponent().getClassName());
        // Robolectric does not launch started activities, so the reader is built from the captured
        // intent.
        return Robolectric.buildActivity(PagesOfflineActivity.class, reader).setup().get();
    }

    private static void assertShows(View page, final int number) throws Exception {
        final ImageView image = page.findViewById(R.id.pages_image);
        // Polls until the image has loaded, then matches the page by its 40 + number width.
        waitFor(() -> image.getDrawable() != null && image.getDrawable().getIntrinsicWidth() == 40 + number);
    }

    @Test
    public void downloadedChaptersAreReadInEachMode() throws Exception {
        PagesActivityTest.mode(R.string.swipe, R.string.right_to_left);
        PagesOfflineActivity reader = openChapter(1);
        // Row 1 opens o1c2.
        assertEquals("o1c2", reader.chapterId);
        CustomViewPagerEndSwipe pager = reader.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertShows(PagesActivityTest.currentPage(pager), 0);

        PagesActivityTest.mode(R.string.swipe, R.string.left_to_right);
        reader = openChapter(1);
        pager = reader.findViewById(R.id.viewpager);
        // In left-to-right mode the pager starts at item 2 and still shows page 0, so positions
        // run backwards: item 2 holds page 0 and item 0 holds page 2.
        assertEquals(2, pager.getCurrentItem());
        assertShows(PagesActivityTest.currentPage(pager), 0);

        PagesActivityTest.mode(R.string.scroll, R.string.right_to_left);
        reader = openChapter(1);
        // Scroll mode shows the pages in the RecyclerView instead of the pager.
        RecyclerView list = reader.findViewById(R.id.recycler_view);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
        assertShows(list.getChildAt(0), 0);
    }

    @Test
    public void theChaptersEndOpensTheNextAfterTheInterstitial() {
        // Going past the end of o1c2 right to left must lead to o1c3.
        PagesActivityTest.assertNextOpens(readToTheEnd(R.string.right_to_left), "o1c3");
    }

    /** Opens o1c2 in the swipe direction and goes past its last page. */
    private static PagesOfflineActivity readToTheEnd(int direction) {
        PagesActivityTest.mode(R.string.swipe, direction);
        PagesOfflineActivity reader = openChapter(1);
        CustomViewPagerEndSwipe pager = reader.findViewById(R.id.viewpager);
        boolean rightToLeft = direction == R.string.right_to_left;
        // The last page is item 2 in right-to-left and item 0 in left-to-right. The drag then goes
        // from x 200 to 100 or from 100 to 200, away from the pages that exist.
        pager.setCurrentItem(rightToLeft ? 2 : 0, false);
        PagesActivityTest.drag(pager, rightToLeft ? 200 : 100, rightToLeft ? 100 : 200);
        return reader;
    }

    @Test
    public void premiumReadersChangeChapterWithoutAnAd() {
        // Only is_premium is set here; package_id is left unset.
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit().putInt("is_premium", 1).commit();
        for (int direction : new int[]{R.string.right_to_left, R.string.left_to_right}) {
            // For each direction, a premium reader must get the dialog. NEGATIVE must open o1c1
            // and POSITIVE o1c3.
            PagesActivityTest.assertOpens(readToTheEnd(direction), AlertDialog.BUTTON_NEGATIVE, "o1c1");
            PagesActivityTest.assertOpens(readToTheEnd(direction), AlertDialog.BUTTON_POSITIVE, "o1c3");
        }
    }
}

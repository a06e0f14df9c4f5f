/*
 * Tests the chapter download flow of DetailActivity under Robolectric: tapping a chapter's
 * download icon opens a dialog, and its buttons start a download, close the dialog, or send the
 * user to registration or premium. tapDownload is the shared way in. It clicks the icon on a row
 * and returns the dialog that ShadowAlertDialog saw last. A finished download is judged three
 * ways: by the toast text, by the progress view and tab pager swapping visibility, and by the rows
 * in the download table. A download only runs once WRITE_EXTERNAL_STORAGE has been granted through
 * the application shadow, and user status lives in the "userData" preferences.
 */
package com.dorvatix.englishmanga.manga.activity;

import static com.dorvatix.englishmanga.manga.Catalogue.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dorvatix.englishmanga.manga.Catalogue;
import com.dorvatix.englishmanga.manga.R;
import com.dorvatix.englishmanga.manga.data.MangaDbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Taps the chapter's download icon and returns the dialog it opens. */
    private static AlertDialog tapDownload(RecyclerView chapters, int row) {
        // getChildAt indexes the attached row views. The row here is therefore a visible position,
        // which equals the chapter position only while the list is unscrolled.
        chapters.getChildAt(row).findViewById(R.id.download).performClick();
        // The cast expects a platform AlertDialog. If a click opens none, getLatestAlertDialog
        // still returns whatever dialog was shown before.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void watchingTheAdDownloadsTheChapter() throws Exception {
        // Row 1 of the list is dl1c2, the second chapter id. The 3 given to Catalogue.chapter is
        // the number of download rows expected further down.
        Catalogue.manga("dl1", "Download Manga", "dl1c1", "dl1c2");
        Catalogue.chapter("dl1c2", 3);
        final DetailActivity activity = DetailActivityTest.open("dl1");
        RecyclerView chapters = DetailActivityTest.chapters(activity);
        // The cover must be loaded first, because every stored download row is expected to carry a
        // non-null cover blob.
        waitFor(() -> activity.coverimage != null);

        // Without storage permission the first tap on the button only requests
        // WRITE_EXTERNAL_STORAGE, so the test grants it and taps again.
        tapDownload(chapters, 1).findViewById(R.id.watchad).performClick();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        AlertDialog dialog = tapDownload(chapters, 1);
        dialog.findViewById(R.id.watchad).performClick();
        // While the download runs, the dialog is dismissed, the progress view is shown and the tab
        // pager is hidden. The reverse state is checked once the completion toast appears.
        assertFalse(dialog.isShowing());
        assertEquals(View.VISIBLE, activity.mProgress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tab_pager).getVisibility());
        waitFor(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.mProgress.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_pager).getVisibility());

        // Downloaded page files are expected in this folder under the external storage root.
        File folder = new File(Environment.getExternalStorageDirectory(), ".DorvaTix");
        SQLiteDatabase db = new MangaDbHelper(activity).getReadableDatabase();
        // ORDER BY _id returns the rows in insertion order, so loop index i matches the page
        // number. For example, row 0 is pages__dl1c2__0.png and row 2 is pages__dl1c2__2.png.
        try (Cursor rows = db.rawQuery("SELECT * FROM download WHERE bookid = ? AND chapterid = ? ORDER BY _id", new String[]{"dl1", "dl1c2"})) {
            assertEquals(3, rows.getCount());
            for (int i = 0; rows.moveToNext(); i++) {
                String image = rows.getString(rows.getColumnIndex("image"));
                assertEquals("pages__dl1c2__" + i + ".png", image);
                assertTrue(new File(folder, image).length() > 0);
                assertEquals("Download Manga", rows.getString(rows.getColumnIndex("bookname")));
                // chapterNumber is stored as text, and "2" is expected because dl1c2 is listed
                // second.
                assertEquals("2", rows.getString(rows.getColumnIndex("chapterNumber")));
                assertNotNull(rows.getBlob(rows.getColumnIndex("cover")));
            }
        }
    }

    @Test
    public void noThanksClosesAndBuyOpensRegisterThenPremium() throws Exception {
        Catalogue.manga("dl2", "Buy Manga", "dl2c1");
        DetailActivity activity = DetailActivityTest.open("dl2");
        RecyclerView chapters = DetailActivityTest.chapters(activity);

        AlertDialog dialog = tapDownload(chapters, 0);
        dialog.findViewById(R.id.nothanks).performClick();
        assertFalse(dialog.isShowing());

        // The user is not logged in yet, so Buy must start Register.
        tapDownload(chapters, 0).findViewById(R.id.buy).performClick();
        assertEquals(Register.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // commit writes synchronously, so the next tap already sees islogin set to "1".
        activity.getSharedPreferences("userData", 0).edit().putString("islogin", "1").commit();
        tapDownload(chapters, 0).findViewById(R.id.buy).performClick();
        // getNextStartedActivity removes each intent it returns, so this reads the second start
        // and not the Register one again.
        assertEquals(PremiumDialog.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Counts the download rows for a chapter id across all books, using a fresh helper on each
     * call.
     */
    private static int pages(DetailActivity activity, String chapter) {
        SQLiteDatabase db = new MangaDbHelper(activity).getReadableDatabase();
        try (Cursor rows = db.rawQuery("SELECT * FROM download WHERE chapterid = ?", new String[]{chapter})) {
            return rows.getCount();
        }
    }

    /**
     * Both premium flags are set. The callers expect a tap on the download icon to go straight to
     * the permission request or the download, without using any dialog button.
     */
    private static void premium() {
        RuntimeEnvironment.getApplication().getSharedPreferences("userData", 0).edit()
                .putInt("is_premium", 1).putInt("package_id1", 1).commit();
    }

    @Test
    public void premiumDownloadsOnceStorageIsAllowedAndKeepsThePagesTillThen() throws Exception {
        Catalogue.manga("dl3", "Premium Manga", "dl3c1");
        Catalogue.chapter("dl3c1", 3);
        premium();
        final DetailActivity activity = DetailActivityTest.open("dl3");
        waitFor(() -> activity.coverimage != null);
        // A row with "old" values stands for an earlier download of dl3c1. The row count after the
        // download is 3, not 1 + 3 = 4, so the old row must be replaced rather than kept.
        ContentValues stored = new ContentValues();
        for (String column : new String[]{"bookid", "chapterid", "cover", "bookname", "image", "chapterNumber"}) {
            stored.put(column, column.equals("chapterid") ? "dl3c1" : column.equals("bookid") ? "dl3" : "old");
        }
        new MangaDbHelper(activity).getWritableDatabase().insert("download", null, stored);

        tapDownload(DetailActivityTest.chapters(activity), 0);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // While permission is still pending, the old row is left in place.
        assertEquals(1, pages(activity, "dl3c1"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Granting the permission on the shadow does not call the callback, so the test calls it
        // with request code 1001. That code must match the one the activity checks.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Download Completed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, pages(activity, "dl3c1"));
    }

    @Test
    public void aChapterWithoutPagesIsNotDownloaded() throws Exception {
        Catalogue.manga("dl4", "Empty Manga", "dl4c1", "dl4c2");
        Catalogue.chapter("dl4c1", 0);
        premium();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final DetailActivity activity = DetailActivityTest.open("dl4");
        RecyclerView chapters = DetailActivityTest.chapters(activity);
        // dl4c1 lists no pages; the server answers dl4c2 with an error status.
        for (int row = 0; row < 2; row++) {
            // The toast is reset so the previous row's "Something's Wrong" toast cannot satisfy
            // the next waitFor.
            ShadowToast.reset();
            tapDownload(chapters, row);
            waitFor(() -> "Something's Wrong :(".equals(ShadowToast.getTextOfLatestToast()));
            // After a failed download the tab pager is visible again.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tab_pager).getVisibility());
        }
        // No page rows are written for the chapter with zero pages.
        assertEquals(0, pages(activity, "dl4c1"));
    }
}

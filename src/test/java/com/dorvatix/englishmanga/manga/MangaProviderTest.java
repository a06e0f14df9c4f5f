/*
 * Exercises MangaProvider under Robolectric, through the ContentResolver for the images table and
 * directly for downloads and bookmarks. It checks row URIs and counts for insert, update and
 * delete, lookup by the image's own id, and ignored duplicates. It also checks MIME types,
 * rejected URIs, the upgrade of a hand-built version 2 database, and bookmarks kept per language.
 */
package com.dorvatix.englishmanga.manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.dorvatix.englishmanga.manga.activity.PagesActivity;
import com.dorvatix.englishmanga.manga.data.MangaContract;
import com.dorvatix.englishmanga.manga.data.MangaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MangaProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri images = MangaContract.ImagesContract.CONTENT_URI;

    /**
     * Only id and title vary; mangaId and thumbnail are fixed so every row fills the other
     * columns.
     */
    private static ContentValues image(String id, String title) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("imgTitle", title);
        values.put("mangaId", "m1");
        values.put("imgThumbnail", "m1/thumb.png");
        return values;
    }

    /**
     * Returns the first row's imgTitle, or null when the cursor is empty; try-with-resources
     * closes the cursor.
     */
    private String title(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("imgTitle")) : null;
        }
    }

    @Test
    public void imagesAreInsertedQueriedUpdatedAndDeleted() {
        Uri row = resolver.insert(images, image("img-7", "Cover"));
        // The first insert into an empty table gets _id 1, which the returned URI appends to the
        // images path.
        assertEquals("content://com.dorvatix.englishmanga.manga/images/1", row.toString());

        ContentValues change = new ContentValues();
        change.put("imgTitle", "Back cover");
        assertEquals(1, resolver.update(row, change, null, null));
        // Querying the whole table is enough here because the updated row is its only row.
        assertEquals("Back cover", title(images));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(null, title(images));
    }

    @Test
    public void queryByIdMatchesTheImageIdAndDuplicatesAreIgnored() {
        resolver.insert(images, image("42", "First"));
        Uri duplicate = resolver.insert(images, image("42", "Second"));
        // The second insert with the same id returns null rather than a row URI, and the first
        // title stays.
        assertEquals(null, duplicate);
        // The appended 42 must match the id column rather than _id, since the only row has _id 1.
        assertEquals("First", title(Uri.withAppendedPath(images, "42")));
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals("vnd.android.cursor.dir/com.dorvatix.englishmanga.manga/images", resolver.getType(images));
        assertEquals("vnd.android.cursor.item/com.dorvatix.englishmanga.manga/images",
                resolver.getType(Uri.withAppendedPath(images, "3")));
        Uri unknown = Uri.parse("content://com.dorvatix.englishmanga.manga/bookmark");
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        // An item URI is accepted by getType but rejected for insert.
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Uri.withAppendedPath(images, "3"), image("1", "x")));
    }

    @Test
    public void aVersionTwoDatabaseIsUpgraded() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The database folder is made first so the file can be created in it.
        context.getDatabasePath("mangamania.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("mangamania.db"), null);
        // Only images and download tables exist in this version 2 schema; no bookmark table is
        // created.
        old.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT UNIQUE NOT NULL, imgTitle TEXT NOT NULL, mangaId TEXT NOT NULL, imgThumbnail TEXT NOT NULL)");
        old.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, bookid TEXT NOT NULL, chapterid TEXT NOT NULL, cover TEXT NOT NULL, bookname TEXT NOT NULL, image TEXT NOT NULL, chapterNumber TEXT NOT NULL)");
        old.execSQL("INSERT INTO download (bookid, chapterid, cover, bookname, image, chapterNumber) VALUES ('b1', 'c1', 'x', 'Old Manga', 'p.png', '1')");
        // Version 2 makes the helper run its upgrade on the next open, which must keep the
        // download row and allow bookmarks with a language.
        old.setVersion(2);
        old.close();

        assertEquals("c1", new MangaProvider().getdownloadchapters(context, "b1", "en").get(0).getString("chapterid"));
        // The activity is built but not created, and serves only as the context insertbookmark
        // takes.
        PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).get();
        new MangaProvider().insertbookmark("b1", "c1", "2026-01-01 10:00:00", "cover", "Old Manga", activity, "en", "2");
        assertEquals("c1", new MangaProvider().getbookmarksingle(context, "b1", "en"));
    }

    @Test
    public void aBookmarkIsSavedForItsLanguageOnly() {
        PagesActivity activity = Robolectric.buildActivity(PagesActivity.class).get();
        MangaProvider provider = new MangaProvider();
        provider.insertbookmark("b1", "c1", "2026-01-01 10:00:00", "cover", "Manga", activity, "en", "3");
        provider.insertbookmark("b1", "c7", "2026-01-01 11:00:00", "cover", "Manga", activity, "fr", "0");
        // A later en save for the same book; the lookup returns c2, so it supersedes c1, while the
        // fr save still returns c7.
        provider.insertbookmark("b1", "c2", "2026-01-02 10:00:00", "cover", "Manga", activity, "en", "5");
        assertEquals("c2", provider.getbookmarksingle(activity, "b1", "en"));
        assertEquals("c7", provider.getbookmarksingle(activity, "b1", "fr"));
    }
}

package com.dorvatix.englishmanga.manga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.dorvatix.englishmanga.manga.data.MangaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MangaProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    private final Uri images = MangaContract.ImagesContract.CONTENT_URI;

    private static ContentValues image(String id, String title) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("imgTitle", title);
        values.put("mangaId", "m1");
        values.put("imgThumbnail", "m1/thumb.png");
        return values;
    }

    private String title(Uri uri) {
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex("imgTitle")) : null;
        }
    }

    @Test
    public void imagesAreInsertedQueriedUpdatedAndDeleted() {
        Uri row = resolver.insert(images, image("img-7", "Cover"));
        assertEquals("content://com.dorvatix.englishmanga.manga/images/1", row.toString());

        ContentValues change = new ContentValues();
        change.put("imgTitle", "Back cover");
        assertEquals(1, resolver.update(row, change, null, null));
        assertEquals("Back cover", title(images));

        assertEquals(1, resolver.delete(row, null, null));
        assertEquals(null, title(images));
    }

    @Test
    public void queryByIdMatchesTheImageIdAndDuplicatesAreIgnored() {
        resolver.insert(images, image("42", "First"));
        Uri duplicate = resolver.insert(images, image("42", "Second"));
        assertEquals(-1, Long.parseLong(duplicate.getLastPathSegment()));
        assertEquals("First", title(Uri.withAppendedPath(images, "42")));
    }

    @Test
    public void typesAndUnknownUris() {
        assertEquals("vnd.android.cursor.dir/com.dorvatix.englishmanga.manga/images", resolver.getType(images));
        assertEquals("vnd.android.cursor.item/com.dorvatix.englishmanga.manga/images",
                resolver.getType(Uri.withAppendedPath(images, "3")));
        Uri unknown = Uri.parse("content://com.dorvatix.englishmanga.manga/bookmark");
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(Uri.withAppendedPath(images, "3"), image("1", "x")));
    }
}

/*
 * Serves the images table through the content-provider calls, where a UriMatcher picks the whole
 * table or one row. Direct helper methods read and write the bookmark, download and read_book
 * tables. The URI calls use the helper built in onCreate and leave the database open. Each helper
 * method builds a new MangaDbHelper from its Context argument, stores it in mDbHelper, opens a
 * writable database, runs its SQL and closes that database before returning. Since the helper
 * methods overwrite mDbHelper, later URI calls go through whichever helper was built last. The
 * helper methods filter by language_book, so one bookid in two languages keeps separate rows.
 */
package com.dorvatix.englishmanga.manga.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.dorvatix.englishmanga.manga.activity.PagesActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MangaProvider extends ContentProvider {
    /**
     * URI match codes: IMAGES is the whole images table, IMAGES_WITH_ID is a single row.
     */
    public static final int IMAGES = 100;
    public static final int IMAGES_WITH_ID = 101;
    /**
     * URIs that match neither pattern yield NO_MATCH. Every switch sends that to its default
     * branch, which throws UnsupportedOperationException.
     */
    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private MangaDbHelper mDbHelper;

    static {

        // content://com.dorvatix.englishmanga.manga/images is a directory
        sUriMatcher.addURI("com.dorvatix.englishmanga.manga", "images", IMAGES);
        // The # wildcard accepts only a numeric segment. So .../images/42 maps to IMAGES_WITH_ID,
        // while .../images/abc matches nothing and later throws.
        sUriMatcher.addURI("com.dorvatix.englishmanga.manga", "images" + "/#", IMAGES_WITH_ID);
    }

    @Override
    public boolean onCreate() {
        // Returning true reports a successful load. SQLiteOpenHelper opens or creates the database
        // file only on the first getReadableDatabase or getWritableDatabase call.
        mDbHelper = new MangaDbHelper(getContext());
        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor retCursor;
        switch (sUriMatcher.match(uri)) {
            case IMAGES:
                retCursor = db.query(
                        "images", projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case IMAGES_WITH_ID:
                // For .../images/42 the last segment is "42". It is compared with the text column
                // id, not the _id primary key.
                String imageID = uri.getLastPathSegment();
                String[] selectionArguments = new String[]{imageID};

                retCursor = mDbHelper.getReadableDatabase().query("images", projection,
                        "id = ? ", selectionArguments, null,
                        null, sortOrder);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
        // Registers the cursor on the requested URI. A notifyChange on that URI from insert,
        // delete or update then tells the cursor's observers that the data changed.
        retCursor.setNotificationUri(getContext().getContentResolver(), uri);
        return retCursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        switch (sUriMatcher.match(uri)) {
            case IMAGES:
                // A directory MIME type for the whole table and an item type for a single row,
                // both under the images subtype.
                return "vnd.android.cursor.dir" + "/" + "com.dorvatix.englishmanga.manga" + "/" + "images";
            case IMAGES_WITH_ID:
                return "vnd.android.cursor.item" + "/" + "com.dorvatix.englishmanga.manga" + "/" + "images";
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int match = sUriMatcher.match(uri);
        Uri returnUri;//return the uri of the row inserted

        switch (match) {
            case IMAGES:
                // Only the table URI is accepted for insert. An id URI falls to the default branch
                // and throws.
                long id = db.insert("images", null, values);
                // db.insert returns -1 on failure or on an ignored duplicate: no row, no URI.
                if (id == -1) {
                    return null;
                }
                // Built from the contract's CONTENT_URI plus the new row id, not from the incoming
                // uri.
                returnUri = ContentUris.withAppendedId(MangaContract.ImagesContract.CONTENT_URI, id);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);

        }
        // Observers of the incoming URI are notified only after a row was really written, because
        // the failure path has already returned.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;

    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String s, @Nullable String[] strings) {
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        int rowsDeleted;//the number of rows deleted.
        switch (sUriMatcher.match(uri)) {
            case IMAGES:
                rowsDeleted = db.delete("images", s, strings);
                break;
            case IMAGES_WITH_ID:
                // For .../images/42 the segments are ["images", "42"], so get(1) gives "42". Here
                // it matches _id, whereas query matches the id column.
                String id = uri.getPathSegments().get(1);
                rowsDeleted = db.delete("images", "_id=?", new String[]{id});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Notifies even when rowsDeleted is 0.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String s, @Nullable String[] strings) {
        int updatedRows;
        final SQLiteDatabase db = mDbHelper.getWritableDatabase();
        switch (sUriMatcher.match(uri)) {
            case IMAGES:
                updatedRows = db.update("images", values, s, strings);
                break;
            case IMAGES_WITH_ID:
                String id = uri.getPathSegments().get(1);
                updatedRows = mDbHelper.getWritableDatabase().update("images", values, "_id=?", new String[]{id});
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // A notification is sent only when at least one row changed.
        if (updatedRows != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return updatedRows;
    }

    /**
     * Upserts the bookmark for one book in one language. It updates the existing row for bookid
     * plus language_book, or inserts a new one. The result is the number of updated rows on the
     * update path, the new row id or −1 on the insert path, and 0 when cover or bookname is null,
     * in which case nothing is written.
     */
    public long insertbookmark(String bookId, String chapterId, String lastreadon, String cover, String bookname, PagesActivity mActivity, String languageBook, String pageid) {
        long bookmarkid = 0;

        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Only tests whether such a bookmark exists. No column of the found row is read.
        Cursor bookmarkChapters = db.rawQuery("SELECT * FROM bookmark WHERE  bookid= ? and language_book = ?", new String[]{String.valueOf(bookId), String.valueOf(languageBook)});
        if (cover != null && bookname != null) {
            if (bookmarkChapters.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put("chapterid", chapterId);
                values.put("lastreadon", lastreadon);
                values.put("cover", cover);
                values.put("bookname", bookname);
                values.put("pageid", pageid);
                values.put("language_book", languageBook);
                // Rewrites every row with this bookid and language, if duplicates exist. The
                // bookid column itself stays as it was.
                bookmarkid = db.update("bookmark", values, "bookid=? and language_book = ?", new String[]{String.valueOf(bookId), String.valueOf(languageBook)});
                Log.d("opis", "update: " + bookmarkid);
            } else {
                ContentValues values = new ContentValues();
                values.put("bookid", bookId);
                values.put("chapterid", chapterId);
                values.put("lastreadon", lastreadon);
                values.put("cover", cover);
                values.put("bookname", bookname);
                values.put("pageid", pageid);
                values.put("language_book", languageBook);
                bookmarkid = db.insert("bookmark", null, values);
                Log.d("opis", "insert: " + bookmarkid);
            }
        }
        bookmarkChapters.close();
        db.close();
        return bookmarkid;
    }

    /**
     * Lists each downloaded book once for the given language as JSON with bookid, bookname and
     * cover. Returns an empty list when there are none.
     */
    public ArrayList<JSONObject> getdownloads(Context mActivity, String languageBook) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // GROUP BY bookid collapses all chapters and pages of a book into one row. Which
        // underlying row supplies bookname and cover is left to SQLite.
        Cursor downloadedChapters = db.rawQuery("SELECT * FROM download Where  language_book =? GROUP BY bookid", new String[]{String.valueOf(languageBook)});
        if (downloadedChapters.moveToFirst()) {
            ArrayList<JSONObject> downloadedList = new ArrayList<>();
            do {

                String bookid = (downloadedChapters.getString(downloadedChapters.getColumnIndex("bookid")));
                String bookname = (downloadedChapters.getString(downloadedChapters.getColumnIndex("bookname")));
                // The cover is read as a blob, and that byte array is put into the JSON object as
                // it stands.
                byte[] cover = (downloadedChapters.getBlob(downloadedChapters.getColumnIndex("cover")));
                JSONObject temp = new JSONObject();
                try {
                    temp.put("bookid", bookid);
                    temp.put("bookname", bookname);
                    temp.put("cover", cover);
                    // A JSONException drops only the current row, and the loop goes on to the next
                    // one.
                    downloadedList.add(temp);
                } catch (JSONException error) {
                    error.printStackTrace();
                }

            } while (downloadedChapters.moveToNext());
            downloadedChapters.close();
            db.close();
            return downloadedList;
        } else {
            downloadedChapters.close();
            db.close();
            return new ArrayList<>();
        }
    }

    /**
     * Records that a chapter was read, once per bookid, chapterid and language. It returns the new
     * row id, or −1 if the insert fails. It returns 0 when the triple is already stored, so
     * repeated calls add no duplicates.
     */
    public long addreadchid(String bookmanga, String chapterid, PagesActivity mActivity, String languageBook) {
        long bookid = 0;
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor readbook = db.rawQuery("SELECT * FROM  read_book WHERE  bookid= ? and chapterid = ? and language_book=?", new String[]{String.valueOf(bookmanga), String.valueOf(chapterid), String.valueOf(languageBook)});
        if (!readbook.moveToFirst()) {
            ContentValues values = new ContentValues();
            values.put("bookid", bookmanga);
            values.put("chapterid", chapterid);
            values.put("language_book", languageBook);
            bookid = db.insert("read_book", null, values);
            Log.d("opis", "insert: " + bookid);
        }
        readbook.close();
        db.close();
        return bookid;
    }

    /**
     * Returns the ids of every chapter recorded as read for one book in one language, in cursor
     * order. The list is empty when none are recorded.
     */
    public ArrayList<String> getreadchid(Context mActivity, String bookmanga, String languageBook) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor readbook = db.rawQuery("SELECT * FROM  read_book WHERE  bookid =? and language_book=?", new String[]{String.valueOf(bookmanga), String.valueOf(languageBook)});
        if (readbook.moveToFirst()) {
            ArrayList<String> downloadedList = new ArrayList<>();
            do {

                String chapterid = readbook.getString(readbook.getColumnIndex("chapterid"));
                downloadedList.add(chapterid);

            } while (readbook.moveToNext());
            readbook.close();
            db.close();
            return downloadedList;
        } else {
            readbook.close();
            db.close();
            return new ArrayList<>();
        }
    }

    /**
     * Lists one JSON entry per downloaded chapter of a book in one language, holding chapterid,
     * bookname, chapterNumber and bookid. Returns an empty list when nothing is stored.
     */
    public ArrayList<JSONObject> getdownloadchapters(Context mActivity, String bookid, String languageBook) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // GROUP BY chapterid folds the many page rows of a chapter into one row, so each chapter
        // appears once.
        Cursor downloadedChapters = db.rawQuery("SELECT * FROM download Where bookid =? and language_book=? GROUP BY chapterid", new String[]{String.valueOf(bookid), String.valueOf(languageBook)});
        if (downloadedChapters.moveToFirst()) {
            ArrayList<JSONObject> downloadedList = new ArrayList<>();
            do {

                String bookid1 = (downloadedChapters.getString(downloadedChapters.getColumnIndex("bookid")));
                String bookname = (downloadedChapters.getString(downloadedChapters.getColumnIndex("bookname")));
                String chapterid = (downloadedChapters.getString(downloadedChapters.getColumnIndex("chapterid")));
                String chapternumber = (downloadedChapters.getString(downloadedChapters.getColumnIndex("chapterNumber")));
                JSONObject temp = new JSONObject();
                try {
                    temp.put("chapterid", chapterid);
                    temp.put("bookname", bookname);
                    temp.put("chapterNumber", chapternumber);
                    temp.put("bookid", bookid1);
                    downloadedList.add(temp);
                } catch (JSONException error) {
                    error.printStackTrace();
                }

            } while (downloadedChapters.moveToNext());
            downloadedChapters.close();
            db.close();
            return downloadedList;
        } else {
            downloadedChapters.close();
            db.close();
            return new ArrayList<>();
        }
    }

    /**
     * Returns the image value of every download row for one chapter, each wrapped as {"image":
     * ...}. Rows come in _id order, so with AUTOINCREMENT the pages follow the order in which they
     * were stored.
     */
    public ArrayList<JSONObject> getdownloadpages(Context mActivity, String bookid, String chapterid, String languageBook) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor downloadchapters = db.rawQuery("SELECT * FROM download Where bookid =? AND  chapterid=? AND language_book=? ORDER BY _id", new String[]{String.valueOf(bookid), String.valueOf(chapterid), String.valueOf(languageBook)});
        // Counting first lets an empty result skip straight to the log-and-empty-list branch. Both
        // no-result paths still close the cursor and the database.
        if (downloadchapters != null && downloadchapters.getCount() > 0) {
            if (downloadchapters.moveToFirst()) {
                ArrayList<JSONObject> downloadedList = new ArrayList<>();
                do {
                    try {
                        String image = (downloadchapters.getString(downloadchapters.getColumnIndex("image")));
                        JSONObject temp = new JSONObject();
                        temp.put("image", image);
                        downloadedList.add(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (downloadchapters.moveToNext());
                downloadchapters.close();
                db.close();
                return downloadedList;
            }
            Log.d("noresult", "getdownloadpages: SELECT * FROM download Where bookid ='" + bookid + "' AND  chapterid='" + chapterid + "' ORDER BY _id");
            downloadchapters.close();
            db.close();
            return new ArrayList<>();
        } else {
            Log.d("noresult", "getdownloadpages: SELECT * FROM download Where bookid ='" + bookid + "' AND  chapterid='" + chapterid + "' ORDER BY _id");
            if (downloadchapters != null)
                downloadchapters.close();
            db.close();
            return new ArrayList<>();
        }
    }

    /**
     * Returns every bookmark for one language as JSON with chapterid, bookid, bookname, cover and
     * pageid. The list is empty when none exist.
     */
    public ArrayList<JSONObject> getbookmark(Context mActivity, String languageBook) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor bookmarkresutl = db.rawQuery("SELECT * FROM bookmark where language_book=?", new String[]{String.valueOf(languageBook)});
        if (bookmarkresutl.moveToFirst()) {

            ArrayList<JSONObject> bookmarkchapters = new ArrayList<>();
            do {

                String chapterid = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("chapterid"));
                String bookid = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("bookid"));
                String bookname = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("bookname"));
                String cover = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("cover"));
                String pageid = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("pageid"));
                JSONObject temp = new JSONObject();
                try {
                    temp.put("chapterid", chapterid);
                    temp.put("bookid", bookid);
                    temp.put("bookname", bookname);
                    temp.put("cover", cover);
                    temp.put("pageid", pageid);
                    bookmarkchapters.add(temp);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } while (bookmarkresutl.moveToNext());

            bookmarkresutl.close();

            db.close();
            return bookmarkchapters;
        } else {

            bookmarkresutl.close();

            db.close();
            return new ArrayList<>();
        }
    }


    /**
     * Reads only the first bookmark row matching the language and bookid. With no match it returns
     * an empty JSONObject rather than null.
     */
    public JSONObject getbookmarkbybook(Context mActivity, String languageBook, String bookid) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor bookmarkresutl = db.rawQuery("SELECT * FROM bookmark where language_book=? and bookid =?", new String[]{String.valueOf(languageBook), String.valueOf(bookid)});
        if (bookmarkresutl.moveToFirst()) {

            JSONObject temp = new JSONObject();
            String chapterid = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("chapterid"));
            String bookid1 = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("bookid"));
            String bookname = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("bookname"));
            String cover = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("cover"));
            String pageid = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("pageid"));
            try {
                temp.put("chapterid", chapterid);
                temp.put("bookid", bookid1);
                temp.put("bookname", bookname);
                temp.put("cover", cover);
                temp.put("pageid", pageid);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            bookmarkresutl.close();

            db.close();
            return temp;
        } else {

            bookmarkresutl.close();

            db.close();
            return new JSONObject();
        }
    }

    /**
     * Returns the bookmarked chapterid for one book and language from the first matching row, or
     * an empty string when there is none.
     */
    public String getbookmarksingle(Context mActivity, String bookid, String languageBook) {
        mDbHelper = new MangaDbHelper(mActivity);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        Cursor bookmarkresutl = db.rawQuery("SELECT * FROM bookmark WHERE  bookid= ? AND language_book=?", new String[]{String.valueOf(bookid), String.valueOf(languageBook)});
        if (bookmarkresutl.moveToFirst()) {

            String chapterid = bookmarkresutl.getString(bookmarkresutl.getColumnIndex("chapterid"));
            bookmarkresutl.close();
            db.close();
            return chapterid;
        } else {
            bookmarkresutl.close();
            db.close();
            return "";
        }
    }

    /**
     * Removes all download rows of one chapter in one language, so its pages are no longer listed.
     * The deleted count is not returned.
     */
    public void deletepages(Context root, String bookid, String chapterid, String languageBook) {
        mDbHelper = new MangaDbHelper(root);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("download", "bookid" +
                " = ? AND " + "chapterid" + " = ? AND " + "language_book" + " =?", new String[]{bookid, chapterid, languageBook});
        db.close();
    }

    public void deleteall(Context root) {
        mDbHelper = new MangaDbHelper(root);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // A where clause of "1" matches every row, across all books and languages, and makes
        // delete report how many rows it removed. That count is discarded here.
        db.delete("download", "1", null);
        db.close();
    }
}

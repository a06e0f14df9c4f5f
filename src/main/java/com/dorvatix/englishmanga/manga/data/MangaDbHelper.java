package com.dorvatix.englishmanga.manga.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MangaDbHelper extends SQLiteOpenHelper {

    static final String DATABASE_NAME = "mangamania.db";

    /**
     * Both onUpgrade branches test newVersion == 4, the version that brought pageid and
     * language_book.
     */
    private static final int DATABASE_VERSION = 4;

    public MangaDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Fresh installs get pageid and language_book in bookmark directly, matching the table
        // built by the second upgrade branch.
        final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS bookmark (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                // the ID of the bookmarked manga
                "bookid TEXT NOT NULL," +
                // the id of the chapter
                "chapterid TEXT NOT NULL," +
                // the pageid of last read
                "pageid TEXT NOT NULL," +
                // the cover of the manga
                "cover TEXT NOT NULL," +


                "bookname TEXT NOT NULL," +
                // language of the book, English by default
                "language_book TEXT NOT NULL DEFAULT 'en'," +
                // time the book was last read
                "lastreadon datetime NOT NULL,"

                +

                " UNIQUE (_id) ON CONFLICT IGNORE" + " );";

        // Because id is UNIQUE with ON CONFLICT IGNORE, inserting an id that already exists is
        // silently skipped. SQLiteDatabase.insert then returns -1.
        final String SQL_CREATE_TABLE_IMAGES = "CREATE TABLE IF NOT EXISTS images (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                // the ID of the image
                "id TEXT UNIQUE NOT NULL," +
                // the title of the image
                "imgTitle TEXT NOT NULL," +
                // the manga the image belongs to
                "mangaId TEXT NOT NULL," +
                // the thumbnail of the image
                "imgThumbnail TEXT NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en'," +


                " UNIQUE (id) ON CONFLICT IGNORE" + " );";

        // One row per page image. A chapter is the set of rows that share bookid and chapterid.
        final String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS download (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "bookid TEXT NOT NULL," +
                // the id of the chapter
                "chapterid TEXT NOT NULL," +
                // the cover of the manga
                "cover TEXT NOT NULL," +


                "bookname TEXT NOT NULL," +
                "image TEXT NOT NULL," +
                "chapterNumber TEXT NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en'," +

                " UNIQUE (_id) ON CONFLICT IGNORE" + " );";


        // Records which chapters have been read, keyed by bookid, chapterid and language_book.
        final String SQL_CREATE_TABLE_READ_BOOK = "CREATE TABLE IF NOT EXISTS read_book (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                "bookid TEXT NOT NULL," +
                // the id of the chapter
                "chapterid TEXT NOT NULL," +
                "language_book TEXT NOT NULL DEFAULT 'en'," +
                " UNIQUE (_id) ON CONFLICT IGNORE" + " );";

        sqLiteDatabase.execSQL(SQL_CREATE_TABLE);

        sqLiteDatabase.execSQL(SQL_CREATE_TABLE_IMAGES);
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
        sqLiteDatabase.execSQL(SQL_CREATE_TABLE_READ_BOOK);

    }


    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        try {
            // For versions 1 and 2, missing tables are created without language_book, and then the
            // column is added to all four tables.
            if (newVersion == 4 && (oldVersion == 2 || oldVersion == 1)) {
                final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS bookmark (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                        // the ID of the bookmarked manga
                        "bookid TEXT NOT NULL," +
                        // the id of the chapter
                        "chapterid TEXT NOT NULL," +
                        // the cover of the manga
                        "cover TEXT NOT NULL," +
                        // the name of the manga
                        "bookname TEXT NOT NULL," +
                        // time the book was last read
                        "lastreadon datetime NOT NULL,"

                        +

                        " UNIQUE (_id) ON CONFLICT IGNORE" + " );";


                final String SQL_CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS download (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                        "bookid TEXT NOT NULL," +
                        // the id of the chapter
                        "chapterid TEXT NOT NULL," +
                        // the cover of the manga
                        "cover TEXT NOT NULL," +
                        // the name of the manga
                        "bookname TEXT NOT NULL," +
                        "image TEXT NOT NULL," +
                        "chapterNumber TEXT NOT NULL," +

                        " UNIQUE (_id) ON CONFLICT IGNORE" + " );";


                final String SQL_CREATE_TABLE_READ_BOOK = "CREATE TABLE IF NOT EXISTS read_book (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                        "bookid TEXT NOT NULL," +
                        // the id of the chapter
                        "chapterid TEXT NOT NULL," +

                        " UNIQUE (_id) ON CONFLICT IGNORE" + " );";

                sqLiteDatabase.execSQL(SQL_CREATE_TABLE);

                sqLiteDatabase.execSQL(SQL_CREATE_TABLE_DOWNLOAD);
                sqLiteDatabase.execSQL(SQL_CREATE_TABLE_READ_BOOK);
                // ALTER TABLE fails if the column already exists. The catch below swallows that
                // failure and skips the remaining statements.
                sqLiteDatabase.execSQL("ALTER TABLE images ADD COLUMN language_book TEXT DEFAULT 'en'");
                sqLiteDatabase.execSQL("ALTER TABLE download ADD COLUMN language_book TEXT DEFAULT 'en'");
                sqLiteDatabase.execSQL("ALTER TABLE bookmark ADD COLUMN language_book TEXT DEFAULT 'en'");
                sqLiteDatabase.execSQL("ALTER TABLE read_book ADD COLUMN language_book TEXT DEFAULT 'en'");

            }
            // Runs after the branch above for versions 1 and 2 as well, so bookmark is always
            // rebuilt when moving to 4.
            if (newVersion == 4 && (oldVersion == 3 || oldVersion == 2 || oldVersion == 1)) {
                // Dropping the table discards every stored bookmark. The table is recreated empty
                // with pageid and language_book.
                sqLiteDatabase.execSQL("DROP TABLE bookmark;");
                final String SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS bookmark (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +

                        // the ID of the bookmarked manga
                        "bookid TEXT NOT NULL," +
                        // the id of the chapter
                        "chapterid TEXT NOT NULL," +
                        // the pageid of last read
                        "pageid TEXT NOT NULL," +
                        // the cover of the manga
                        "cover TEXT NOT NULL," +

                        // the name of the manga
                        "bookname TEXT NOT NULL," +
                        // language of the book, English by default
                        "language_book TEXT NOT NULL DEFAULT 'en'," +
                        // time the book was last read
                        "lastreadon datetime NOT NULL,"

                        +

                        " UNIQUE (_id) ON CONFLICT IGNORE" + " );";

                sqLiteDatabase.execSQL(SQL_CREATE_TABLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

/*
 * Names the read-history table and its columns, and builds the SQL that creates and drops it. The
 * column order in SQL_CREATE_ENTRIES fixes the positions DbHelper reads by index: _ID at 0,
 * articleid at 1, through content at 11. Reordering or inserting columns here breaks
 * getReadHistory.
 */
package com.quanonia.baomoingaynay.sqlite;

import android.provider.BaseColumns;

public final class ArticleReaderContract {

    /* Inner class that defines the table contents */
    public static abstract class ArticleEntry implements BaseColumns {
        public static final String TABLE_NAME = "entry";
        public static final String COLUMN_NAME_ID = "articleid";
        public static final String COLUMN_NAME_SOURCE = "source";
        public static final String COLUMN_NAME_THUMB = "thumb";
        public static final String COLUMN_NAME_TITLE = "title";
        public static final String COLUMN_NAME_SUMMARY = "summary";
        public static final String COLUMN_NAME_SITE = "site";
        public static final String COLUMN_NAME_SUBSITE = "sub_site";
        public static final String COLUMN_NAME_PUBLISHEDDATE = "publishedDate";
        public static final String COLUMN_NAME_VIEWCOUNT = "viewCount";
        public static final String COLUMN_NAME_NEXTPAGE = "nextpage";
        public static final String COLUMN_NAME_CONTENT ="content";
    }

    /**
     * The leading space keeps the column name and its type apart when they are concatenated.
     */
    private static final String TEXT_TYPE = " TEXT";
    private static final String COMMA_SEP = ",";
    /**
     * IF NOT EXISTS leaves an existing table untouched, so a column added here has no effect on an
     * installed database until the table is dropped and recreated. _ID declared as INTEGER PRIMARY
     * KEY aliases the rowid, so new rows get increasing ids.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE IF NOT EXISTS " + ArticleEntry.TABLE_NAME + " (" +
                    ArticleEntry._ID + " INTEGER PRIMARY KEY," +
                    ArticleEntry.COLUMN_NAME_ID + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_SOURCE + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_THUMB + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_SUMMARY + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_SITE + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_SUBSITE + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_PUBLISHEDDATE + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_VIEWCOUNT + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_NEXTPAGE + TEXT_TYPE + COMMA_SEP +
                    ArticleEntry.COLUMN_NAME_CONTENT + TEXT_TYPE +
            " )";

    public static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + ArticleEntry.TABLE_NAME;
}

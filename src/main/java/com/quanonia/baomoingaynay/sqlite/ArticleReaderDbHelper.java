/*
 * Opens ArticleReader.db at version 1 through SQLiteOpenHelper. The helper runs onCreate once,
 * when the file is first made, and runs onUpgrade when DATABASE_VERSION is higher than the stored
 * version.
 */
package com.quanonia.baomoingaynay.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the read-history database and creates its table.
 */
public class ArticleReaderDbHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing installs drop the table and recreate it in onUpgrade, so
     * all stored rows are lost.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ArticleReader.db";

    public ArticleReaderDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(ArticleReaderContract.SQL_CREATE_ENTRIES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(ArticleReaderContract.SQL_DELETE_ENTRIES);
        onCreate(db);
    }
}

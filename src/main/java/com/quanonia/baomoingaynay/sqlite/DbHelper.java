/*
 * Stores and reads the article read history through an ArticleReaderDbHelper, exposed as a static
 * shared instance. getInstance returns null until setInstance has been called. saveReadHistory
 * first calls getCount to skip articles already saved under the same id, then inserts a row, and
 * getReadHistory returns all rows newest first. Each method opens a database from the helper and
 * closes it before returning, so no connection is held between calls.
 */
package com.quanonia.baomoingaynay.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.quanonia.baomoingaynay.model.Article;

import java.util.ArrayList;

public class DbHelper {

    public static DbHelper dbHelper;
    ArticleReaderDbHelper articleReaderDbHelper;

    public DbHelper(ArticleReaderDbHelper articleHelper) {
        this.articleReaderDbHelper = articleHelper;
    }

    public static void setInstance(DbHelper newDbHelper) {
        dbHelper = newDbHelper;
    }
    public static DbHelper getInstance() {
        return dbHelper;
    }

    /**
     * Rows come back in descending _id order, so the most recently inserted article is first. An
     * empty table gives an empty list, and query errors propagate to the caller as declared.
     */
    public ArrayList<Article> getReadHistory() throws Exception {

        ArrayList<Article> arrArticle =  new ArrayList<Article>();
        String sql = "select * from " + ArticleReaderContract.ArticleEntry.TABLE_NAME + " order by _id desc";
        SQLiteDatabase dbReadable = articleReaderDbHelper.getReadableDatabase();
        Cursor c = dbReadable.rawQuery(sql, null);
        try {
            while (c.moveToNext()) {
                Article arc = new Article();
                // Columns are read by position and must match the order in SQL_CREATE_ENTRIES.
                // Index 0 is _id and is skipped. Only thumb is restored, so thumb2 to thumb4 stay
                // null.
                arc.id = c.getString(1);
                arc.source = c.getString(2);
                arc.thumb = c.getString(3);
                arc.title = c.getString(4);
                arc.summary = c.getString(5);
                arc.site = c.getString(6);
                arc.sub_site = c.getString(7);
                arc.publishedDate = c.getString(8);
                arc.viewCount = c.getString(9);
                arc.nextpage = c.getString(10);
                arc.content = c.getString(11);
                arrArticle.add(arc);
            }
        } finally {
            c.close();
            dbReadable.close();
        }


        return arrArticle;
    }


    /**
     * Returns 0 when the article id already exists or when anything throws, -1 if SQLite rejects
     * the insert, and otherwise the new row id.
     */
    public long saveReadHistory(Article article) {

        long newRowId  = 0;
        try {
            // Example: saving the same article id twice inserts one row, because the second call
            // sees a count of 1 and returns 0. A null id makes the bound query in getCount throw,
            // which ends in the catch and returns 0.
            if (getCount(article.id) > 0) {
                newRowId = 0;
            } else {
                SQLiteDatabase dbWriteable = articleReaderDbHelper.getWritableDatabase();
                // Create a new map of values, where column names are the keys
                ContentValues values = new ContentValues();
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_ID, article.id);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_SOURCE, article.source);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_THUMB, article.thumb);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_TITLE, article.title);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_SUMMARY, article.summary);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_SITE, article.site);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_SUBSITE, article.sub_site);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_PUBLISHEDDATE, article.publishedDate);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_VIEWCOUNT, article.viewCount);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_NEXTPAGE, article.nextpage);
                values.put(ArticleReaderContract.ArticleEntry.COLUMN_NAME_CONTENT, article.content);


                try {
                    // Insert the new row, returning the primary key value of the new row
                    newRowId = dbWriteable.insert(
                            ArticleReaderContract.ArticleEntry.TABLE_NAME,
                            "null",
                            values);
                } finally {
                    dbWriteable.close();
                }
            }
        } catch (Exception e) {

        }
        return newRowId;
    }

    /**
     * Counts rows whose articleid equals arcId using a bound parameter, and returns 0 when no row
     * matches.
     */
    public int getCount(String arcId) {
        String sql = "select count(*) from " + ArticleReaderContract.ArticleEntry.TABLE_NAME + " where " + ArticleReaderContract.ArticleEntry.COLUMN_NAME_ID + " = ?";
        SQLiteDatabase dbReadable = articleReaderDbHelper.getReadableDatabase();
        Cursor c = dbReadable.rawQuery(sql, new String [] {arcId});
        int count = 0;
        try {

            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        } finally {
            c.close();
            dbReadable.close();
        }
        return count;
    }
}

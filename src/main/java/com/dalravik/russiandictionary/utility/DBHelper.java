package com.dalravik.russiandictionary.utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * The dictionary database. It is made on first use from assets/dictionary.sql, which holds the
 * table hdd and its words.
 */
public class DBHelper extends SQLiteOpenHelper {
    private Context context;

    public DBHelper(Context context) {
        // onCreate runs only when dictionary.db does not exist yet. The name and version are
        // fixed.
        super(context, "dictionary.db", null, 1);
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper runs onCreate inside a transaction. A failing statement or a missing
        // asset therefore leaves no half-built database.
        try (InputStream in = context.getAssets().open("dictionary.sql")) {
            // Statements end with ";" at the end of a line.
            Scanner statements = new Scanner(in, "UTF-8").useDelimiter(";\n");
            while (statements.hasNext()) {
                db.execSQL(statements.next());
            }
        } catch (IOException e) {
            throw new IllegalStateException("dictionary.sql is missing", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Runs the query and returns its rows; an empty o reads as "" and an empty fav as "0".
     */
    public ArrayList<DBTableWord> selectActivity(String sql) {
        ArrayList<DBTableWord> words = new ArrayList<>();
        // The SQL runs exactly as given, with no bound arguments. The cursor is closed even when a
        // row fails.
        try (Cursor c = getReadableDatabase().rawQuery(sql, null)) {
            while (c.moveToNext()) {
                DBTableWord word = new DBTableWord();
                // The query must return all six columns, such as "SELECT *". Otherwise
                // getColumnIndexOrThrow throws IllegalArgumentException.
                word.id = c.getInt(c.getColumnIndexOrThrow("id"));
                word.e = c.getString(c.getColumnIndexOrThrow("e"));
                word.m = c.getString(c.getColumnIndexOrThrow("m"));
                word.r = c.getString(c.getColumnIndexOrThrow("r"));
                String o = c.getString(c.getColumnIndexOrThrow("o"));
                word.o = o == null ? "" : o;
                String fav = c.getString(c.getColumnIndexOrThrow("fav"));
                word.fav = fav == null || fav.isEmpty() ? "0" : fav;
                words.add(word);
            }
        }
        return words;
    }

    public int update(String table, ContentValues values, String where) {
        // There are no where arguments, so values must already be inside the clause. A null where
        // updates every row. The result is the number of rows changed.
        return getWritableDatabase().update(table, values, where, null);
    }

    public int getMaxId() {
        try (Cursor c = getReadableDatabase().rawQuery("SELECT max(id) FROM hdd", null)) {
            // An aggregate always yields one row, so moveToFirst succeeds even on an empty table.
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}

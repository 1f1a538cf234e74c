/*
 * Reads category rows from an SQLite file: each subclass names its file, and readAll turns every
 * row into the caller's object through a two-argument constructor reference.
 */
package com.zalrovia.prime.BancoSql;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

/**
 * A category database: one table, categorias, with the columns category_id and category_name.
 * The full program's download fills it; this code only reads it.
 */
public abstract class CategoryOpenHelper extends SQLiteOpenHelper {

    protected CategoryOpenHelper(Context context, String name) {
        // The application context is kept because subclasses hold the helper in a static singleton
        // that outlives any one activity.
        super(context.getApplicationContext(), name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No key or constraint, so duplicate ids are stored and read back as separate rows.
        db.execSQL("CREATE TABLE categorias (category_id TEXT, category_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Every row, in row order, made into a category object from its id and name. */
    public <T> List<T> readAll(BiFunction<String, String, T> make) {
        List<T> out = new ArrayList<>();
        // ORDER BY rowid gives insertion order; try-with-resources closes the cursor even if make
        // throws, and an empty table yields an empty list.
        try (Cursor c = getReadableDatabase().rawQuery(
                "SELECT category_id, category_name FROM categorias ORDER BY rowid", null)) {
            while (c.moveToNext()) out.add(make.apply(c.getString(0), c.getString(1)));
        }
        return out;
    }
}

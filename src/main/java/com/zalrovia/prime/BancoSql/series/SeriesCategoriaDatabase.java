/*
 * Keeps one process-wide helper for the series-category file and hands out DAOs bound to that same
 * instance.
 */
package com.zalrovia.prime.BancoSql.series;

import android.content.Context;

import com.zalrovia.prime.BancoSql.CategoryOpenHelper;

/**
 * The series categories, in series_categorias.db.
 */
public class SeriesCategoriaDatabase extends CategoryOpenHelper {

    private static SeriesCategoriaDatabase instance;

    private SeriesCategoriaDatabase(Context context) {
        super(context, "series_categorias.db");
    }

    public static synchronized SeriesCategoriaDatabase getInstance(Context context) {
        // Synchronized lazy creation: the first caller's context builds the instance, and later
        // contexts are ignored.
        if (instance == null) instance = new SeriesCategoriaDatabase(context);
        return instance;
    }

    public SeriesCategoryDao seriesCategoryDao() {
        return new SeriesCategoryDao(this);
    }
}

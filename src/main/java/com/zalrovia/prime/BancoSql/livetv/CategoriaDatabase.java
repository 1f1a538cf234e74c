/*
 * Keeps one process-wide helper for the live-category file and hands out DAOs bound to it.
 */
package com.zalrovia.prime.BancoSql.livetv;

import android.content.Context;

import com.zalrovia.prime.BancoSql.CategoryOpenHelper;

/**
 * The live categories, in livetv_categorias.db.
 */
public class CategoriaDatabase extends CategoryOpenHelper {

    private static CategoriaDatabase instance;

    private CategoriaDatabase(Context context) {
        super(context, "livetv_categorias.db");
    }

    public static synchronized CategoriaDatabase getInstance(Context context) {
        // Synchronized lazy creation: the first caller's context builds the instance, and later
        // contexts are ignored.
        if (instance == null) instance = new CategoriaDatabase(context);
        return instance;
    }

    public ItemCatDao itemCatDao() {
        return new ItemCatDao(this);
    }
}

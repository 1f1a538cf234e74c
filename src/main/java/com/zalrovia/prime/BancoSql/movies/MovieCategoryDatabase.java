/*
 * Keeps one process-wide helper for the movie-category file and hands out DAOs bound to it.
 */
package com.zalrovia.prime.BancoSql.movies;

import android.content.Context;

import com.zalrovia.prime.BancoSql.CategoryOpenHelper;

/**
 * The movie categories, in movie_categorias.db.
 */
public class MovieCategoryDatabase extends CategoryOpenHelper {

    private static MovieCategoryDatabase instance;

    private MovieCategoryDatabase(Context context) {
        super(context, "movie_categorias.db");
    }

    public static synchronized MovieCategoryDatabase getInstance(Context context) {
        // Synchronized lazy creation: the first caller's context builds the instance, and later
        // contexts are ignored.
        if (instance == null) instance = new MovieCategoryDatabase(context);
        return instance;
    }

    public MovieCategoryDao movieCategoryDao() {
        return new MovieCategoryDao(this);
    }
}

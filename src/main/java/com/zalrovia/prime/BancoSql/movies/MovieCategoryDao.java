/*
 * Lists all movie categories in stored order; it is created through movieCategoryDao(), since the
 * constructor is package-private.
 */
package com.zalrovia.prime.BancoSql.movies;

import java.util.List;

public class MovieCategoryDao {

    private final MovieCategoryDatabase db;

    MovieCategoryDao(MovieCategoryDatabase db) {
        this.db = db;
    }

    public List<MovieCategory> getTodas() {
        return db.readAll(MovieCategory::new);
    }
}

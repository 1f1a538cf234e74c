/*
 * Lists all series categories in stored order; it is created through seriesCategoryDao(), since
 * the constructor is package-private.
 */
package com.zalrovia.prime.BancoSql.series;

import java.util.List;

public class SeriesCategoryDao {

    private final SeriesCategoriaDatabase db;

    SeriesCategoryDao(SeriesCategoriaDatabase db) {
        this.db = db;
    }

    public List<SeriesCategoria> getTodasCategorias() {
        return db.readAll(SeriesCategoria::new);
    }
}

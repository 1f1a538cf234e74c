/*
 * Lists all live categories in stored order by handing ItemCat's constructor to readAll.
 */
package com.zalrovia.prime.BancoSql.livetv;

import java.util.List;

public class ItemCatDao {

    private final CategoriaDatabase db;

    ItemCatDao(CategoriaDatabase db) {
        this.db = db;
    }

    public List<ItemCat> getTodas() {
        return db.readAll(ItemCat::new);
    }
}

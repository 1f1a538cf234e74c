/*
 * Holds one live-category row as readAll builds it, id first, then name.
 */
package com.zalrovia.prime.BancoSql.livetv;

/**
 * A live category: p is its category_id, q its category_name.
 */
public class ItemCat {
    public String p;
    public String q;

    public ItemCat(String p, String q) {
        this.p = p;
        this.q = q;
    }
}

/*
 * Holds one series-category row, which readAll fills with the id and then the name.
 */
package com.zalrovia.prime.BancoSql.series;

/**
 * A series category: p is its category_id, q its category_name.
 */
public class SeriesCategoria {
    public String p;
    public String q;

    public SeriesCategoria(String p, String q) {
        this.p = p;
        this.q = q;
    }
}

/*
 * Holds one movie-category row, which readAll fills with the id and then the name.
 */
package com.zalrovia.prime.BancoSql.movies;

/**
 * A movie category: p is its category_id, q its category_name.
 */
public class MovieCategory {
    public String p;
    public String q;

    public MovieCategory(String p, String q) {
        this.p = p;
        this.q = q;
    }
}

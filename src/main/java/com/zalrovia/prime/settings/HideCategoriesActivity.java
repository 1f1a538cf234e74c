/*
 * Settings screen that lists live, movie and series categories with one switch each, so the user
 * can mark categories hidden. A single background thread loads the three lists through reflection.
 * The UI thread then builds one section per list and focuses the first focusable view for D-pad
 * use. Each switch change rereads the section's hidden set, updates it and saves it under that
 * section's key, the key CategoryDisplayPrefs.apply later filters by.
 */
package com.zalrovia.prime.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrovia.prime.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HideCategoriesActivity extends Activity {

    /**
     * Padding in raw pixels, not dp; headers get twice this on top and half of it below.
     */
    private static final int PAD = 36;
    private LinearLayout container;
    /**
     * A single thread, so the three loads run one after another off the UI thread.
     */
    private ExecutorService pool = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hide_categories);

        container = findViewById(R.id.container);

        pool.execute(() -> {
            List liveCats = loadLive();
            List movieCats = loadMovies();
            List seriesCats = loadSeries();
            // Views may only be touched on the UI thread, so building waits until all three lists
            // are loaded.
            runOnUiThread(() -> {
                // Clears whatever the inflated container holds before the sections are added.
                container.removeAllViews();
                buildSection("Canais", CategoryDisplayPrefs.H_LIVE, liveCats);
                buildSection("Filmes", CategoryDisplayPrefs.H_MOVIES, movieCats);
                buildSection("Series", CategoryDisplayPrefs.H_SERIES, seriesCats);
                requestInitialFocus();
            });
        });
    }

    private void requestInitialFocus() {
        // Headers are made focusable by styleDpadFocusableView, so focus normally lands on the
        // first section's header.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child != null && child.isFocusable()) {
                // Posted so the request runs after the new views are attached; if a plain
                // requestFocus fails, a downward focus search is tried.
                child.post(() -> {
                    if (!child.requestFocus()) child.requestFocus(View.FOCUS_DOWN);
                });
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Interrupts a load that is still running when the screen closes.
        pool.shutdownNow();
        super.onDestroy();
    }

    /**
     * Finds the live-category database by class name at runtime, gets its instance and DAO, and
     * returns all rows. Any failure, such as a missing class or method, yields an empty list, so
     * the section shows its placeholder.
     */
    @SuppressWarnings("rawtypes")
    private List loadLive() {
        try {
            Class<?> cl = Class.forName("com.zalrovia.prime.BancoSql.livetv.CategoriaDatabase");
            Object inst = cl.getMethod("getInstance", Context.class).invoke(null, this);
            Object dao = inst.getClass().getMethod("itemCatDao").invoke(inst);
            return (List) dao.getClass().getMethod("getTodas").invoke(dao);
        } catch (Throwable t) {
            return new ArrayList();
        }
    }

    /**
     * Same reflective path for movie categories, through a differently named DAO accessor.
     */
    @SuppressWarnings("rawtypes")
    private List loadMovies() {
        try {
            Class<?> cl = Class.forName("com.zalrovia.prime.BancoSql.movies.MovieCategoryDatabase");
            Object inst = cl.getMethod("getInstance", Context.class).invoke(null, this);
            Object dao = inst.getClass().getMethod("movieCategoryDao").invoke(inst);
            return (List) dao.getClass().getMethod("getTodas").invoke(dao);
        } catch (Throwable t) {
            return new ArrayList();
        }
    }

    /**
     * Same again for series, whose DAO query method has its own name.
     */
    @SuppressWarnings("rawtypes")
    private List loadSeries() {
        try {
            Class<?> cl = Class.forName("com.zalrovia.prime.BancoSql.series.SeriesCategoriaDatabase");
            Object inst = cl.getMethod("getInstance", Context.class).invoke(null, this);
            Object dao = inst.getClass().getMethod("seriesCategoryDao").invoke(inst);
            return (List) dao.getClass().getMethod("getTodasCategorias").invoke(dao);
        } catch (Throwable t) {
            return new ArrayList();
        }
    }

    /**
     * Keys that toggle a row's switch: D-pad center and both Enter keys.
     */
    private static boolean isDpadActivateKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private void buildSection(String title, String key, List cats) {
        TextView header = new TextView(this);
        header.setText(title);
        header.setTextColor(Color.parseColor("#ffefefef"));
        header.setTextSize(18);
        header.setPadding(PAD, PAD * 2, PAD, PAD / 2);
        // The header is focusable so the D-pad can stop on it, but it has no key handler.
        CategoryDisplayPrefs.styleDpadFocusableView(header, this);
        container.addView(header);

        // Read once to set the initial switch states; the listener rereads the set on each change.
        Set<String> hidden = CategoryDisplayPrefs.readHidden(this, key);

        // A null or empty list gets a grey placeholder and no rows.
        if (cats == null || cats.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("(sem categorias)");
            empty.setTextColor(Color.GRAY);
            empty.setPadding(PAD, 0, PAD, PAD);
            container.addView(empty);
            return;
        }

        for (Object c : cats) {
            final String id = CategoryDisplayPrefs.catId(c);
            final String name = CategoryDisplayPrefs.catName(c);
            // Falls back to the id when the name is empty; if both are empty the label is blank.
            final String label = (name != null && !name.isEmpty()) ? name : id;

            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setPadding(PAD, PAD / 2, PAD, PAD / 2);
            row.setGravity(android.view.Gravity.CENTER_VERTICAL);
            // The row, not the switch, takes D-pad focus and shows the border.
            CategoryDisplayPrefs.styleDpadFocusableView(row, this);

            TextView tv = new TextView(this);
            tv.setText(label);
            tv.setTextColor(Color.parseColor("#ffcccccc"));
            tv.setFocusable(false);

            // Zero width with weight 1 lets the label fill the leftover width, which pushes the
            // switch to the right edge.
            LinearLayout.LayoutParams lpTV = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
            tv.setLayoutParams(lpTV);

            final Switch sw = new Switch(this);
            // Not focusable, so focus stays on the row, but still clickable, so a touch toggles it
            // directly.
            sw.setFocusable(false);
            sw.setClickable(true);
            // An id-less category always starts unchecked, since it can't be in the hidden set.
            sw.setChecked(!id.isEmpty() && hidden.contains(id));
            sw.setOnCheckedChangeListener((b, checked) -> {
                // Rereading from preferences on every change, instead of using the set read above,
                // keeps changes made through other rows of this section from being lost.
                Set<String> h = CategoryDisplayPrefs.readHidden(this, key);
                // Id-less categories never save: the switch flips on screen but nothing is stored.
                if (id.isEmpty()) return;
                if (checked) h.add(id);
                else h.remove(id);
                CategoryDisplayPrefs.saveHidden(this, key, h);
            });

            row.setOnKeyListener((v, keyCode, event) -> {
                // Only key-down events act, so one press toggles once rather than again on key-up.
                if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
                if (!isDpadActivateKey(keyCode)) return false;
                if (id.isEmpty()) return false;
                // Flipping the switch fires the change listener above, which does the saving.
                sw.setChecked(!sw.isChecked());
                // Returning true consumes the key so its default handling does not also run.
                return true;
            });

            row.addView(tv);
            row.addView(sw);

            container.addView(row);
        }
    }
}

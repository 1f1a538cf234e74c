/*
 * Builds the start screen in code under R.id.container, in this order: a default-player toggle
 * row, two rows that open the category settings screens, a header, and a band of live categories.
 * On every onResume the band is refilled: the live-category file is read on a single worker
 * thread, filtered and ordered through CategoryDisplayPrefs, and the rows are posted back to the
 * UI thread. Panel branding is refreshed once per creation on a separate thread.
 */
package com.zalrovia.prime.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrovia.prime.BancoSql.livetv.CategoriaDatabase;
import com.zalrovia.prime.R;
import com.zalrovia.prime.activity.Login.PanelBrandingRefreshRunnable;
import com.zalrovia.prime.settings.CategoryDisplayPrefs;
import com.zalrovia.prime.settings.DefaultPlayerPrefs;
import com.zalrovia.prime.settings.HideCategoriesActivity;
import com.zalrovia.prime.settings.OrderCategoriesActivity;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The start: the default-player choice, the category settings and the live categories.
 */
public class MainActivity extends Activity {

    /**
     * Padding unit in pixels: rows use half of it vertically, and the header uses twice it on top.
     */
    private static final int PAD = 36;
    private LinearLayout band;
    /**
     * One worker, so successive onResume reloads run one at a time and in order;
     * TestSupport.awaitLoads finds it by the name pool.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout container = findViewById(R.id.container);

        // This runs on its own thread rather than on pool, so awaitLoads does not wait for the
        // panel request.
        new Thread(new PanelBrandingRefreshRunnable(this)).start();

        // Row order matters: MainActivityTest reads the player row at child 0 of container and the
        // band at child 4.
        TextView player = addRow(container, "");
        // The label comes from the saved choice before any click; a click toggles the mode and
        // then relabels, so the text tracks the stored mode.
        DefaultPlayerPrefs.refreshLabel(player);
        // A click listener also answers D-pad OK on the focused row.
        player.setOnClickListener(v -> {
            DefaultPlayerPrefs.toggleMode(this);
            DefaultPlayerPrefs.refreshLabel(player);
        });
        addRow(container, "Ocultar categorias").setOnClickListener(
                v -> startActivity(new Intent(this, HideCategoriesActivity.class)));
        addRow(container, "Ordenar categorias").setOnClickListener(
                v -> startActivity(new Intent(this, OrderCategoriesActivity.class)));

        TextView header = new TextView(this);
        header.setText("Canais");
        header.setTextColor(Color.parseColor("#ffefefef"));
        header.setTextSize(18);
        header.setPadding(PAD, PAD * 2, PAD, PAD / 2);
        container.addView(header);

        band = new LinearLayout(this);
        band.setOrientation(LinearLayout.VERTICAL);
        container.addView(band);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every return, so what the settings screens hid or ordered shows here.
        pool.execute(() -> {
            // applyLive returns the visible categories in the user's order; MainActivityTest shows
            // that a hidden id such as 2 is dropped.
            List<?> cats = CategoryDisplayPrefs.applyLive(this,
                    CategoriaDatabase.getInstance(this).itemCatDao().getTodas());
            runOnUiThread(() -> {
                // Clearing first stops rows from piling up across resumes.
                band.removeAllViews();
                // When nothing is visible, a grey placeholder replaces the rows.
                if (cats.isEmpty()) {
                    TextView empty = new TextView(this);
                    empty.setText("(sem categorias)");
                    empty.setTextColor(Color.GRAY);
                    empty.setPadding(PAD, 0, PAD, PAD);
                    band.addView(empty);
                    return;
                }
                for (Object c : cats) {
                    String id = CategoryDisplayPrefs.catId(c);
                    String name = CategoryDisplayPrefs.catName(c);
                    // A row with an empty name shows its id instead; id is captured per row as the
                    // category_id extra that LiveTvActivity1 reads.
                    addRow(band, name.isEmpty() ? id : name).setOnClickListener(v -> startActivity(
                            new Intent(this, LiveTvActivity1.class).putExtra("category_id", id)));
                }
            });
        });
    }

    @Override
    protected void onDestroy() {
        // shutdownNow interrupts a category load still running when the screen goes away.
        pool.shutdownNow();
        super.onDestroy();
    }

    /** Adds a focusable text row to parent. */
    private TextView addRow(LinearLayout parent, String text) {
        TextView row = new TextView(this);
        row.setText(text);
        row.setTextColor(Color.parseColor("#ffcccccc"));
        row.setPadding(PAD, PAD / 2, PAD, PAD / 2);
        CategoryDisplayPrefs.styleDpadFocusableView(row, this);
        parent.addView(row);
        return row;
    }
}

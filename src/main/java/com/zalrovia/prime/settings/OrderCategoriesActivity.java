/*
 * Lets the user reorder the live-channel, movie and series category lists and saves each order
 * through CategoryDisplayPrefs under its own key. onCreate loads the three lists by reflection on
 * a background thread, then on the UI thread builds one band per list, with one row per category.
 * A row is moved in one of three ways: by its up/down arrows (click or D-pad OK), by dragging it,
 * or by picking it with a double OK or double tap and then pressing up/down. Every move ends in
 * applyRowReorder, which moves the row view and rewrites the saved order from the row tags.
 * tvPickedRow holds the single picked row across all bands, and tvLastDpadCenterMs holds each
 * row's last OK time.
 */
package com.zalrovia.prime.settings;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalrovia.prime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OrderCategoriesActivity extends Activity {

    /**
     * Padding in raw pixels, because setPadding does not convert from dp; it is shared by titles,
     * bands and rows.
     */
    private static final int PAD = 36;

    /**
     * For each band it holds a title TextView followed by a vertical LinearLayout of rows;
     * requestInitialFocus and the arrow key handling rely on this two-level shape.
     */
    private LinearLayout container;
    /**
     * A single thread, so the three category loads run one after another off the UI thread;
     * onDestroy shuts it down.
     */
    private final ExecutorService pool = Executors.newSingleThreadExecutor();

    /** TV: linha fixada para mover (reduzida em escala). */
    private LinearLayout tvPickedRow;

    /** TV: hora do último OK por linha, para detectar o duplo OK. */
    private final Map<View, Long> tvLastDpadCenterMs = new HashMap<>();
    /**
     * Example: an OK at 1000 ms followed by one at 1400 ms is a double OK (gap 400); a second OK
     * at 1600 ms (gap 600) instead becomes the new first press.
     */
    private static final long DPAD_DOUBLE_GAP = 500L;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.activity_order_categories);
        container = findViewById(R.id.order_root);

        // The loads run on the pool thread and only their results are handed to the UI thread,
        // which is the only thread allowed to touch the views.
        pool.execute(() -> {
            List<?> live = loadLive();
            List<?> mov = loadMovies();
            List<?> ser = loadSeries();
            runOnUiThread(() -> {
                // Clearing first means any children already in the root are replaced rather than
                // duplicated.
                container.removeAllViews();
                addBand("Canais", "order_live", live);
                addBand("Filmes", "order_movies", mov);
                addBand("Series", "order_series", ser);
                // TV: setContentView nao entrega foco inicial automaticamente.
                // Sem foco em nada o usuario nao consegue ativar o primeiro botao.
                // Pega a primeira seta da primeira linha e manda focar.
                requestInitialFocus();
            });
        });
    }

    /** Procura a primeira linha com botao focavel e da requestFocus nele. */
    private void requestInitialFocus() {
        // The loop skips title TextViews and the "(sem categorias)" placeholder because they are
        // not LinearLayouts, and stops at the first row that has a focusable arrow.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (!(child instanceof LinearLayout)) continue;
            LinearLayout rows = (LinearLayout) child;
            for (int j = 0; j < rows.getChildCount(); j++) {
                View row = rows.getChildAt(j);
                if (!(row instanceof LinearLayout)) continue;
                LinearLayout lr = (LinearLayout) row;
                // Child 2 of a row is the arrows column, as built by makeRow (handle, name,
                // arrows).
                if (lr.getChildCount() < 3) continue;
                View arrowsV = lr.getChildAt(2);
                if (!(arrowsV instanceof LinearLayout)) continue;
                LinearLayout arrows = (LinearLayout) arrowsV;
                if (arrows.getChildCount() <= 0) continue;
                View first = arrows.getChildAt(0);
                if (first != null && first.isFocusable()) {
                    // Posting lets the request run after the new views have been laid out; if the
                    // plain request fails, it is retried with a downward direction hint.
                    first.post(() -> {
                        if (!first.requestFocus()) {
                            first.requestFocus(View.FOCUS_DOWN);
                        }
                    });
                    return;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        tvLastDpadCenterMs.clear();
        clearTvPick();
        // Interrupts a load that is still running so the pool thread does not outlive the
        // activity.
        pool.shutdownNow();
        super.onDestroy();
    }

    private List<?> loadLive() {
        // Any failure in the reflective chain (class, getInstance, DAO getter, query or cast) is
        // caught and gives an empty list, which addBand then shows as "(sem categorias)".
        try {
            Class<?> c = Class.forName("com.zalrovia.prime.BancoSql.livetv.CategoriaDatabase");
            Object db = c.getMethod("getInstance", Context.class).invoke(null, this);
            Object dao = db.getClass().getMethod("itemCatDao").invoke(db);
            return (List<?>) dao.getClass().getMethod("getTodas").invoke(dao);
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    private List<?> loadMovies() {
        try {
            Class<?> c = Class.forName("com.zalrovia.prime.BancoSql.movies.MovieCategoryDatabase");
            Object db = c.getMethod("getInstance", Context.class).invoke(null, this);
            Object dao = db.getClass().getMethod("movieCategoryDao").invoke(db);
            return (List<?>) dao.getClass().getMethod("getTodas").invoke(dao);
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    private List<?> loadSeries() {
        try {
            Class<?> c = Class.forName("com.zalrovia.prime.BancoSql.series.SeriesCategoriaDatabase");
            Object db = c.getMethod("getInstance", Context.class).invoke(null, this);
            Object dao = db.getClass().getMethod("seriesCategoryDao").invoke(db);
            return (List<?>) dao.getClass().getMethod("getTodasCategorias").invoke(dao);
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * Builds the title and the rows container first, so even an empty list still shows its
     * heading.
     */
    private void addBand(String title, String orderKey, List<?> cats) {
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setTextColor(Color.parseColor("#ffefefef"));
        tv.setTextSize(18);
        tv.setPadding(PAD, 72, PAD, 18);
        CategoryDisplayPrefs.styleDpadFocusableView(tv, this);
        // On TV the title is made unfocusable so the D-pad skips over it and goes straight to the
        // arrows.
        if (CategoryDisplayPrefs.isTvMode(this)) {
            tv.setFocusable(false);
            tv.setFocusableInTouchMode(false);
            tv.setClickable(false);
        }
        container.addView(tv);

        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.setPadding(PAD, 0, PAD, 72);
        container.addView(rows);

        if (cats == null || cats.isEmpty()) {
            TextView empty = new TextView(this);
            empty.setText("(sem categorias)");
            empty.setTextColor(Color.GRAY);
            rows.addView(empty);
            return;
        }

        // The saved ids, read under orderKey, drive the row order; a category whose id is not in
        // the saved list goes after the saved ones.
        List<String> order = CategoryDisplayPrefs.readOrder(this, orderKey);
        List<Object> ordered = orderObjects(cats, order);

        for (Object obj : ordered) {
            rows.addView(makeRow(rows, orderKey, obj));
        }
    }

    /**
     * Example: cats A(a), B(b), C(no id), D(d) with saved order [d, x, a] give D, A, then B and C
     * in cats order; an unknown saved id such as x is skipped.
     */
    private static List<Object> orderObjects(List<?> cats, List<String> order) {
        List<Object> out = new ArrayList<>();
        if (order.isEmpty()) {
            for (Object o : cats) out.add(o);
            return out;
        }
        // When several categories share an id, the map keeps only the last of them, so that id
        // yields exactly one entry in the output.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Object o : cats) {
            String id = CategoryDisplayPrefs.catId(o);
            if (!id.isEmpty()) map.put(id, o);
        }
        for (String id : order) {
            // Removing each id as it is placed keeps the append loop below from adding the same
            // category a second time.
            Object o = map.remove(id);
            if (o != null) out.add(o);
        }
        // Append the ones not yet in the saved order (and those without an id).
        for (Object o : cats) {
            String id = CategoryDisplayPrefs.catId(o);
            if (id.isEmpty()) out.add(o);
            else if (map.containsKey(id)) out.add(map.remove(id));
        }
        return out;
    }

    /** Limpa fixação TV (restaura a escala da linha). */
    private void clearTvPick() {
        // Restores the full size that onTvPickRow reduced, then forgets the row so that no row
        // counts as picked.
        if (tvPickedRow != null) {
            tvPickedRow.setScaleX(1f);
            tvPickedRow.setScaleY(1f);
        }
        tvPickedRow = null;
    }

    private View.OnClickListener makeArrowMoveClick(LinearLayout rows, View row, String orderKey, int delta) {
        return new ArrowMoveClick(rows, row, orderKey, delta);
    }

    /** Move a linha delta posições ao clicar numa seta. */
    private final class ArrowMoveClick implements View.OnClickListener {
        private final LinearLayout rows;
        private final View row;
        private final String orderKey;
        private final int delta;

        ArrowMoveClick(LinearLayout rows, View row, String orderKey, int delta) {
            this.rows = rows;
            this.row = row;
            this.orderKey = orderKey;
            this.delta = delta;
        }

        @Override
        public void onClick(View v) {
            // If the row is already first and the up arrow is used, or already last and the down
            // arrow is used, nothing happens.
            int idx = rows.indexOfChild(row);
            if (idx < 0) return;
            int target = idx + delta;
            if (target < 0) return;
            if (target >= rows.getChildCount()) return;
            applyRowReorder(rows, row, orderKey, target);
            // Mantem foco no botao clicado para continuar com o D-pad.
            v.requestFocus();
        }
    }

    private View.OnKeyListener makeArrowMoveKey(LinearLayout rows, View row, String orderKey, int delta) {
        return new ArrowMoveKey(rows, row, orderKey, delta);
    }

    /** D-pad nas setas: OK clica, cima/baixo navega entre as setas e as linhas vizinhas. */
    private final class ArrowMoveKey implements View.OnKeyListener {
        private final LinearLayout rows;
        private final View row;
        private final String orderKey;
        private final int delta;

        ArrowMoveKey(LinearLayout rows, View row, String orderKey, int delta) {
            this.rows = rows;
            this.row = row;
            this.orderKey = orderKey;
            this.delta = delta;
        }

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Only key-down events are handled; key-up returns false and falls through to default
            // handling.
            if (event.getAction() != KeyEvent.ACTION_DOWN) return false;
            if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER
                    && keyCode != KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (keyCode != KeyEvent.KEYCODE_DPAD_UP && keyCode != KeyEvent.KEYCODE_DPAD_DOWN) return false;
                // Entre as duas setas: baixo na seta de cima foca a de baixo,
                // cima na seta de baixo foca a de cima.
                int targetCtrl = -1;
                // A negative delta means this listener belongs to the up arrow (index 0), a
                // positive delta to the down arrow (index 1); only moves between the two arrows
                // are handled here.
                if (delta < 0 && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) targetCtrl = 1;
                else if (delta > 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP) targetCtrl = 0;
                boolean spatialOk = false;
                if (targetCtrl >= 0) {
                    ViewParent parent = v.getParent();
                    if (parent instanceof LinearLayout) {
                        LinearLayout arrows = (LinearLayout) parent;
                        if (targetCtrl < arrows.getChildCount()) {
                            View sib = arrows.getChildAt(targetCtrl);
                            if (sib != null && sib.isFocusable()) {
                                sib.requestFocus();
                                spatialOk = true;
                            }
                        }
                    }
                }
                if (spatialOk) return true;
                // Senao, move o foco para a seta correspondente da linha vizinha.
                int idx = rows.indexOfChild(row);
                // Past the first or last row the key is left to the default focus search, which
                // moves focus into the neighbouring band. Otherwise UP and DOWN are consumed,
                // even when the neighbour has no arrows.
                if (idx < 0) return true;
                // Below, whenever the neighbour row cannot take focus, true is still returned so
                // focus stays on the current arrow.
                int t = (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? idx - 1 : idx + 1;
                if (t < 0) return false;
                if (t >= rows.getChildCount()) return false;
                View neighbor = rows.getChildAt(t);
                if (!(neighbor instanceof LinearLayout)) return true;
                LinearLayout nRow = (LinearLayout) neighbor;
                if (nRow.getChildCount() < 3) return true;
                View arrowsV = nRow.getChildAt(2);
                if (!(arrowsV instanceof LinearLayout)) return true;
                LinearLayout arrows = (LinearLayout) arrowsV;
                // this.delta < 0 -> seta de cima (idx 0); caso contrario -> seta de baixo (idx 1).
                int arrowIdx = this.delta < 0 ? 0 : 1;
                if (arrowIdx >= arrows.getChildCount()) return true;
                View target = arrows.getChildAt(arrowIdx);
                if (target != null) {
                    if (target.isFocusable()) {
                        if (target.requestFocus()) return true;
                    }
                    return true;
                }
                return true;
            }
            // OK na seta: dispara o clique e mantem o foco nela.
            v.performClick();
            v.requestFocus();
            return true;
        }
    }

    private View makeRow(LinearLayout rows, String orderKey, Object cat) {
        // When the category has no name, its id is shown instead.
        String id = CategoryDisplayPrefs.catId(cat);
        String name = CategoryDisplayPrefs.catName(cat);
        if (name == null || name.isEmpty()) name = id;

        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(PAD, 18, PAD, 18);
        // The tag carries the id that persistOrder reads back to save the order.
        row.setTag(id);
        CategoryDisplayPrefs.styleDpadFocusableView(row, this);
        if (CategoryDisplayPrefs.isTvMode(this)) {
            row.setFocusable(false);
            row.setFocusableInTouchMode(false);
            row.setClickable(false);
            // TV: a linha nao recebe foco; o foco vai para as setas.
            row.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            // TV: sem fundo de selecao na linha.
            row.setBackground(null);
        }

        TextView handle = new TextView(this);
        handle.setText("\u2261");
        handle.setTextColor(Color.GRAY);
        handle.setTextSize(22);
        handle.setPadding(18, 0, PAD, 0);
        handle.setFocusable(false);
        handle.setClickable(false);

        TextView nameView = new TextView(this);
        nameView.setText(name);
        nameView.setTextColor(Color.LTGRAY);
        nameView.setFocusable(false);
        nameView.setClickable(false);
        // Zero width with weight 1 makes the name fill the remaining space, which pushes the
        // arrows to the right edge.
        nameView.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

        LinearLayout arrows = new LinearLayout(this);
        arrows.setOrientation(LinearLayout.VERTICAL);
        arrows.setPadding(18, 0, 18, 0);

        TextView up = new TextView(this);
        up.setText("\u25B2");
        up.setTextColor(Color.GRAY);
        up.setTextSize(16);
        up.setGravity(android.view.Gravity.CENTER);
        up.setFocusable(true);
        up.setClickable(true);
        CategoryDisplayPrefs.styleDpadFocusableView(up, this);
        // A delta of -1 moves the row up one place and +1 moves it down; the key listener also
        // uses the sign to tell which arrow it belongs to.
        up.setOnClickListener(makeArrowMoveClick(rows, row, orderKey, -1));
        up.setOnKeyListener(makeArrowMoveKey(rows, row, orderKey, -1));

        TextView down = new TextView(this);
        down.setText("\u25BC");
        down.setTextColor(Color.GRAY);
        down.setTextSize(16);
        down.setGravity(android.view.Gravity.CENTER);
        down.setFocusable(true);
        down.setClickable(true);
        CategoryDisplayPrefs.styleDpadFocusableView(down, this);
        down.setOnClickListener(makeArrowMoveClick(rows, row, orderKey, 1));
        down.setOnKeyListener(makeArrowMoveKey(rows, row, orderKey, 1));

        arrows.addView(up);
        arrows.addView(down);

        // The order of these children matters: index 2 must be the arrows column for
        // requestInitialFocus and ArrowMoveKey.
        row.addView(handle);
        row.addView(nameView);
        row.addView(arrows);

        // onRowKey handles picking with a double OK and then moving the row with up/down.
        row.setOnKeyListener((v, keyCode, event) -> onRowKey(row, orderKey, v, keyCode, event));

        final RowDrag drag = new RowDrag(rows, orderKey, row);

        if (CategoryDisplayPrefs.isTvMode(this)) {
            // TV: o handle fica oculto; as setas fazem a reordenacao.
            handle.setVisibility(View.GONE);
            row.setFocusable(false);
            row.setFocusableInTouchMode(false);
            row.setClickable(false);
            row.setAddStatesFromChildren(false);
        } else {
            handle.setOnTouchListener(drag);
            // In touch mode the handle drags directly, and a double tap anywhere on the row picks
            // it so that touches on the whole row can drag it.
            GestureDetector gd = new GestureDetector(this, new RowDoubleTapListener(this, row));
            // Clickable, so the row keeps the whole gesture and the detector sees the double tap.
            row.setClickable(true);
            row.setOnTouchListener((v, event) -> onRowTouch(row, drag, gd, v, event));
        }
        return row;
    }

    /**
     * While this row is picked, the whole touch stream goes to the drag; otherwise the gesture
     * detector only watches for the double tap.
     */
    private boolean onRowTouch(LinearLayout row, RowDrag drag, GestureDetector gd, View v, MotionEvent event) {
        if (tvPickedRow == row) {
            return drag.onTouch(v, event);
        }
        return gd.onTouchEvent(event);
    }

    private static boolean isDpadActivateKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
    }

    /**
     * TV: duplo OK na linha fixa-a para mover; com a linha fixada,
     * cima/baixo a reordena e OK a solta.
     */
    boolean onRowKey(LinearLayout row, String orderKey, View v, int keyCode, KeyEvent event) {
        if (event.getAction() != KeyEvent.ACTION_DOWN) return false;

        // A picked row consumes OK, which releases the pick, and up/down, which move the row; even
        // at the band edge up/down are consumed without a move.
        if (tvPickedRow == row) {
            if (isDpadActivateKey(keyCode)) {
                tvLastDpadCenterMs.remove(row);
                clearTvPick();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                int delta = (keyCode == KeyEvent.KEYCODE_DPAD_UP) ? -1 : 1;
                ViewParent vp = row.getParent();
                if (vp instanceof LinearLayout) {
                    LinearLayout faixa = (LinearLayout) vp;
                    int idx = faixa.indexOfChild(row);
                    if (idx >= 0) {
                        int target = idx + delta;
                        if (target >= 0 && target < faixa.getChildCount()) {
                            applyRowReorder(faixa, row, orderKey, target);
                            // applyRowReorder clears the pick in TV mode, so the row is picked
                            // again here so that it can keep moving with further presses.
                            onTvPickRow(row);
                        }
                    }
                }
                return true;
            }
        }
        if (!isDpadActivateKey(keyCode)) return false;

        // Times come from the event clock, so the gap is measured between the two presses
        // themselves and not between their handling.
        long now = event.getEventTime();
        Long last = tvLastDpadCenterMs.get(row);
        if (last != null && (now - last) <= DPAD_DOUBLE_GAP) {
            tvLastDpadCenterMs.remove(row);
            onTvPickRow(row);
            return true;
        }
        tvLastDpadCenterMs.put(row, now);
        // A single OK is not consumed, so the normal click handling still runs.
        return false;
    }

    final void onTvPickRow(LinearLayout row) {
        clearTvPick();
        tvPickedRow = row;
        // The slight shrink is the only visual sign of which row is picked.
        row.setScaleX(0.97f);
        row.setScaleY(0.97f);
    }

    /**
     * Returns the first row whose vertical centre is below rawY, less one when that row comes
     * after the dragged row at fromIndex, which leaves its slot. Past every centre it returns the
     * last index, and 0 for an empty band. Example: centres at 100, 200, 300 give 1 for rawY 150
     * and 2 for rawY 350; dragging row 0, rawY 250 gives 1.
     */
    private static int rowIndexAtRawY(LinearLayout rows, float rawY, int fromIndex) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View ch = rows.getChildAt(i);
            int[] loc = new int[2];
            // Screen coordinates are used because getRawY, which callers pass in, is also measured
            // in screen coordinates.
            ch.getLocationOnScreen(loc);
            int cy = loc[1] + ch.getHeight() / 2;
            if (rawY < cy) return i > fromIndex ? i - 1 : i;
        }
        return Math.max(0, rows.getChildCount() - 1);
    }

    /**
     * Rows whose tag is missing or empty are left out of the saved list, so on the next load they
     * are appended after the saved ones.
     */
    private void persistOrder(LinearLayout rows, String orderKey) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            Object tag = rows.getChildAt(i).getTag();
            if (tag instanceof String && !((String) tag).isEmpty()) ids.add((String) tag);
        }
        CategoryDisplayPrefs.saveOrder(this, orderKey, ids);
    }

    /** Arrasta a linha pelo handle; bloqueia o scroll vertical durante o arrasto. */
    private final class RowDrag implements View.OnTouchListener {
        private final LinearLayout rows;
        private final String orderKey;
        private final View row;
        private int startIndex = -1;

        RowDrag(LinearLayout rows, String orderKey, View row) {
            this.rows = rows;
            this.orderKey = orderKey;
            this.row = row;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN records where the drag starts and stops the enclosing ScrollView from
            // taking over the gesture; moves are only consumed, and the row moves once, on
            // release.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startIndex = rows.indexOfChild(row);
                    setScrollInterceptBlocked(rows, true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    setScrollInterceptBlocked(rows, false);
                    if (startIndex < 0) return true;
                    // The drop index is worked out from the finger position relative to the row
                    // centres, measured before any views move.
                    final int dragTo = rowIndexAtRawY(rows, event.getRawY(), startIndex);
                    startIndex = -1;
                    // Posting delays removing and re-adding the row until the current touch
                    // dispatch has returned.
                    rows.post(new Runnable() {
                        @Override
                        public void run() {
                            applyRowReorder(rows, row, orderKey, dragTo);
                        }
                    });
                    return true;
            }
            // Other actions are consumed only while a drag is in progress.
            return startIndex >= 0;
        }
    }

    /**
     * Walks up the parent chain, setting the intercept flag on every ViewGroup up to and including
     * the first ScrollView, and stops there.
     */
    private static void setScrollInterceptBlocked(View v, boolean blocked) {
        ViewParent p = v.getParent();
        while (p != null) {
            if (p instanceof ViewGroup) {
                ((ViewGroup) p).requestDisallowInterceptTouchEvent(blocked);
            }
            if (p instanceof ScrollView) break;
            p = p.getParent();
        }
    }

    private void applyRowReorder(LinearLayout rows, View row, String orderKey, int target) {
        // Nothing happens if the row has already left this band, for example when a posted drag
        // arrives after the views have been rebuilt.
        if (rows == null || row == null || row.getParent() != rows) return;
        int idx = rows.indexOfChild(row);
        if (idx < 0) return;
        int n = rows.getChildCount();
        if (n <= 0) return;
        // The target is clamped into range: with 5 rows, a target of 7 becomes 4 and -2 becomes 0.
        if (target < 0) target = 0;
        if (target >= n) target = n - 1;
        if (idx == target) {
            if (CategoryDisplayPrefs.isTvMode(this)) clearTvPick();
            return;
        }
        // Inserting at target after the removal leaves the row at exactly that index: moving B
        // from 1 to 3 in A B C D E gives A C D B E.
        rows.removeView(row);
        rows.addView(row, target);
        // The order is saved only when the row actually moved.
        persistOrder(rows, orderKey);
        if (CategoryDisplayPrefs.isTvMode(this)) clearTvPick();
    }
}

/*
 * Stores per-section hiding and ordering of categories as comma-separated id strings in one
 * private preferences file. It applies them to category lists whose element type is known only at
 * runtime, reading each category's id and name by reflection. apply drops hidden ids, then sorts
 * what remains by the saved order. The save and read helpers let a settings screen edit the same
 * keys that apply later reads. It also holds D-pad helpers that detect a TV device and give views
 * a focus border.
 */
package com.zalrovia.prime.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CategoryDisplayPrefs {
    private CategoryDisplayPrefs() {}

    /**
     * DefaultPlayerPrefs opens the same file name, so keys in both classes must stay distinct.
     */
    public static final String PREF = "prefs_category_display";

    /**
     * Hidden-set keys, one per section; each value is a comma-joined id list such as "12,40".
     */
    public static final String H_LIVE = "hidden_live";
    public static final String H_MOVIES = "hidden_movies";
    public static final String H_SERIES = "hidden_series";

    /**
     * Order keys for the same sections, each holding ids in display order.
     */
    public static final String O_LIVE = "order_live";
    public static final String O_MOVIES = "order_movies";
    public static final String O_SERIES = "order_series";

    public static SharedPreferences prefs(Context c) {
        return c.getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
    }

    /**
     * Reads the field declared as p on the object's own runtime class and returns its string form.
     * A missing field, an access failure or a null value all yield "", which callers treat as a
     * category without id.
     */
    public static String catId(Object catObj) {
        if (catObj == null) return "";
        try {
            Field f = catObj.getClass().getDeclaredField("p");
            f.setAccessible(true);
            Object v = f.get(catObj);
            return v != null ? v.toString() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Same lookup as catId but for the field q; its string is used as the display label.
     */
    public static String catName(Object catObj) {
        if (catObj == null) return "";
        try {
            Field f = catObj.getClass().getDeclaredField("q");
            f.setAccessible(true);
            Object v = f.get(catObj);
            return v != null ? v.toString() : "";
        } catch (Throwable ignored) {
            return "";
        }
    }

    /**
     * Splitting "a,,b" yields an empty piece that is skipped, giving {a, b}. The linked set drops
     * repeats while keeping first-seen order.
     */
    private static Set<String> parseHidden(String csv) {
        Set<String> out = new LinkedHashSet<>();
        if (csv == null || csv.isEmpty()) return out;
        for (String s : csv.split(",")) {
            if (s.isEmpty()) continue;
            out.add(s);
        }
        return out;
    }

    /**
     * Unlike parseHidden, repeats are kept, so an id saved twice appears twice. apply still places
     * it only once, because its map entry is removed on first use.
     */
    private static List<String> parseOrder(String csv) {
        List<String> out = new ArrayList<>();
        if (csv == null || csv.isEmpty()) return out;
        for (String s : csv.split(",")) {
            if (s.isEmpty()) continue;
            out.add(s);
        }
        return out;
    }

    /**
     * Section wrappers that only choose the hidden and order keys and return apply's result.
     */
    @SuppressWarnings("rawtypes")
    public static List applyLive(Context c, List cats) {
        return apply(c, cats, H_LIVE, O_LIVE);
    }

    @SuppressWarnings("rawtypes")
    public static List applyMovies(Context c, List cats) {
        return apply(c, cats, H_MOVIES, O_MOVIES);
    }

    @SuppressWarnings("rawtypes")
    public static List applySeries(Context c, List cats) {
        return apply(c, cats, H_SERIES, O_SERIES);
    }

    /**
     * Returns a new list: hidden ids are dropped, ids from the saved order come first, then the
     * remaining categories in input order. Example: input A,B,C,X (X has no id), hidden {B} and
     * order C,Z,A give filtered A,C,X. The ordered part is C,A, with Z skipped because it is
     * absent, and X is appended, so the result is C,A,X.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List apply(Context c, List input, String keyHidden, String keyOrder) {
        // A null input stays null rather than becoming an empty list.
        if (input == null) return null;

        SharedPreferences sp = prefs(c);
        Set<String> hidden = parseHidden(sp.getString(keyHidden, ""));
        List<String> order = parseOrder(sp.getString(keyOrder, ""));

        List filtered = new ArrayList();
        for (Object o : input) {
            String id = catId(o);
            // Categories without an id can't be matched against the hidden set, so they are always
            // kept.
            if (id.isEmpty()) {
                filtered.add(o);
                continue;
            }
            if (!hidden.contains(id)) filtered.add(o);
        }

        // With no saved order the filtered list keeps input order, including any id repeats.
        if (order.isEmpty()) return filtered;

        Map<String, Object> byId = new HashMap<>();
        for (Object o : filtered) {
            String id = catId(o);
            // If two categories share an id, the later one overwrites the earlier here, so only
            // one of them survives reordering.
            if (!id.isEmpty()) byId.put(id, o);
        }

        List out = new ArrayList();
        for (String id : order) {
            // remove rather than get marks the id as placed, so repeated order entries and the
            // second pass can't add it again.
            Object o = byId.remove(id);
            if (o != null) out.add(o);
        }

        // Keeps input order for everything the saved order did not name; id-less categories stay
        // at their relative spots among them.
        for (Object o : filtered) {
            String id = catId(o);
            if (id.isEmpty()) {
                out.add(o);
                continue;
            }
            if (byId.containsKey(id)) out.add(byId.remove(id));
        }

        return out;
    }

    public static void saveHidden(Context c, String keyHidden, Set<String> hidden) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String s : hidden) {
            // Null and empty ids are skipped so the stored string never holds an empty piece.
            if (s == null || s.isEmpty()) continue;
            if (!first) sb.append(',');
            sb.append(s);
            first = false;
        }
        // apply writes to disk in the background, but later reads through the same preferences
        // already see the new value.
        prefs(c).edit().putString(keyHidden, sb.toString()).apply();
    }

    public static void saveOrder(Context c, String keyOrder, List<String> orderedIds) {
        StringBuilder sb = new StringBuilder();
        // Ids are joined as given; an empty id leaves an empty piece that parseOrder drops on
        // read.
        for (int i = 0; i < orderedIds.size(); i++) {
            if (i > 0) sb.append(',');
            sb.append(orderedIds.get(i));
        }
        prefs(c).edit().putString(keyOrder, sb.toString()).apply();
    }

    public static List<String> readOrder(Context c, String keyOrder) {
        return parseOrder(prefs(c).getString(keyOrder, ""));
    }

    public static Set<String> readHidden(Context c, String keyHidden) {
        return parseHidden(prefs(c).getString(keyHidden, ""));
    }

    /* ---------- DPAD / TV UX ---------- */

    /** True quando o device está em Android TV (D-pad). */
    public static boolean isTvMode(Context c) {
        // Checks the leanback feature, then the television feature name, then the UI mode type
        // bits of the current configuration; any match means TV.
        PackageManager pm = c.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_LEANBACK)) return true;
        if (pm.hasSystemFeature("android.hardware.type.television")) return true;
        return (c.getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK)
                == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Faz a view alvo receber foco via D-pad e mostrar borda amarela quando focada.
     */
    public static void styleDpadFocusableView(View view, Context c) {
        // Focusable in touch mode too, so the border also shows after touch input. For groups, the
        // children's states are added to the group's own drawable state.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setAddStatesFromChildren(true);
        }
        view.setBackground(focusYellowStrokeDrawable(c));
    }

    private static android.graphics.drawable.Drawable focusYellowStrokeDrawable(Context c) {
        // Sizes scale with density: at 2.0 the stroke is 6 px and the radius 8 px, while at 0.4
        // the stroke rounds to 1 and is raised to the 2 px floor.
        float dp = c.getResources().getDisplayMetrics().density;
        int px = Math.max(2, Math.round(3 * dp));
        float r = 4 * dp;

        android.graphics.drawable.GradientDrawable focused = new android.graphics.drawable.GradientDrawable();
        focused.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        focused.setCornerRadius(r);
        focused.setStroke(px, android.graphics.Color.parseColor("#FFFFD700"));
        focused.setColor(0x12000000);

        android.graphics.drawable.GradientDrawable normal = new android.graphics.drawable.GradientDrawable();
        normal.setShape(android.graphics.drawable.GradientDrawable.RECTANGLE);
        normal.setCornerRadius(r);
        normal.setColor(android.graphics.Color.TRANSPARENT);

        android.graphics.drawable.StateListDrawable sld = new android.graphics.drawable.StateListDrawable();
        // The focused entry must come first, because the empty state set matches every state and
        // would always win if placed earlier.
        sld.addState(new int[]{android.R.attr.state_focused}, focused);
        sld.addState(new int[]{}, normal);
        return sld;
    }
}

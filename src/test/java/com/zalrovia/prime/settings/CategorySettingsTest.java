/*
 * Robolectric tests of the category settings screens and CategoryDisplayPrefs.
 * HideCategoriesActivity shows one row with a switch per live category, and toggling a row writes
 * its id into the hidden set. OrderCategoriesActivity shows bands of rows that can be reordered in
 * several ways: arrow buttons, a double-OK or double-tap pick followed by D-pad moves, or dragging
 * a handle. Each move is saved at once as a list of ids. Every test seeds the category tables
 * through TestSupport.categories and waits for the screen's loads before touching views. The last
 * test checks applyLive, which merges the saved hidden set and order into a fetched list.
 */
package com.zalrovia.prime.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zalrovia.prime.BancoSql.livetv.CategoriaDatabase;
import com.zalrovia.prime.BancoSql.livetv.ItemCat;
import com.zalrovia.prime.BancoSql.movies.MovieCategoryDatabase;
import com.zalrovia.prime.R;
import com.zalrovia.prime.TestSupport;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowViewRootImpl;

@RunWith(RobolectricTestRunner.class)
public class CategorySettingsTest {

    /**
     * Waiting for the loads after setup means the rows already exist when a test looks them up.
     */
    private static <T extends Activity> T start(Class<T> type) throws Exception {
        T activity = Robolectric.buildActivity(type).setup().get();
        TestSupport.awaitLoads(activity);
        return activity;
    }

    /**
     * Focus is given first so the activity routes the key to that view. Only ACTION_DOWN is sent.
     * The time argument sets both the down time and the event time, which lets the double-OK test
     * space its presses exactly.
     */
    private static void press(Activity activity, View focus, int keyCode, long time) {
        focus.requestFocus();
        activity.dispatchKeyEvent(new KeyEvent(time, time, KeyEvent.ACTION_DOWN, keyCode, 0));
    }

    /** The rows of the order screen's live band. */
    private static LinearLayout liveRows(OrderCategoriesActivity activity) {
        // As the tests use it, index 1 of the order root holds the live rows and index 3 holds the
        // movie rows.
        return (LinearLayout) ((LinearLayout) activity.findViewById(R.id.order_root)).getChildAt(1);
    }

    private static List<String> names(LinearLayout rows) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Within a row, child 1 is the name label; the other tests use child 0 as the drag
            // handle and child 2 as the box of arrows.
            out.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        return out;
    }

    @Test
    public void hideSavesEachToggledRowButNotAnIdlessOne() throws Exception {
        // Arguments are id and name pairs; the third category has an empty id.
        TestSupport.categories(CategoriaDatabase.class, "1", "Esportes", "2", "Noticias", "", "Sem id");
        HideCategoriesActivity activity = start(HideCategoriesActivity.class);
        LinearLayout container = activity.findViewById(R.id.container);
        // Rows start at index 1 of the container, after one leading child.
        LinearLayout first = (LinearLayout) container.getChildAt(1);
        LinearLayout second = (LinearLayout) container.getChildAt(2);
        LinearLayout idless = (LinearLayout) container.getChildAt(3);
        assertEquals("Esportes", ((TextView) first.getChildAt(0)).getText().toString());
        assertEquals("Noticias", ((TextView) second.getChildAt(0)).getText().toString());
        assertEquals("Sem id", ((TextView) idless.getChildAt(0)).getText().toString());

        ((Switch) first.getChildAt(1)).setChecked(true);
        // Checking the switch directly saves the hidden set with no further action.
        assertEquals(Set.of("1"), CategoryDisplayPrefs.readHidden(activity, CategoryDisplayPrefs.H_LIVE));
        // A D-pad centre on the row itself also toggles its switch, which adds id 2.
        press(activity, second, KeyEvent.KEYCODE_DPAD_CENTER, SystemClock.uptimeMillis());
        assertEquals(Set.of("1", "2"), CategoryDisplayPrefs.readHidden(activity, CategoryDisplayPrefs.H_LIVE));

        ((Switch) idless.getChildAt(1)).setChecked(true);
        // The idless row gets both a direct check and a press, yet the saved set never gains an
        // entry for it.
        press(activity, idless, KeyEvent.KEYCODE_DPAD_CENTER, SystemClock.uptimeMillis());
        assertEquals(Set.of("1", "2"), CategoryDisplayPrefs.readHidden(activity, CategoryDisplayPrefs.H_LIVE));
    }

    @Test
    public void arrowsMoveRowsAndTheOrderIsShownAgain() throws Exception {
        TestSupport.categories(CategoriaDatabase.class, "a", "A", "b", "B", "c", "C");
        OrderCategoriesActivity activity = start(OrderCategoriesActivity.class);
        LinearLayout rows = liveRows(activity);

        // Child 1 of the arrow box moves a row down, so clicking it swaps A below B.
        LinearLayout arrowsOfA = (LinearLayout) ((LinearLayout) rows.getChildAt(0)).getChildAt(2);
        arrowsOfA.getChildAt(1).performClick();
        assertEquals(List.of("b", "a", "c"), CategoryDisplayPrefs.readOrder(activity, CategoryDisplayPrefs.O_LIVE));
        // Rows are read by position, so index 2 is still C; pressing its up arrow puts it above A,
        // which gives b, c, a.
        LinearLayout arrowsOfC = (LinearLayout) ((LinearLayout) rows.getChildAt(2)).getChildAt(2);
        press(activity, arrowsOfC.getChildAt(0), KeyEvent.KEYCODE_DPAD_CENTER, SystemClock.uptimeMillis());
        assertEquals(List.of("b", "c", "a"), CategoryDisplayPrefs.readOrder(activity, CategoryDisplayPrefs.O_LIVE));

        // A fresh activity rebuilds the band from the saved ids, so the names come out as B, C, A.
        OrderCategoriesActivity again = start(OrderCategoriesActivity.class);
        LinearLayout rowsAgain = liveRows(again);
        assertEquals(List.of("B", "C", "A"), names(rowsAgain));
    }

    @Test
    public void doubleOkPicksARowThatTheDpadMovesAndOkDrops() throws Exception {
        TestSupport.categories(CategoriaDatabase.class, "a", "A", "b", "B");
        OrderCategoriesActivity activity = start(OrderCategoriesActivity.class);
        LinearLayout rows = liveRows(activity);
        View row = rows.getChildAt(0);
        // The presses carry explicit times 200 ms apart, so the second OK counts as a double
        // press; the first one alone leaves the scale at 1.
        long t = SystemClock.uptimeMillis();

        press(activity, row, KeyEvent.KEYCODE_DPAD_CENTER, t);
        assertEquals(1f, row.getScaleX(), 0f);
        press(activity, row, KeyEvent.KEYCODE_DPAD_CENTER, t + 200);
        // A scale of 0.97 marks the row as picked.
        assertEquals(0.97f, row.getScaleX(), 0f);
        // While the row is picked, D-pad down moves it one place and saves the order at once. The
        // next OK drops it and restores scale 1.
        press(activity, row, KeyEvent.KEYCODE_DPAD_DOWN, t + 400);
        assertEquals(1, rows.indexOfChild(row));
        assertEquals(List.of("b", "a"), CategoryDisplayPrefs.readOrder(activity, CategoryDisplayPrefs.O_LIVE));
        press(activity, row, KeyEvent.KEYCODE_DPAD_CENTER, t + 600);
        assertEquals(1f, row.getScaleX(), 0f);
    }

    @Test
    public void doubleTapPicksARow() throws Exception {
        TestSupport.categories(CategoriaDatabase.class, "a", "A", "b", "B");
        OrderCategoriesActivity activity = start(OrderCategoriesActivity.class);
        LinearLayout rows = liveRows(activity);
        View row = rows.getChildAt(1);
        int[] at = new int[2];
        row.getLocationOnScreen(at);
        long t = SystemClock.uptimeMillis();
        // Four events 75 ms apart make two taps, 10 px inside row B.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // Through the window, as a finger's taps arrive.
        for (int i = 0; i < actions.length; i++) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 75 * i, actions[i], at[0] + 10, at[1] + 10, 0));
        }
        assertEquals(0.97f, row.getScaleX(), 0f);
        // Only the tapped row is picked; row A keeps scale 1.
        assertEquals(1f, rows.getChildAt(0).getScaleX(), 0f);
    }

    @Test
    public void aRowDraggedDownLandsAfterTheRowItIsDroppedOn() throws Exception {
        TestSupport.categories(CategoriaDatabase.class, "a", "A", "b", "B", "c", "C");
        OrderCategoriesActivity activity = start(OrderCategoriesActivity.class);
        LinearLayout rows = liveRows(activity);
        View handle = ((LinearLayout) rows.getChildAt(0)).getChildAt(0);
        int[] from = new int[2];
        int[] onto = new int[2];
        handle.getLocationOnScreen(from);
        rows.getChildAt(1).getLocationOnScreen(onto);
        // Three quarters down B lies in its lower half, which is what makes A land after B rather
        // than before it.
        float lowerHalfOfB = onto[1] + rows.getChildAt(1).getHeight() * 0.75f;
        long t = SystemClock.uptimeMillis();

        View window = activity.getWindow().getDecorView();
        // A down on A's handle and an up 300 ms later over B, with no MOVE between, is enough to
        // drop. The looper is idled so any posted reorder runs before the checks.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from[0] + 5, from[1] + 5, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, from[0] + 5, lowerHalfOfB, 0));
        shadowOf(Looper.getMainLooper()).idle();

        // The rows on screen and the saved order both put A after B.
        assertEquals(List.of("B", "A", "C"), names(rows));
        assertEquals(List.of("b", "a", "c"), CategoryDisplayPrefs.readOrder(activity, CategoryDisplayPrefs.O_LIVE));
    }

    @Test
    @Config(qualifiers = "television")
    public void onTvDownFromTheLastRowOfABandReachesTheNextBand() throws Exception {
        TestSupport.categories(CategoriaDatabase.class, "a", "A", "b", "B");
        TestSupport.categories(MovieCategoryDatabase.class, "m", "M");
        OrderCategoriesActivity activity = start(OrderCategoriesActivity.class);
        LinearLayout container = activity.findViewById(R.id.order_root);
        // B is the last row of the live band; child 1 of its arrow box is its down arrow.
        View downOfB = ((LinearLayout) ((LinearLayout) liveRows(activity).getChildAt(1)).getChildAt(2)).getChildAt(1);
        LinearLayout movieRow = (LinearLayout) ((LinearLayout) container.getChildAt(3)).getChildAt(0);
        downOfB.requestFocus();

        ((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callWindowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        activity.getWindow().getDecorView().getViewRootImpl().dispatchInputEvent(
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        shadowOf(Looper.getMainLooper()).idle();

        // Focus arrives on the first arrow of the first movie row.
        assertTrue(((LinearLayout) movieRow.getChildAt(2)).getChildAt(0).isFocused());
    }

    @Test
    public void applyDropsHiddenAndPutsTheSavedOrderFirst() {
        // Hidden b is dropped. The saved order c, x, a puts C then A first, and x matches no
        // category. The rest, including the idless E, follow in input order.
        CategoryDisplayPrefs.saveHidden(TestSupport.app(), CategoryDisplayPrefs.H_LIVE, Set.of("b"));
        CategoryDisplayPrefs.saveOrder(TestSupport.app(), CategoryDisplayPrefs.O_LIVE, List.of("c", "x", "a"));
        List<ItemCat> input = List.of(new ItemCat("a", "A"), new ItemCat("b", "B"), new ItemCat("", "E"),
                new ItemCat("c", "C"), new ItemCat("d", "D"));

        List<?> out = CategoryDisplayPrefs.applyLive(TestSupport.app(), input);

        List<String> names = new ArrayList<>();
        // applyLive returns elements of an unspecified type, so names are read through catName.
        for (Object o : out) names.add(CategoryDisplayPrefs.catName(o));
        assertEquals(List.of("C", "A", "E", "D"), names);
    }
}

/*
 * Launches MainActivity under Robolectric, waits for its category load, then prints the text of
 * every TextView under container depth-first, so the screen's rows can be read on the console.
 */
package com.zalrovia.prime;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalrovia.prime.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric and prints what its first screen shows (see the README).
 */
@RunWith(RobolectricTestRunner.class)
public class ShowMainScreen {

    @Test
    public void show() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.awaitLoads(activity);
        print(activity.findViewById(R.id.container));
    }

    /**
     * A TextView prints itself, a ViewGroup visits its children in index order, and any other view
     * prints nothing.
     */
    private static void print(View v) {
        if (v instanceof TextView) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}

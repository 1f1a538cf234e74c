/*
 * Passes a double tap seen by the row's GestureDetector to OrderCategoriesActivity.onTvPickRow,
 * which picks that row so that later touches on it drive the drag.
 */
package com.zalrovia.prime.settings;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Gesture listener that picks a row for moving on double-tap.
 */
class RowDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    final OrderCategoriesActivity activity;
    final LinearLayout row;

    RowDoubleTapListener(OrderCategoriesActivity activity, LinearLayout row) {
        this.activity = activity;
        this.row = row;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        activity.onTvPickRow(row);
        return true;
    }
}

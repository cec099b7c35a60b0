/*
 * Tells whether an activity's theme makes its window floating or translucent.
 */
package com.torvovio.mixin.util;

import android.app.Activity;
import android.content.res.TypedArray;

public class ActivityUtil {
    /** Reads windowIsFloating and windowIsTranslucent (in attribute id order) from the theme. */
    public static boolean isTranslucentOrFloating(Activity activity) {
        TypedArray ta = activity.obtainStyledAttributes(
                new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        try {
            // Index 0 is windowIsFloating and index 1 is windowIsTranslucent, matching the array
            // order. An attribute the theme lacks counts as false.
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            ta.recycle();
        }
    }
}

package com.aldatro.framework.ui.util;

import android.view.View;

/**
 * Stand-in for the view helpers of the maker's framework, which can't be had here.
 */
public class Utils {
    public static void setViewVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}

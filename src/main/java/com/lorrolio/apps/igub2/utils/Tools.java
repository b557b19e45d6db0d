package com.lorrolio.apps.igub2.utils;

import android.content.Context;

/**
 * Small unit helpers.
 */
public class Tools {

    /**
     * dp to pixels with the screen density; 8 dp is 24 px on a density 3 screen.
     */
    public static float convertDpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}

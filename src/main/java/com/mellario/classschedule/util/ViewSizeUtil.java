/*
 * Converts dp to pixels and reports the screen orientation.
 */
package com.mellario.classschedule.util;

import android.content.Context;
import android.content.res.Configuration;

import com.mellario.classschedule.App;

public class ViewSizeUtil {

    public static int dp2px(Context context, int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which gives 28.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Whether the screen is in portrait.
     */
    public static boolean isShuPing() {
        // Any orientation other than landscape, undefined included, counts as portrait.
        return App.getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    }
}

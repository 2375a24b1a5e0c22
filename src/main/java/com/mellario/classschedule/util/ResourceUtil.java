package com.mellario.classschedule.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;

import com.mellario.classschedule.App;

/**
 * Resources read through the application context.
 */
public class ResourceUtil {

    public static String getString(int id) {
        return App.getContext().getString(id);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(App.getContext(), id);
    }

    /**
     * The colour resource ids that an array of colour references names.
     */
    public static int[] getColorArrayId(Context context, int arrayId) {
        TypedArray array = context.getResources().obtainTypedArray(arrayId);
        int[] ids = new int[array.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = array.getResourceId(i, 0);
        }
        array.recycle();
        return ids;
    }
}

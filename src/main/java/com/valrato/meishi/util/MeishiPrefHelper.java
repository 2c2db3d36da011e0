/*
 * Stores one flag in a private preferences file under the key REMIND_NEXTTIME.
 */
package com.valrato.meishi.util;

import android.content.Context;
import android.content.SharedPreferences;

public class MeishiPrefHelper {
    private static final String PREFERENCES_NAME = "sudoku.preferences";

    public static boolean setFirstTimeLoad(Context ctx, boolean value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("REMIND_NEXTTIME", value);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public static boolean isFirstTimeLoad(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_PRIVATE);
        // The missing key defaults to false, so this reports a first load until
        // setFirstTimeLoad(ctx, true) is called. Passing false makes it report a first load again.
        return !settings.getBoolean("REMIND_NEXTTIME", false);
    }

}

/*
 * Keeps a single static application Context, set once at startup and read by code lacking its own.
 */
package com.ng;

import android.content.Context;

public class AndroidFactory {

    private static Context context = null;

    public static Context getApplicationContext() {
        return context;
    }

    public static void setApplicationContext(Context context) {
        AndroidFactory.context = context;
    }
}

package com.baidu.mapapi;

import android.content.Context;

/** Stand-in for the Baidu map SDK's initialiser (the map renderer is not served here). */
public class SDKInitializer {
    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }
}

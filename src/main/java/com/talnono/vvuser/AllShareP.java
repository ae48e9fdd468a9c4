/*
 * Static accessors over one private SharedPreferences file named by APP, holding the login token
 * and phone plus per-phone gesture settings. Each gesture key joins a base name, the text "vvuser"
 * and the phone, so each phone has its own switch, pattern and try count. Every save uses commit,
 * which writes synchronously before returning. Reads return a default when the key is absent: ""
 * for strings, false for the switch and 5 for tries.
 */
package com.talnono.vvuser;

import android.content.Context;
import android.content.SharedPreferences;

public class AllShareP {


    /**
     * These strings are the stored key names; renaming one leaves data saved under the old name
     * unread.
     */
    public static final String APP = "duibeivvuser";
    public static final String TOKEN = "usertoken";
    public static final String PHONE = "userPhone";
    public static final String GESTURES = "gustures";
    public static final String GESTURESPWD = "gusturespwd";
    public static final String GESTURESTRIES = "gusturestries";

    public static void saveToken(Context context, String token) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        // Because commit returns only after the write, callers can start another screen or clear
        // the user right after saving.
        sp.edit().putString(TOKEN, token).commit();
    }

    public static String getToken(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        return sp.getString(TOKEN, "");
    }

    public static void savePhone(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        sp.edit().putString(PHONE, phone).commit();
    }

    public static String getPhone(Context context) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        return sp.getString(PHONE, "");
    }


    public static boolean isGestureOpen(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        // Example: for phone "p" this key is "gustures" + "vvuser" + "p", that is
        // "gusturesvvuserp".
        return sp.getBoolean(GESTURES + "vvuser" + phone, false);
    }

    public static void saveGestureOpen(Context context, String phone, boolean isOpen) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        sp.edit().putBoolean(GESTURES + "vvuser" + phone, isOpen).commit();
    }

    public static String getGesturePwd(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        // The gesture screen compares drawn patterns to this value, so an unset pattern compares
        // as "".
        return sp.getString(GESTURESPWD + "vvuser" + phone, "");
    }

    public static void saveGesturePwd(Context context, String phone, String pwd) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        sp.edit().putString(GESTURESPWD + "vvuser" + phone, pwd).commit();
    }

    /**
     * Failed gesture attempts left for the phone, kept so that a restart does not give five again;
     * 5 when nothing is stored.
     */
    public static int getGestureTries(Context context, String phone) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        return sp.getInt(GESTURESTRIES + "vvuser" + phone, 5);
    }

    public static void saveGestureTries(Context context, String phone, int tries) {
        SharedPreferences sp = context.getSharedPreferences(APP, Context.MODE_PRIVATE);
        // The value is stored as given, including 0; the gesture screen resets it to 5 before
        // logging out.
        sp.edit().putInt(GESTURESTRIES + "vvuser" + phone, tries).commit();
    }

}

/*
 * Static helpers over the SharedPreferences file "norralix"; each one falls back to a default when
 * its key is absent, and the QR code is the only value written here.
 */
package com.norralix.secla2018.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.content.ContextCompat;

import com.norralix.secla2018.R;

/**
 * The app's preferences, written by sign-in; "server", when set, replaces the API's base address.
 */
public class PreferencesNorralix {

    private static SharedPreferences preferences(Context context) {
        // Tests open the same file by this name to write what sign-in would.
        return context.getSharedPreferences("norralix", Context.MODE_PRIVATE);
    }

    public static int getColor(Context context) {
        // Falls back to the app's colorPrimary resource when no colour is stored.
        return preferences(context).getInt("color", ContextCompat.getColor(context, R.color.colorPrimary));
    }

    public static int getIdEvent(Context context) {
        return preferences(context).getInt("id_event", 0);
    }

    public static String getToken(Context context) {
        return preferences(context).getString("token", "");
    }

    public static String getId(Context context) {
        // Unlike id_event, the user id is kept as a string and defaults to "0".
        return preferences(context).getString("id", "0");
    }

    public static String getQR(Context context) {
        return preferences(context).getString("qr", "");
    }

    public static void setQR(Context context, String qr) {
        // apply() writes to disk in the background, while reads in this process see the new value
        // at once.
        preferences(context).edit().putString("qr", qr).apply();
    }

    public static String getServer(Context context) {
        return preferences(context).getString("server", "");
    }
}

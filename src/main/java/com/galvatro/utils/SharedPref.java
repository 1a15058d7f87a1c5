/*
 * Wraps one private preferences file, "gospel_trumpet", used for flags, strings, ints and
 * Gson-serialized objects such as the stored profile. Every with() call builds a fresh wrapper,
 * but all of them reach the same file, so no instance needs to be kept. It also derives account
 * state from the stored profile, and holds process-wide static settings that are not persisted and
 * reset when the process restarts.
 */
package com.galvatro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;

import com.galvatro.app.GospelTrumpetRadioApp;
import com.galvatro.object.Profile;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's own preference store, beside the "PREFERENCE" file that logout clears too. with() is
 * called from activity field initializers, before the activity has a base context, so the store is
 * reached through the application context.
 */
public class SharedPref {
    private static final String PREF_NAME = "gospel_trumpet";
    /**
     * Language codes sent as "lang" with every content call; HomeActivity.checkLangs sets them from
     * the chosen language.
     */
    public static String lang = "1,9,10,2";
    /**
     * Null until something assigns it; callers pass it as the "sort" parameter as it stands.
     */
    public static String sortby;
    public static String versionName = "2.1.0";
    public static boolean critical, minor, major;

    private final Context context;
    private final Gson gson = new Gson();

    public SharedPref(Context context) {
        Context app = GospelTrumpetRadioApp.getAppContext();
        // Falls back to the given context's application context when the app object cannot supply
        // one.
        this.context = app != null ? app : context.getApplicationContext();
    }

    public static SharedPref with(Context context) {
        return new SharedPref(context);
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void save(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void save(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public void save(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Overload resolution picks save(String, String) for a String value and save(String, boolean)
     * for a boolean, so only other objects, such as a Profile, are turned into Gson JSON here.
     */
    public void save(String key, Object value) {
        save(key, gson.toJson(value));
    }

    public String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public <T> T getObject(String key, Class<T> cls) {
        String json = prefs().getString(key, null);
        // A missing key yields null, not an empty object; callers such as isRegister rely on that.
        return json == null ? null : gson.fromJson(json, cls);
    }

    public void removeAll() {
        // Clears only this file; apply writes in the background, but later reads already see the
        // cleared values.
        prefs().edit().clear().apply();
    }

    /**
     * A logged-in profile is stored: only a successful login saves one.
     */
    public boolean isRegister() {
        Profile profile = getObject("profileData", Profile.class);
        // A profile without user data or without user_id does not count as registered.
        return profile != null && profile.getUserData() != null && profile.getUserData().user_id != null;
    }

    /**
     * A guest, with no logged-in profile.
     */
    public boolean isTrial() {
        return !isRegister();
    }

    /**
     * Registered, but the profile shows no running subscription.
     */
    public boolean isExpired() {
        if (!isRegister()) {
            return false;
        }
        Profile.UserData user = getObject("profileData", Profile.class).getUserData();
        // Any of these marks the subscription as not running, without looking at dates.
        if (user.expired || user.subscription_id == null || user.subscription_id.isEmpty() || user.subscription_date_to == null) {
            return true;
        }
        try {
            // The subscription runs to the end of its last day.
            Date to = new SimpleDateFormat("yyyy-MM-dd").parse(user.subscription_date_to);
            // The date parses to midnight at the start of that day in local time, and one day is
            // added. A subscription ending on day D therefore still runs at 23:59 on D and counts
            // as expired from the following midnight.
            return to.getTime() + DateUtils.DAY_IN_MILLIS <= System.currentTimeMillis();
        } catch (ParseException e) {
            // An unparseable end date counts as expired.
            return true;
        }
    }

    public boolean isWifiConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only an active, connected Wi-Fi network counts; mobile data or no network returns false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

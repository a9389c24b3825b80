/*
 * Holds one process-wide wrapper around a private SharedPreferences file, with typed get and put
 * helpers keyed by the KEY_ constants. initializeInstance must run before getInstance, which
 * throws otherwise. Writes go through apply, so reads see them at once while the disk write
 * finishes in the background.
 */
package com.telvario.vehicle.usanew.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USER_ID = "userId";
    public static final String KEY_USER_TYPE = "userType";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_PHONE_NUMBER = "phoneNumber";
    public static final String KEY_EMAIL_ADDRESS = "emailAddress";
    public static final String KEY_SERIAL_NUMBER_ARRAY = "serialNumberArray";
    public static final String KEY_COUNTRY_CODE_ARRAY = "countryCodeArray";
    public static final String KEY_DISPLAY_NAME_ARRAY = "displayNameArray";
    public static final String KEY_PHONE_NUMBER_ARRAY = "phoneNumberArray";
    public static final String KEY_LOGGED_ON = "loggedOn";
    public static final String KEY_CURRENT_DEVICE = "current_device";
    public static final String KEY_PUSH_NOTIFICATION = "push_notification";

    private static PreferencesUtils sINSTANCE;
    private final SharedPreferences mSharedPreferences;

    private PreferencesUtils(Context context) {
        mSharedPreferences = context.getSharedPreferences("com.telvario.vehicle.usa.preferences", Context.MODE_PRIVATE);
    }

    /**
     * Only the first call creates the instance; later calls, even with another Context, keep the
     * first one.
     */
    public static void initializeInstance(Context context) {
        if (sINSTANCE == null) {
            sINSTANCE = new PreferencesUtils(context);
        }
    }

    public static PreferencesUtils getInstance() {
        if (sINSTANCE == null) {
            throw new IllegalStateException(PreferencesUtils.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sINSTANCE;
    }

    /**
     * Writes all pairs through one editor and one apply, pairing keys[i] with values[i];
     * mismatched lengths throw before anything is written.
     */
    public void putStrings(String[] keys,String[] values){
        if(keys.length!= values.length){
            throw new IllegalArgumentException("keys length not matched values length");
        }

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.putString(keys[i],values[i]);
        }
        editor.apply();
    }

    public void putString(String key, String value) {
        mSharedPreferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).apply();
    }

    public int getInt(String key) {
        // An absent key returns -1, so a stored -1 looks the same as no value.
        return mSharedPreferences.getInt(key, -1);
    }


    public String getToken() {
        return getString(KEY_TOKEN);
    }

    public String getString(String key) {
        // Absent keys give "" rather than null, and getToken does the same before any token is
        // stored.
        return mSharedPreferences.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mSharedPreferences.getBoolean(key, false);
    }

    /**
     * Removes every key, credentials and token included, so a later re-login in OkHttpUtils would
     * send empty credentials.
     */
    public void clear() {
        mSharedPreferences.edit().clear().apply();
    }
}

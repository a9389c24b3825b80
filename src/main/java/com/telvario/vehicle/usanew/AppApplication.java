/*
 * Keeps the running Application in a static field during onCreate and initializes PreferencesUtils
 * with it; getInstance returns null before that.
 */
package com.telvario.vehicle.usanew;

import android.app.Application;

import com.telvario.vehicle.usanew.util.PreferencesUtils;

public class AppApplication extends Application {
    private static AppApplication INSTANCE;

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;
        PreferencesUtils.initializeInstance(this);
    }


    public static AppApplication getInstance() {
        return INSTANCE;
    }

}

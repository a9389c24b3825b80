/*
 * Shows a splash screen, then opens the home screen when the stored "loggedOn" flag is set and the
 * login screen otherwise, and closes itself. The delayed task is kept in a field so onDestroy can
 * cancel it.
 */
package com.telvario.vehicle.usanew.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ViewUtils;

public class WelcomeActivity extends AppCompatActivity {
    private Runnable mSplashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        checkUserHasLogged();
    }

    private void checkUserHasLogged() {
        final Intent intent;
        PreferencesUtils prefs = PreferencesUtils.getInstance();
        // The target is chosen once, before the delay, so a change to the flag during the splash
        // is not seen.
        if (prefs.getBoolean("loggedOn")) {
            intent = new Intent(this, HomeActivity.class);
        } else {
            intent = new Intent(this, LoginActivity.class);
        }

        // Two-second splash delay; navigation and finish happen only when it fires. Leaving the
        // splash before then removes it in onDestroy.
        mSplashTask = new Runnable() {
            @Override
            public void run() {
                navigateToPage(intent);
            }
        };
        MainUtils.mainThreadHandler().postDelayed(mSplashTask, 2000);
    }

    @Override
    protected void onDestroy() {
        MainUtils.mainThreadHandler().removeCallbacks(mSplashTask);
        super.onDestroy();
    }

    @SuppressLint("ObsoleteSdkInt")
    private void navigateToPage(Intent intent) {
        // The custom animation options need API 16 or later; older systems start the activity
        // without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            startActivity(intent, ViewUtils.getActivityCustomAnimation(this));
        } else {
            startActivity(intent);
        }
        // Finishing takes the splash off the back stack, so Back from the next screen does not
        // return to it.
        finish();
    }
}

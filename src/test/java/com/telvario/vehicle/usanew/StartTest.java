/*
 * Starts the splash screen with no saved sign-in and lets two seconds of main-looper time pass. It
 * then checks that the next activity is the login screen and that the splash is finishing.
 */
package com.telvario.vehicle.usanew;

import android.app.Activity;

import com.telvario.vehicle.usanew.ui.activity.LoginActivity;
import com.telvario.vehicle.usanew.ui.activity.WelcomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestCase {
    @Test
    public void newInstallShowsLoginAfterSplash() throws Exception {
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity next = follow(welcome);
        assertTrue(next instanceof LoginActivity);
        assertTrue(welcome.isFinishing());
    }
}

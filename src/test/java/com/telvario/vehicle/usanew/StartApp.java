/*
 * Resolves the package's MAIN/LAUNCHER activity and starts it with that intent, then lets time
 * pass and moves on to the screen it opens. If a login property is given, it signs in on that
 * screen. Finally it draws the current window's decor view into an ARGB bitmap and saves it as
 * target/screen.png. The sign-in goes on to Home only when the login screen finishes; if a toast
 * comes instead, the login screen is the one captured.
 */
package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.telvario.vehicle.usanew.ui.activity.HomeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start: launches the app as a phone's launcher does, against the backend stand-in on this machine,
 * and writes a PNG of the screen shown. With -Dlogin=user:password it also signs in on the login screen.
 */
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in at " + server.url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(AppApplication.getInstance().getPackageName());
        // The first matching activity is taken as the launcher entry.
        ResolveInfo launcher = AppApplication.getInstance().getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        @SuppressWarnings("unchecked")
        Activity screen = start((Class<? extends Activity>) Class.forName(launcher.activityInfo.name), launch);
        // Two seconds of main-looper time let a screen that moves on after a delay do so before
        // follow.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        screen = follow(screen);
        // The value is split at its first colon: "user:pa:ss" gives user "user" and password
        // "pa:ss", and a value with no colon skips sign-in.
        String login = System.getProperty("login", "");
        if (login.contains(":")) {
            type(screen, R.id.edit_user_name, login.substring(0, login.indexOf(':')));
            type(screen, R.id.edit_password, login.substring(login.indexOf(':') + 1));
            click(screen, R.id.btn_login);
            final Activity loginScreen = screen;
            // Waits for either outcome: the login screen finishing on success, or any toast.
            waitFor(() -> loginScreen.isFinishing() || toast() != null);
            if (loginScreen.isFinishing()) {
                screen = listed((HomeActivity) follow(loginScreen));
            }
        }
        // One more second lets the last screen finish drawing before it is captured.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's current size, so the PNG has the laid-out window's
        // dimensions.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen of " + screen.getClass().getSimpleName() + ": " + png);
    }
}

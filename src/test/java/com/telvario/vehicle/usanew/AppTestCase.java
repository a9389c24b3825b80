package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telvario.vehicle.usanew.mode.model.LoginModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend stand-in that the app is pointed at through its settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendServer server;

    @Before
    public void startServer() throws Exception {
        Field instance = PreferencesUtils.class.getDeclaredField("sINSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        PreferencesUtils.initializeInstance(AppApplication.getInstance());
        server = BackendServer.start(0, new File("stubs/server/data.json"));
        server.pointApp();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies from the server come in. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(20);
        }
        fail("condition not reached");
    }

    /** Logs in through the app's own model and stores the session as a successful login leaves it. */
    protected void signIn(final String user, final String password) throws Exception {
        final String[] reply = new String[1];
        new LoginModel().login(user, MainUtils.md5("HYZ" + user + password), "1", new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errCode) {
                reply[0] = "";
            }

            @Override
            public void connectSuccess(int responseCode, String body) {
                reply[0] = body;
            }
        });
        waitFor(() -> reply[0] != null);
        JSONObject json = new JSONObject(reply[0]);
        PreferencesUtils.getInstance().putStrings(new String[]{"username", "password", "userId", "userType", "token"},
                new String[]{user, password, json.optString("UId"), json.optString("UserType"), json.optString("TokenPass")});
        PreferencesUtils.getInstance().putBoolean(PreferencesUtils.KEY_LOGGED_ON, true);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Starts the activity that the given one started last. */
    protected static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) fail("nothing started from " + from);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        return start(type, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}

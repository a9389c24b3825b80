package com.telvario.vehicle.usanew;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.telvario.vehicle.usanew.mode.model.LoginModel;
import com.telvario.vehicle.usanew.mode.presenter.LoginPresenter;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.WelcomeActivity;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONObject;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend stand-in that the app is pointed at through its settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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

    /** Waits until every request that the app has sent is answered and its reply handled. */
    protected static void settle() throws Exception {
        Field client = OkHttpUtils.class.getDeclaredField("OK_HTTP_CLIENT");
        client.setAccessible(true);
        Dispatcher requests = ((OkHttpClient) client.get(null)).dispatcher();
        // A call ends after its reply is posted; the posted reply may send more requests.
        waitFor(() -> {
            if (requests.runningCallsCount() + requests.queuedCallsCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return requests.runningCallsCount() + requests.queuedCallsCount() == 0;
        });
    }

    /** Logs in through the app's own model and stores the session as a successful login leaves it. */
    protected void signIn(final String user, final String password) throws Exception {
        String digest = LoginPresenter.formatPassword(user, password);
        JSONObject json = new JSONObject(reply(r -> new LoginModel().login(user, digest, "1", r)));
        PreferencesUtils.getInstance().putStrings(new String[]{"username", "password", "userId", "userType", "token"},
                new String[]{user, digest, json.optString("UId"), json.optString("UserType"), json.optString("TokenPass")});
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
        type(activity.getWindow().getDecorView(), id, text);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The text of the TextView with the given id. */
    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs a model call and returns the body of the server's reply ("" on a failure). */
    protected static String reply(Consumer<BaseView.OnRequest> call) throws Exception {
        String[] reply = new String[1];
        call.accept(new BaseView.OnRequest() {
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
        return reply[0];
    }

    /** Signs in; the splash leads to Home with the given current device (null: none); waits until its devices are listed. */
    protected HomeActivity home(String serial) throws Exception {
        signIn("demo1234", "demo1234");
        PreferencesUtils.getInstance().putString("current_device", serial);
        WelcomeActivity welcome = start(WelcomeActivity.class, null);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        return listed((HomeActivity) follow(welcome));
    }

    /** Waits until Home lists the account's devices. */
    protected static HomeActivity listed(HomeActivity home) throws Exception {
        RecyclerView devices = home.findViewById(R.id.rv_devices);
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() > 0);
        return home;
    }

    /** Taps the drawer item with the given menu id and returns the screen it leads to. */
    protected static Activity fromDrawer(HomeActivity home, int menuId) throws Exception {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        ListView menu = home.findViewById(R.id.nav_menu_view);
        for (int i = 0; i < menu.getCount(); i++) {
            if (menu.getItemIdAtPosition(i) == menuId) menu.performItemClick(null, i, menuId);
        }
        // The app closes the drawer animated; Robolectric draws no frames, so the test ends the slide.
        drawer.closeDrawer(GravityCompat.START, false);
        return follow(home);
    }

    /** A finger's tap on the row, as RecyclerItemClickListener sees it. */
    protected static void tapRow(RecyclerView list, int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The GoogleMap of the screen's map fragment (R.id.map), once ready. */
    protected static GoogleMap map(Activity screen) throws Exception {
        android.app.Fragment platform = screen.getFragmentManager().findFragmentById(R.id.map);
        if (platform != null) return map(((MapFragment) platform)::getMapAsync);
        return map(((SupportMapFragment) ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentById(R.id.map))::getMapAsync);
    }

    /** The GoogleMap that getMapAsync hands over, once ready. */
    protected static GoogleMap map(Consumer<OnMapReadyCallback> getMapAsync) throws Exception {
        GoogleMap[] map = new GoogleMap[1];
        getMapAsync.accept(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The view of the dialog fragment with the given tag, once shown. */
    protected static View dialog(AppCompatActivity screen, String tag) throws Exception {
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return screen.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Clicks the positive button of the latest AlertDialog. */
    protected static void positive() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The message of the app's latest message dialog, "" if none. */
    protected static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : dialog.findViewById(R.id.message_dialog_text);
        return text == null ? "" : text.getText().toString();
    }

    /** Asserts that the screen has opened the SMS app to the number with the given text. */
    protected static void assertSms(Activity from, String number, String body) {
        ShadowLooper.idleMainLooper();
        Intent sms = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:" + number, sms.getDataString());
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    /** Picks the day in the date picker and presses its OK. */
    protected static void pickDay(DatePickerDialog picker, Calendar day) {
        picker.onDayOfMonthSelected(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        picker.getView().findViewById(R.id.ok).performClick();
    }
}

/*
 * Drives the account screens under Robolectric against the test server that AppTestCase starts
 * before each test. It covers login, account creation, registering a device and setting its APN by
 * SMS, binding an email and a phone, changing the password, permission checks and logout. Each
 * test starts an activity, types into views by id and clicks. It then uses follow to start the
 * intent that screen fired and reach the next one. Checks that depend on a server reply go through
 * waitFor or settle, while checks of local input validation read the latest toast right after the
 * click.
 */
package com.telvario.vehicle.usanew;

import android.Manifest;
import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.telvario.vehicle.usanew.listener.IPermissionCallBack;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.ui.activity.APNSettingActivity;
import com.telvario.vehicle.usanew.ui.activity.AccountManageActivity;
import com.telvario.vehicle.usanew.ui.activity.HomeActivity;
import com.telvario.vehicle.usanew.ui.activity.LoginActivity;
import com.telvario.vehicle.usanew.ui.activity.RegisterAPNActivity;
import com.telvario.vehicle.usanew.ui.activity.RegisterAccountActivity;
import com.telvario.vehicle.usanew.ui.activity.RegisterActivity;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PermissionUtil;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountJobsTest extends AppTestCase {
    private PreferencesUtils prefs;

    @Before
    public void takePrefs() {
        prefs = PreferencesUtils.getInstance();
    }

    @Test
    public void requestWithExpiredTokenReLogsInAndSucceeds() throws Exception {
        // Signs in the demo account for real, then overwrites the stored token with one the server
        // will not know.
        signIn("demo1234", "demo1234");
        prefs.putString("token", "expired");
        // reply blocks until the model reports success or failure; a failure yields an empty
        // string, which fails the contains check with the reply shown as the message.
        String reply = reply(new HomeModel()::getAllDevice);
        assertTrue(reply, reply.contains("My Car"));
        // The device list still arrives and the stored token has changed, so the request path must
        // have obtained a fresh token and repeated the request.
        assertNotEquals("expired", prefs.getToken());
    }

    @Test
    public void logInSavesUserAndOpensHome() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        // Only the user name is filled in, so the first click is refused locally and its toast can
        // be read at once, without waiting.
        type(login, R.id.edit_user_name, "demo1234");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.login_input_empty), toast());
        type(login, R.id.edit_password, "wrong1");
        click(login, R.id.btn_login);
        // A wrong password is only known from the server's answer, hence waitFor instead of a
        // direct toast read.
        waitFor(() -> login.getString(R.string.login_invalid_user).equals(toast()));
        type(login, R.id.edit_password, "demo1234");
        click(login, R.id.btn_login);
        // A successful login finishes LoginActivity; follow then starts the intent it fired, which
        // must be HomeActivity.
        waitFor(login::isFinishing);
        HomeActivity home = (HomeActivity) follow(login);
        RecyclerView devices = (RecyclerView) home.findViewById(R.id.rv_devices);
        // The adapter is set only once the device reply is handled, so the wait covers both a
        // missing adapter and a partly filled one until it reaches three rows.
        waitFor(() -> devices.getAdapter() != null && devices.getAdapter().getItemCount() == 3);
        // The stored password is the md5 of a fixed prefix followed by the user name and then the
        // password, not the typed password itself.
        assertEquals(MainUtils.md5("HYZdemo1234demo1234"), prefs.getString("password"));
        assertEquals("1", prefs.getString("userId"));
        assertEquals("1", prefs.getString("userType"));
        assertFalse(prefs.getToken().isEmpty());
    }

    @Test
    public void createAccountFromLoginScreenThenLogIn() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_create_account);
        // The register screen is started for a result. Robolectric does not deliver that result by
        // itself, so the captured request is handed back with receiveResult once RegisterActivity
        // finishes.
        ShadowActivity.IntentForResult request = shadowOf(login).peekNextStartedActivityForResult();
        assertEquals(LoginActivity.REQUEST_CODE_REGISTER, request.requestCode);
        RegisterActivity register = (RegisterActivity) follow(login);
        type(register, R.id.register_username, "abcde");
        type(register, R.id.register_password, "secret1");
        type(register, R.id.register_re_password, "secret1");
        click(register, R.id.register_submit);
        // A five-character user name is refused with the length error before any request is sent.
        assertEquals(register.getString(R.string.register_input_length_error), toast());
        // Only the user name is retyped; the two password fields keep the values typed above.
        type(register, R.id.register_username, "0044777123");
        click(register, R.id.register_submit);
        waitFor(register::isFinishing);
        // Delivers RegisterActivity's result code and data to LoginActivity, which must copy the
        // new user name and password into its fields.
        shadowOf(login).receiveResult(request.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        assertEquals("0044777123", text(login, R.id.edit_user_name));
        assertEquals("secret1", text(login, R.id.edit_password));
        // Nothing is clicked here, so LoginActivity finishing shows that it starts the login by
        // itself after a registration result.
        waitFor(login::isFinishing);
        assertEquals("0044777123", prefs.getString("username"));
    }

    @Test
    public void registerPhoneOnDeviceBySms() throws Exception {
        RegisterAPNActivity choice = registerDeviceScreen();
        // No sign-in is needed: the device registration screens are reached from the login screen.
        click(choice, R.id.register_account_btn);
        RegisterAccountActivity screen = (RegisterAccountActivity) follow(choice);
        type(screen, R.id.account_device_country_code, "1");
        type(screen, R.id.account_device_phone_number, "5550100");
        type(screen, R.id.account_mobile_country_code, "44");
        type(screen, R.id.account_mobile_phone_number, "7700900");
        type(screen, R.id.account_register_password, "123456");
        // The confirmation differs by one digit, so the mismatch toast comes before any
        // confirmation dialog.
        type(screen, R.id.account_register_confirm_password, "123457");
        click(screen, R.id.account_btn_register);
        assertEquals(screen.getString(R.string.register_repassword_error), toast());
        type(screen, R.id.account_register_confirm_password, "123456");
        click(screen, R.id.account_btn_register);
        // positive confirms the AlertDialog that a valid form opens; the SMS intent is started
        // only after that.
        positive();
        // The SENDTO number is the device country code followed by the device number ("1" +
        // "5550100"). The body embeds the password and the mobile country code joined to the
        // mobile number ("44" + "7700900").
        assertSms(screen, "15550100", "*master*123456*447700900**GPRS*2");
    }

    @Test
    public void setApnBySms() throws Exception {
        RegisterAPNActivity choice = registerDeviceScreen();
        click(choice, R.id.apn_setting_btn);
        APNSettingActivity screen = (APNSettingActivity) follow(choice);
        type(screen, R.id.edit_device_country_code, "1");
        type(screen, R.id.edit_device_phone_number, "5550100");
        click(screen, R.id.btn_apn_setting);
        // Without an APN name the form is refused locally, before any dialog.
        assertEquals(screen.getString(R.string.apn_empty), toast());
        type(screen, R.id.apn_setting_apn, "internet");
        click(screen, R.id.btn_apn_setting);
        positive();
        // The same device number is built as above, and the body carries the typed APN name.
        assertSms(screen, "15550100", "*apn*internet**GPRS*2");
    }

    @Test
    public void bindEmailAndPhone() throws Exception {
        // home(null) signs in, passes the splash with no current device and waits for the device
        // list; the drawer's account item then leads to AccountManageActivity.
        AccountManageActivity account = (AccountManageActivity) fromDrawer(home(null), R.id.menu_account_manage);
        click(account, R.id.account_bind_email);
        // dialog waits for the DialogFragment with this tag and returns its root view, so its
        // fields are reached through that view rather than through the activity.
        View bind = dialog(account, "BindEmail");
        TextView email = bind.findViewById(R.id.email_bind_address);
        email.setText("abc@");
        bind.findViewById(R.id.email_send_code_btn).performClick();
        // An address with no domain part is rejected locally, before any code is requested.
        assertEquals(account.getString(R.string.email_invalid_address), toast());
        email.setText("amy@example.com");
        bindWithCode(account, "BindEmail", R.id.email_send_code_btn, R.id.email_bind_code, R.id.email_bind_btn, "amy@example.com");
        // The email line on the account screen changes only after the bind reply is handled, hence
        // the wait.
        waitFor(() -> "amy@example.com".equals(text(account, R.id.account_text_email)));

        click(account, R.id.account_bind_phone);
        // The phone dialog's number is typed through its root view, which the dialog helper
        // returns once the fragment is shown.
        type(dialog(account, "BindPhone"), R.id.phone_bind_number, "447700900");
        bindWithCode(account, "BindPhone", R.id.phone_send_code_btn, R.id.phone_bind_code, R.id.phone_bind_btn, "447700900");
        waitFor(() -> "447700900".equals(text(account, R.id.account_text_phone)));
    }

    @Test
    public void changePasswordThenLogInWithIt() throws Exception {
        AccountManageActivity account = (AccountManageActivity) fromDrawer(home(null), R.id.menu_account_manage);
        // New and repeated passwords differ, so the mismatch toast is checked first.
        View change = changePassword(account, "demo1234", "abcdef", "abcdeg");
        assertEquals(account.getString(R.string.change_pwd_re_error), toast());
        type(change, R.id.change_password_re, "abcdef");
        // Now the repeat matches but the old password is wrong. The toast is read right after the
        // click, so the old password is checked without a server round trip.
        type(change, R.id.change_password_old, "demo4321");
        change.findViewById(R.id.change_password_btn).performClick();
        assertEquals(account.getString(R.string.change_pwd_old_error), toast());
        type(change, R.id.change_password_old, "demo1234");
        change.findViewById(R.id.change_password_btn).performClick();
        // Only the success toast needs the server's answer, hence the wait here.
        waitFor(() -> account.getString(R.string.change_pwd_success).equals(toast()));

        LoginActivity login = start(LoginActivity.class, null);
        // A fresh login screen shows no password after the change, so the new password must be
        // typed, and the screen finishing shows the server accepted it.
        assertEquals("", text(login, R.id.edit_password));
        type(login, R.id.edit_password, "abcdef");
        click(login, R.id.btn_login);
        waitFor(login::isFinishing);
    }

    @Test
    public void passwordChangeAnsweredAfterTheDialogIsClosedIsStillKept() throws Exception {
        AccountManageActivity account = (AccountManageActivity) fromDrawer(home(null), R.id.menu_account_manage);
        // The new and repeated passwords match, so the change request goes out before the dialog
        // is closed.
        changePassword(account, "demo1234", "abcdef", "abcdef");
        ((DialogFragment) account.getSupportFragmentManager().findFragmentByTag("ChangePassword")).dismissAllowingStateLoss();
        // executePendingTransactions makes the dismissal take effect now, before any reply is
        // handled.
        account.getSupportFragmentManager().executePendingTransactions();
        // settle waits until no OkHttp call is running or queued and each posted reply has run.
        // The stored digest must then be the one for the new password even though its dialog is
        // gone.
        settle();
        assertEquals(MainUtils.md5("HYZdemo1234abcdef"), prefs.getString("password"));
    }

    @Test
    public void checkingSeveralPermissionsAnswersOnce() {
        Activity screen = start(LoginActivity.class, null);
        StringBuilder calls = new StringBuilder();
        IPermissionCallBack callBack = new IPermissionCallBack() {
            public void onShouldShowRequestPermissionRationale() { calls.append("rationale "); }
            public void onShouldNotShowRequestPermissionRationale() { calls.append("request "); }
            public void onPermissionGranted() { calls.append("granted "); }
        };
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION};
        // Only CAMERA is granted, so one of the two permissions is still missing.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionUtil.checkPermissions(both, screen, callBack);
        // With a permission still missing, exactly one request callback is made, not one per
        // permission, and neither granted nor rationale is called.
        assertEquals("request ", calls.toString());
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PermissionUtil.checkPermissions(both, screen, callBack);
        // Once both are granted, the second check adds a single granted call and nothing else.
        assertEquals("request granted ", calls.toString());
    }

    @Test
    public void logOutFromDrawer() throws Exception {
        // Push notifications are switched on before Home opens, so Home subscribes to the push
        // topic that the logout must drop.
        prefs.putBoolean("push_notification", true);
        HomeActivity home = home(null);
        assertTrue(FirebaseMessaging.getTopics().contains("PUSH_1"));
        // fromDrawer returns the screen the logout item starts, which must be LoginActivity.
        Activity login = fromDrawer(home, R.id.menu_logout);
        assertTrue(login instanceof LoginActivity);
        // The user name stays filled in while the password is cleared and the loggedOn flag is
        // reset.
        assertEquals("demo1234", text(login, R.id.edit_user_name));
        assertEquals("", text(login, R.id.edit_password));
        assertFalse(prefs.getBoolean("loggedOn"));
        assertFalse(FirebaseMessaging.getTopics().contains("PUSH_1"));
    }

    /** Opens the change-password dialog, fills it in and submits it. */
    private static View changePassword(AccountManageActivity account, String old, String next, String again) throws Exception {
        click(account, R.id.account_change_password_btn);
        View change = dialog(account, "ChangePassword");
        type(change, R.id.change_password_old, old);
        type(change, R.id.change_password_new, next);
        type(change, R.id.change_password_re, again);
        change.findViewById(R.id.change_password_btn).performClick();
        // Returns the dialog's root view so callers can retype fields and click again without
        // reopening the dialog.
        return change;
    }

    /**
     * Opens the device registration choice screen through the login screen's register button.
     */
    private static RegisterAPNActivity registerDeviceScreen() throws Exception {
        LoginActivity login = start(LoginActivity.class, null);
        click(login, R.id.btn_register);
        return (RegisterAPNActivity) follow(login);
    }

    private void bindWithCode(AppCompatActivity screen, String tag, int sendId, int codeId, int bindId, String address) throws Exception {
        View dialog = dialog(screen, tag);
        dialog.findViewById(sendId).performClick();
        // The "sent" toast follows the server's reply to the send request, so waiting for it
        // ensures the server holds a code before one is read.
        waitFor(() -> screen.getString(R.string.verification_has_sent).equals(toast()));
        // server.verifyCode returns the code the server issued for this address, so the bind
        // passes only if the dialog requested a code for that same address.
        type(dialog, codeId, server.verifyCode(address));
        dialog.findViewById(bindId).performClick();
    }
}

/*
 * Background service that keeps the stored login token fresh. Ten minutes after creation, and
 * every ten minutes after that, it logs in again with the username, password and user type kept in
 * PreferencesUtils and saves the returned TokenPass. The repeating task runs on the main-thread
 * handler and is cancelled when the service is destroyed. onBind returns null, so the service
 * works only as a started service.
 */
package com.telvario.vehicle.usanew.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.mode.model.LoginModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import org.json.JSONObject;

public class HelperServices extends Service {

    /**
     * 10 × 60 × 1000 = 600,000 ms, which is ten minutes between refreshes.
     */
    private static final int TOKEN_REFRESH_DELAY_MS = 10 * 60 * 1000;

    private Runnable mUpdateTokenTask = new Runnable() {
        @Override
        public void run() {
            // The next run is queued first, so the cycle continues even when this login fails or
            // its response is ignored.
            MainUtils.mainThreadHandler().postDelayed(mUpdateTokenTask, TOKEN_REFRESH_DELAY_MS);
            PreferencesUtils preferences = PreferencesUtils.getInstance();
            String username = preferences.getString(PreferencesUtils.KEY_USERNAME);
            String md5Password = preferences.getString(PreferencesUtils.KEY_PASSWORD);
            String userType = preferences.getString(PreferencesUtils.KEY_USER_TYPE);
            new LoginModel().login(username, md5Password, userType, new BaseView.OnRequest() {
                @Override
                public void connectFailure(int errCode) {
                    Logger.ec(errCode);
                }

                @Override
                public void connectSuccess(int code, String info) {
                    Logger.response(code, info);
                    // An empty body, a "the password invalid" message, a non-200 code or
                    // unparseable JSON each leave the stored token unchanged.
                    if (TextUtils.isEmpty(info)) {
                        return;
                    }
                    if (info.indexOf("the password invalid") > -1) {
                        return;
                    }
                    if (code != 200) {
                        return;
                    }
                    JSONObject result = JSONUtils.parseString2Object(info);
                    if (result == null) {
                        return;
                    }
                    int uId = result.optInt("UId", 0);

                    // A missing UId reads as 0, so only a positive user id counts as a successful
                    // login.
                    if (uId > 0) {
                        String tokenPass = result.optString("TokenPass");
                        preferences.putString(PreferencesUtils.KEY_TOKEN, tokenPass);
                    }
                }
            });

        }
    };

    public HelperServices() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Handler handler = MainUtils.mainThreadHandler();
        // Any copy of this task already queued is removed before one is posted, so only one is
        // pending.
        removeUpdateTask();
        handler.postDelayed(mUpdateTokenTask, TOKEN_REFRESH_DELAY_MS);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Without this, the task would keep rescheduling itself on the main handler after the
        // service is gone.
        removeUpdateTask();
    }

    private void removeUpdateTask() {
        MainUtils.mainThreadHandler().removeCallbacks(mUpdateTokenTask);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

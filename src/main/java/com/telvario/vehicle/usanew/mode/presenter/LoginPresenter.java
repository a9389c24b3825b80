package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.LoginModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.LoginView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import org.json.JSONObject;

/**
 * Drives the login screen. It keeps the credentials of the latest attempt so the username and the
 * password's digest can be saved once the asynchronous response succeeds.
 */
public class LoginPresenter {
    private LoginView mView;
    private Context mContext;
    private LoginModel mModel;
    /**
     * Sent unchanged with every login request; nothing in this class changes it.
     */
    private String userType = "1";

    private String mUsername;
    private String mPassword;

    public LoginPresenter(Context context, LoginView view) {
        mContext = context;
        mView = view;
        mModel = new LoginModel();
    }

    /**
     * combine password with prefix and md5
     *
     * @param username
     * @param password
     * @return
     */
    public static String formatPassword(String username, String password) {
        // The digest input is the literal prefix, then the username, then the password. For
        // example "amy" and "pw" hash "HYZamypw". The model receives only this digest, never the
        // raw password.
        return MainUtils.md5("HYZ" + username + password);
    }

    /**
     * handle login button clicked event, validate input and network,
     * call model to perform login request, response by interface function
     *
     * @param username
     * @param password
     */
    public void handleLogin(String username, String password) {
        // The network check comes first, so when offline the method returns without reporting
        // empty input and without a loading dialog.
        if (!mView.network()) {
            return;
        }
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            mView.usernameOrPasswordEmpty();
            return;
        }
        // Kept in fields because saveUser runs later from the callback. A second call before the
        // response arrives overwrites them.
        mUsername = username;
        mPassword = password;
        mView.showLoading(mContext.getString(R.string.login_wait), true);
        String md5Password = formatPassword(username, password);
        mModel.login(username, md5Password, userType, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                mView.loginFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                // Under maintenance, nothing else is called on the view from here, not even
                // dismissLoading.
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                if (TextUtils.isEmpty(response)) {
                    mView.loginFailure();
                    mView.dismissLoading();
                    return;
                }
                // Checked before the status code, so a credentials message in the body is reported
                // as a credential error even on a non-200 status.
                if (response.indexOf("the password invalid") > -1) {//username or password incorrect
                    mView.usernameOrPasswordError();
                    mView.dismissLoading();
                    return;
                }
                if (statusCode != 200) {//status code is not 200
                    mView.loginFailure();
                    mView.dismissLoading();
                    return;
                }
                JSONObject targetObj = JSONUtils.parseString2Object(response);
                if (targetObj == null) {//parse json failed
                    mView.loginFailure();
                    mView.dismissLoading();
                    return;
                }
                //compare value of UId
                int uid = targetObj.optInt("UId", 0);
                if (uid > 0) {
                    handleLoginSuccess(targetObj);
                } else {
                    mView.loginFailure();
                    mView.dismissLoading();
                }
            }
        });
    }


    /**
     * handle login success event, save user information
     *
     * @param jsonObject
     */
    private void handleLoginSuccess(JSONObject jsonObject) {
        saveUser(jsonObject);
    }

    /**
     * save user information to storage, inform view login success
     *
     * @param jsonObject
     */
    private void saveUser(JSONObject jsonObject) {
        // Keys and values are paired by index, so both arrays must keep the same order. The raw
        // password's digest is stored, never the raw password. Missing fields are stored as empty strings.
        String[] keys = new String[]{"username", "password", "userId", "userType", "token"};
        String[] values = new String[]{mUsername, formatPassword(mUsername, mPassword), jsonObject.optString("UId"),
                jsonObject.optString("UserType"), jsonObject.optString("TokenPass")};
        PreferencesUtils.getInstance().putStrings(keys, values);
        mView.dismissLoading();
        mView.loginSuccess(false);
    }
}

package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.RegisterModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.RegisterView;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;

/**
 * Validates registration input and sends the request. On success it returns the entered
 * credentials to the view.
 */
public class RegisterPresenter {
    private Context mContext;
    private RegisterView mView;
    private RegisterModel mModel;
    private String mUsername;
    private String mPassword;
    private String mRePassword;

    public RegisterPresenter(Context context, RegisterView view) {
        mContext = context;
        mView = view;
        mModel = new RegisterModel();
    }

    /**
     * handle register event, call model to perform register request if and only if check network and validate input passed,
     * request result will response by interface function
     * * username >>> length great than or equal to 6
     * * password >>> length great than or equal to 6
     * * re-password >>> check with password
     *
     * @param username
     * @param password
     * @param rePassword
     */
    public void register(String username, String password, String rePassword) {
        // Stored before validation because checkUsernameAndPasswordValid reads the fields, not
        // the parameters.
        mUsername = username;
        mPassword = password;
        mRePassword = rePassword;
        // Input is validated before the network check, so input errors are shown even when
        // offline.
        if (!checkUsernameAndPasswordValid()) return;
        if (!mView.network()) {
            return;
        }
        mView.showLoading(mContext.getString(R.string.word_loading), true);
        // The raw password is sent here; the login flow sends a digest instead.
        mModel.register(username, password, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.registerFailure();
                mView.dismissLoading();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                if (TextUtils.isEmpty(response)) {
                    mView.registerFailure();
                    return;
                }
                if (statusCode != 200) {
                    mView.registerFailure();
                    return;
                }
                int resultCode = MainUtils.parse2Integer(response, 0);
                if (resultCode > 0) {
                    // Any positive integer body counts as success. The view receives the raw
                    // username and password as entered.
                    mView.registerSuccess(username, password);
                } else {
                    mView.registerFailure();
                }
            }
        });
    }

    /**
     * check username and password if they're valid
     *
     * @return true:valid
     */
    private boolean checkUsernameAndPasswordValid() {
        // Checks run in order (empty, then length, then match), so only the first problem is
        // reported.
        if (TextUtils.isEmpty(mUsername) || TextUtils.isEmpty(mPassword) || TextUtils.isEmpty(mRePassword)) {
            mView.inputHasEmpty();
            return false;
        }
        // Both values need at least 6 characters: "abcde" is rejected, "abcdef" passes. The
        // re-entered password is covered by the equality check.
        if (mUsername.length() < 6 || mPassword.length() < 6) {
            mView.inputLengthInvalid();
            return false;
        }
        if (!mPassword.equals(mRePassword)) {
            mView.rePasswordInvalid();
            return false;
        }
        return true;
    }
}

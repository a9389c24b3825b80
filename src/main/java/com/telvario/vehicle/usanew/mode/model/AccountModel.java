/*
 * Sends account requests: a password change, and email or phone verification. Each method joins
 * URL_BASE with an endpoint path, fills a form map, adds the stored token as a header and posts
 * through OkHttpUtils. onFailure is passed on as connectFailure and onResponse as connectSuccess,
 * with code and body unchanged, so parsing and error checks fall to the caller.
 */
package com.telvario.vehicle.usanew.mode.model;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

public class AccountModel {

    /**
     * Posts Id and Password; the new password is sent as given, with no hashing or checks here.
     */
    public void changePassword(String id, String password, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.ACCOUNT_PASSWORD.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("Id", id);
        params.put("Password", password);
        Map<String, String> headers = new HashMap<>();
        // The token is fetched on every call rather than cached, so the one sent is whichever
        // token was stored before this call.
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makePostRequest(url, params, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int code) {
                onRequest.connectFailure(code);
            }

            @Override
            public void onResponse(int code, String str) {
                onRequest.connectSuccess(code, str);
            }
        });
    }


    /**
     * Posts EmailAddress, and carries the code as a header rather than as a form field.
     */
    public void verificationEmailCode(String email, String verifyCode, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.VERIFY_EMAIL.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("EmailAddress", email);

        Map<String, String> headers = new HashMap<>();
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        // TextUtils.isEmpty is true for both null and "", so in either case the VerifyCode header
        // is left out and only the address is sent.
        if (!TextUtils.isEmpty(verifyCode)){
            headers.put("VerifyCode", verifyCode);
        }
        OkHttpUtils.makePostRequest(url, params, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int code) {
                onRequest.connectFailure(code);
            }

            @Override
            public void onResponse(int code, String str) {
                onRequest.connectSuccess(code, str);
            }
        });
    }

    /**
     * Same flow as the email check, posting PhoneNumber to VERIFY_PHONE instead.
     */
    public void verificationPhoneCode(String phone, String verifyCode, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.VERIFY_PHONE.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("PhoneNumber", phone);

        Map<String, String> headers = new HashMap<>();
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        if (!TextUtils.isEmpty(verifyCode)){
            headers.put("VerifyCode", verifyCode);
        }
        OkHttpUtils.makePostRequest(url, params, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int code) {
                onRequest.connectFailure(code);
            }

            @Override
            public void onResponse(int code, String str) {
                onRequest.connectSuccess(code, str);
            }
        });
    }
}

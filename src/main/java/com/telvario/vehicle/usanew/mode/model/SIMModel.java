/*
 * Requests about SIM cards and the account balance, built on two bases other than URL_BASE: the
 * balance lookup uses URL_MONEY, and binding, charging, the trial charge, the device lookup and
 * SMS use URL_M2M. Every method that takes an OnRequest reads the stored token into a header, then
 * either GETs with values in the path or POSTs a form map through OkHttpUtils. onFailure reaches
 * the caller as connectFailure and onResponse as connectSuccess, with code and body left for the
 * caller to interpret.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

public class SIMModel {

    /**
     * Builds on URL_MONEY rather than URL_M2M, with the currency text as the final path segment.
     */
    public void getAccountBalance(String currency, final BaseView.OnRequest onRequest) {
        // The currency is appended to the path unencoded, so it must contain only URL-safe characters.
        String url = ServerEnum.URL_MONEY.getValue() + ServerEnum.MONEY_POINT_BALANCE.getValue() + currency;
        Map<String, String> headers = new HashMap<>();
        // The token comes from PreferencesUtils at call time, as in every request method in this
        // class.
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeGetRequest(url, headers, new OkHttpUtils.CallBack() {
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
     * Sends only the token header, to M2M_BIND_ALL.
     */
    public void getBoundM2M(final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_M2M.getValue() + ServerEnum.M2M_BIND_ALL.getValue();
        Map<String, String> headers = new HashMap<>();
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeGetRequest(url, headers, new OkHttpUtils.CallBack() {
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
     * Charges the given amount to the IMSI through the charge path, paid from the account's
     * balance in the given currency ("USD" or "CNY").
     */
    public void topUpSIM(String imsi, float cost, String currency, final BaseView.OnRequest onRequest) {
        // Unlike the balance lookup, charging goes to URL_M2M, not URL_MONEY.
        String url = ServerEnum.URL_M2M.getValue() + ServerEnum.M2M_CHARGE.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("IMSI", imsi);
        // Float concatenation uses Float.toString: 5f becomes "5.0", 12.5f becomes "12.5", and
        // values of ten million or more switch to forms like "1.0E7", so the text sent depends on
        // that format.
        params.put("Cost", cost + "");
        params.put("Currency", currency);
        Map<String, String> headers = new HashMap<>();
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
     * Posts the IMSI with a caller-supplied UserId to M2M_BIND.
     */
    public void bindSIM(String imsi, String userId, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_M2M.getValue() + ServerEnum.M2M_BIND.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("IMSI", imsi);
        params.put("UserId", userId);
        Map<String, String> headers = new HashMap<>();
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
     * GETs M2M_GET_DEVICE with the IMSI as the last path segment; the body comes back unparsed
     * through connectSuccess.
     */
    public void getDeviceByIMSI(String imsi, final BaseView.OnRequest onRequest) {
        // The IMSI goes straight into the path without encoding.
        String url = ServerEnum.URL_M2M.getValue() + ServerEnum.M2M_GET_DEVICE.getValue() + imsi;
        Map<String, String> headers = new HashMap<>();
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeGetRequest(url, headers, new OkHttpUtils.CallBack() {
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
     * Posts the SIM identifier and the message text as SIM and Msg; the message is sent as given,
     * with no length or character checks here.
     */
    public void sendSMS(String sim, String msg, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_M2M.getValue() + ServerEnum.M2M_SEND_SMS.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("SIM", sim);
        params.put("Msg", msg);
        Map<String, String> headers = new HashMap<>();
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
     * Posts to M2M_TRY with only the IMSI taken from the caller.
     */
    public void tryOut(String imsi, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_M2M.getValue() + ServerEnum.M2M_TRY.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("IMSI", imsi);
        // Cost is fixed at the string "1" whatever the input, unlike topUpSIM, where the caller
        // sets cost and currency; no Currency field is sent.
        params.put("Cost", 1 + "");
        Map<String, String> headers = new HashMap<>();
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


    public void sendCommand() {

    }
}

/*
 * GET requests for account details, the device list, and the GPS and power data of one device.
 * Each builds its URL from URL_BASE and an endpoint path. The per-device calls add the serial
 * number, and where needed the time bounds, as path segments, because makeGetRequest here takes no
 * parameter map. The stored token goes in a header, and the OkHttpUtils result is forwarded to
 * OnRequest without parsing.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

public class HomeModel {

    /**
     * Sends no values besides the token header.
     */
    public void getAccountDetails(final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.ACCOUNT_DETAILS.getValue();
        Map<String, String> headers = new HashMap<>();
        // The token is looked up when the call is made, so it must already be stored in
        // PreferencesUtils.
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
     * Like getAccountDetails, sends nothing but the token header, here to DEVICE_ALL.
     */
    public void getAllDevice(final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.DEVICE_ALL.getValue();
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


    public void getGPSByDevice(String serialNumber, final BaseView.OnRequest onRequest) {
        // Appends the serial number directly after GPS_BATCH; no slash or encoding is added here.
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.GPS_BATCH.getValue() + serialNumber;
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


    public void getGPSByTimePeriod(String serialNumber, long from, long to, final BaseView.OnRequest onRequest) {
        // The path is GPS_RANGE followed by serial, from and to joined by slashes; for serial
        // "A1", from 100 and to 200 it ends in "A1/100/200". The longs are written in decimal, and
        // nothing checks that from comes before to.
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.GPS_RANGE.getValue() + serialNumber + "/" + from + "/" + to;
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


    public void getPowerByDevice(String serialNumber, final BaseView.OnRequest onRequest) {
        // Same shape as getGPSByDevice, with POWER_BATCH in place of GPS_BATCH.
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.POWER_BATCH.getValue() + serialNumber;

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
}

/*
 * Device requests on URL_BASE: binding by a code, deleting, renaming and saving a custom key-value
 * attribute. Every method posts a form map with the stored token in a header through OkHttpUtils,
 * and hands the outcome to the caller's OnRequest: onFailure as connectFailure, and onResponse as
 * connectSuccess with status and body unparsed. The class holds no fields, so on the client side
 * each call is independent of the others.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

public class DeviceModel {

    public void bindDevice(String code, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.DEVICE_BIND.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("Code", code);
        Map<String, String> headers = new HashMap<>();
        // The token is read from PreferencesUtils on each call, so it reflects whatever was last
        // saved there.
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makePostRequest(url, params, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int code) {
                // Here code is the callback's own int parameter, which shadows the bind code
                // argument of bindDevice.
                onRequest.connectFailure(code);
            }

            @Override
            public void onResponse(int code, String str) {
                onRequest.connectSuccess(code, str);
            }
        });
    }

    /**
     * Posts all four identifying fields; a null argument still adds its key to the map, and how a
     * null value is sent is left to OkHttpUtils.
     */
    public void deleteDevice(String serialNumber, String displayName, String uId, String uType, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.DEVICE_DELETE.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("SerialNumber", serialNumber);
        params.put("DisplayName", displayName);
        params.put("UId", uId);
        params.put("UType", uType);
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
     * Posts SerialNumber with the new DisplayName to DEVICE_UPDATE; the name is sent as given,
     * with no trimming or length check.
     */
    public void updateDisplayName(String serialNumber, String displayName, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.DEVICE_UPDATE.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("SerialNumber", serialNumber);
        params.put("DisplayName", displayName);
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
     * Stores one attribute per call: Key and Value go as separate form fields next to
     * SerialNumber, so several attributes need several calls.
     */
    public void saveCustomAttr(String serialNumber, String key, String value, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.DEVICE_CUSTOM_ATTR.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("SerialNumber", serialNumber);
        params.put("Key", key);
        params.put("Value", value);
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
}

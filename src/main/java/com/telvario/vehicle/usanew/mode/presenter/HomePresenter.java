/*
 * Drives the home screen through a HomeView and one HomeModel. getAccountDetails stores the
 * account's phone number and email in PreferencesUtils. getAllDevice refreshes the cached device
 * list through DeviceUtils and builds GPSDevice entries for the view. getLastPointByDevice chains
 * two requests: it fetches the latest GPS point, then that device's power value, and delivers the
 * point only after the power step sets it. Every handler first lets the view check for server
 * maintenance.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.HomeView;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 主页逻辑控制实现
 */

public class HomePresenter {

    private HomeView mView;
    private HomeModel mModel;

    public HomePresenter(HomeView mView) {
        this.mView = mView;
        mModel = new HomeModel();
    }

    public void updateToken() {

    }

    //用户详情
    public void getAccountDetails() {
        if (!mView.network()) {
            return;
        }

        // Results go only to preferences; no view callback fires on success or failure.
        mModel.getAccountDetails(new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
                    JSONArray jsonArray = JSONUtils.parseString2Array(responseString);
                    if (jsonArray == null || jsonArray.length() == 0) {
                        return;
                    }
                    JSONObject jsonObject = jsonArray.optJSONObject(0);
                    if (jsonObject == null) {
                        return;
                    }
                    // The literal text "null" is treated like a missing value, so both cases store
                    // "".
                    String phoneNumber = jsonObject.optString("PhoneNumber", "");
                    if( TextUtils.isEmpty(phoneNumber) || phoneNumber.equals("null")){
                        PreferencesUtils.getInstance().putString("phoneNumber", "");
                    } else {
                        PreferencesUtils.getInstance().putString("phoneNumber", phoneNumber);
                    }

                    String emailAddress = jsonObject.optString("EmailAddress", "");
                    if( TextUtils.isEmpty(emailAddress) || emailAddress.equals("null")){
                        PreferencesUtils.getInstance().putString("emailAddress", "");
                    } else {
                        PreferencesUtils.getInstance().putString("emailAddress", emailAddress);
                    }

                }
            }
        });
    }

    /**
     * Each outcome except a maintenance status either replaces the cached device array or clears
     * it, so the cache never keeps a stale list after a reply.
     */
    public void getAllDevice() {
        if (!mView.network()) {
            return;
        }

        mModel.getAllDevice(new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.queryDeviceFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {
                Logger.response(statusCode, responseString);
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                // The empty-body check runs before the status check, so an empty body reports
                // noDevice even when the status is not 200.
                if (TextUtils.isEmpty(responseString)) {
                    mView.noDevice();
                    DeviceUtils.cleanDeviceArray();
                    return;
                }

                if (statusCode != 200) {
                    DeviceUtils.cleanDeviceArray();
                    mView.queryDeviceFailure();
                    return;
                }

                JSONArray jsonArray = JSONUtils.parseString2Array(responseString);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    mView.noDevice();
                    DeviceUtils.cleanDeviceArray();
                    return;
                }

                // The raw array is cached before parsing, so the cache also holds entries that
                // parseGPSDevice skips.
                DeviceUtils.saveDeviceArray(jsonArray);
                parseGPSDevice(jsonArray);
            }
        });
    }

    private void parseGPSDevice(JSONArray jsonArray) {
        List<GPSDevice> list = new ArrayList<>();

        // Entries that are not JSON objects are skipped, and missing fields become "" through
        // optString, so the list can be shorter than the array.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject != null) {
                String serialNumber = jsonObject.optString("SerialNumber");
                String displayName = jsonObject.optString("DisplayName");
                list.add(new GPSDevice(serialNumber, displayName, jsonObject.optString("CountryCode"), jsonObject.optString("PhoneNumber")));
            }
        }

        mView.queryDeviceSuccess(list);
    }

    public void getLastPointByDevice(final String serialNumber) {

        mModel.getGPSByDevice(serialNumber, new BaseView.OnRequest() {

            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.queryGPSFailure(serialNumber);
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                if (TextUtils.isEmpty(responseString) || statusCode != 200) {
                    mView.noGPSData(serialNumber);
                    return;
                }

                JSONArray jsonArray = JSONUtils.parseString2Array(responseString);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    mView.noGPSData(serialNumber);
                    return;
                }

                parseGPSPoint(jsonArray, serialNumber);
            }
        });
    }

    /**
     * A point found here is not sent to the view yet; it goes on to the power request, which
     * delivers it.
     */
    private void parseGPSPoint(JSONArray jsonArray, String serialNumber) {
        JSONObject jsonObject = jsonArray.optJSONObject(0);
        if (jsonObject != null) {
            getDevicePowerInfo(GPSPoint.parseFromJSONObject(jsonObject));
        } else {
            mView.noGPSData(serialNumber);
        }
    }

    /**
     * The power value is attached to the same GPSPoint object before the view receives it, and the
     * point is final so the callbacks can use it.
     */
    private void getDevicePowerInfo(final GPSPoint point) {
        mModel.getPowerByDevice(point.getSerialNumber(), new BaseView.OnRequest() {

            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                // On a connection failure the point is not delivered; only the serial number is
                // reported.
                mView.queryDevicePowerFailure(point.getSerialNumber());
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                if (TextUtils.isEmpty(responseString) || statusCode != 200) {
                    // An empty body or non-200 status still delivers the point, with power set to
                    // 0.
                    point.setPower(0);
                    mView.queryDeviceGPSInfoSuccess(point);
                    return;
                }

                JSONArray jsonArray = JSONUtils.parseString2Array(responseString);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    point.setPower(0);
                    mView.queryDeviceGPSInfoSuccess(point);
                    return;
                }

                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject == null) {
                    // A point always reaches queryDeviceGPSInfoSuccess from here, with power 0
                    // when the first element is not an object or lacks "PowerValue".
                    point.setPower(0);
                } else {
                    point.setPower(jsonObject.optInt("PowerValue", 0));
                }

                mView.queryDeviceGPSInfoSuccess(point);
            }
        });
    }
}

/*
 * Loads the data shown on a device profile and saves edits to it. The latest GPS point, battery
 * power and a street address for given coordinates are fetched separately, and each result or
 * failure goes to the DeviceProfileView held in mView. Name and phone edits instead report to a
 * DeviceProfileView.Edit passed in per call and use a new DeviceModel. Each response handler first
 * lets the view check for server maintenance, then checks status and body before parsing JSON.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.hanler.map.util.GMapAddress;
import com.telvario.vehicle.usanew.mode.model.DeviceModel;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.DeviceProfileView;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description : 设备卫星页面逻辑实现。
 */

public class DeviceProfilePresenter {

    private DeviceProfileView mView;
    private HomeModel homeModel;

    /**
     * Leaves mView and homeModel unset; only updateDeviceDisplayName and saveCustomByPhoneNumber
     * can work after it, since they take their view as an argument and create their own
     * DeviceModel.
     */
    public DeviceProfilePresenter() {

    }

    public DeviceProfilePresenter(DeviceProfileView mView) {
        this.mView = mView;
        homeModel = new HomeModel();
    }

    /**
     * Only the first element of the returned array is used as the latest point.
     */
    public void getLastGPSPoint(String serialNumber) {
        if (!mView.network()) {
            return;
        }

        homeModel.getGPSByDevice(serialNumber, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {

                Logger.ec(statusCode);
                mView.queryGPSFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);
                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                // An empty body and a non-200 status both count as no data, not as failure;
                // queryGPSFailure is reserved for connection failures.
                if (TextUtils.isEmpty(responseString) || statusCode != 200) {
                    mView.noGPSData();
                    return;
                }

                JSONArray jsonArray = JSONUtils.parseString2Array(responseString);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    mView.noGPSData();
                    return;
                }

                // A first element that is not a JSON object, such as a bare number, also counts as
                // no data.
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject == null) {
                    mView.noGPSData();
                    return;
                }

                mView.queryGPSSuccess(GPSPoint.parseFromJSONObject(jsonObject));
            }
        });
    }

    /**
     * Unlike the GPS query, this one skips the network check, and on an empty body, non-200 status
     * or unusable array it returns without any view callback.
     */
    public void getDevicePower(String serialNumber) {
        homeModel.getPowerByDevice(serialNumber, new BaseView.OnRequest() {

            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.queryPowerFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);

                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                if (TextUtils.isEmpty(responseString) || statusCode != 200) {
                    return;
                }

                JSONArray jsonArray = JSONUtils.parseString2Array(responseString);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return;
                }

                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject != null) {
                    // A missing "PowerValue" field is reported as 0.
                    mView.queryPowerSuccess(jsonObject.optInt("PowerValue", 0));
                }
            }
        });
    }

    /**
     * The coordinates are final so each failure branch can pass them back to queryAddressFailure.
     */
    public void getDeviceAddress(final double lat, final double lng) {
        new GMapAddress().getDeviceAddress(lat, lng, new BaseView.OnRequest() {

            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.queryAddressFailure(lat, lng);
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {

                Logger.response(statusCode, responseString);

                if (mView.checkServerMaintenance(statusCode)) {
                    return;
                }

                if (TextUtils.isEmpty(responseString) || statusCode != 200) {
                    mView.queryAddressFailure(lat, lng);
                    return;
                }

                JSONObject jsonObject = JSONUtils.parseString2Object(responseString);
                if (jsonObject == null) {
                    mView.queryAddressFailure(lat, lng);
                    return;
                }

                // The address is read from the first entry of the "results" array, as its
                // "formatted_address" string.
                JSONArray resultArray = jsonObject.optJSONArray("results");
                if (resultArray == null || resultArray.length() <= 0) {
                    mView.queryAddressFailure(lat, lng);
                    return;
                }

                JSONObject resultObject = resultArray.optJSONObject(0);
                // With null as the fallback, a missing field makes address null, and
                // TextUtils.isEmpty treats null and "" alike as failure.
                String address = resultObject.optString("formatted_address", null);
                if (TextUtils.isEmpty(address)) {
                    mView.queryAddressFailure(lat, lng);
                    return;
                }

                mView.queryAddressSuccess(address);
            }
        });
    }

    /**
     * This uses the editView argument, not mView, for the network check, loading indicator and
     * result callbacks.
     */
    public void updateDeviceDisplayName(Context context, final DeviceProfileView.Edit editView, final String serialNumber, final String displayName) {
        if (!editView.network()) {
            return;
        }

        editView.showLoading(context.getString(R.string.word_loading), true);
        DeviceModel deviceModel = new DeviceModel();
        deviceModel.updateDisplayName(serialNumber, displayName, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                editView.dismissLoading();
                editView.updateDisplayNameFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {
                Logger.response(statusCode, responseString);

                if (editView.checkServerMaintenance(statusCode)) {
                    return;
                }

                editView.dismissLoading();


                if (statusCode == 200 && !TextUtils.isEmpty(responseString)) {
                    // A body that is not an integer parses to the default 0 and counts as failure.
                    int result = MainUtils.parse2Integer(responseString, 0);

                    if (result > 0) {
                        // The local device record gets the new name only after the server returns
                        // a positive result.
                        DeviceUtils.updateDevice(serialNumber, displayName);
                        editView.updateDisplayNameSuccess();
                    } else {
                        editView.updateDisplayNameFailure();
                    }
                } else {
                    editView.updateDisplayNameFailure();
                }
            }
        });
    }

    public void saveCustomByPhoneNumber(Context context, final DeviceProfileView.Edit editView, String serialNumber, String phoneNumber) {
        if (!editView.network()) {
            return;
        }

        editView.showLoading(context.getString(R.string.word_loading), true);
        DeviceModel deviceModel = new DeviceModel();

        // The phone number is saved as the custom attribute "LabelPhone" on the device.
        deviceModel.saveCustomAttr(serialNumber, "LabelPhone", phoneNumber, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                // Both callbacks only dismiss the loading indicator; no success or failure is
                // reported and the body is not inspected.
                editView.dismissLoading();
            }

            @Override
            public void connectSuccess(int statusCode, String responseString) {
                Logger.response(statusCode, responseString);
                if (editView.checkServerMaintenance(statusCode)) {
                    return;
                }

                editView.dismissLoading();
            }
        });
    }
}

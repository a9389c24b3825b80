/*
 * Loads the device list and deletes devices, keeping the shared device cache in DeviceUtils in
 * step with the server. getAllDevice clears that cache whenever the reply is empty, is not 200 or
 * holds no entries; otherwise it saves the raw array and turns it into GPSDevice items for the
 * view. deleteDevice removes a device on the server using the userId and userType stored in
 * preferences. It drops the device from the cache only after the server answers with a positive
 * number.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.mode.model.DeviceModel;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.SettingView;
import com.telvario.vehicle.usanew.util.DeviceUtils;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingPresenter {
    private SettingView mView;
    private Context mContext;

    public SettingPresenter(Context mContext, SettingView mView) {
        this.mContext = mContext;
        this.mView = mView;
    }

    public void getAllDevice() {

        HomeModel model = new HomeModel();
        model.getAllDevice(new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.queryDeviceFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);

                // This check comes before the status check, so an empty body reports noDevice
                // rather than queryDeviceFailure even when the status is not 200.
                if(TextUtils.isEmpty(data)){
                    mView.noDevice();
                    DeviceUtils.cleanDeviceArray();
                    return;
                }

                if(statusCode != 200){
                    DeviceUtils.cleanDeviceArray();
                    mView.queryDeviceFailure();
                    return;
                }

                final JSONArray jsonArray = JSONUtils.parseString2Array(data);

                if(null == jsonArray || jsonArray.length() <= 0){
                    mView.noDevice();
                    DeviceUtils.cleanDeviceArray();
                    return;
                }

                // The raw array is cached before parsing, so entries that parseGPSDevice skips
                // still stay in the cache.
                DeviceUtils.saveDeviceArray(jsonArray);
                parseGPSDevice(jsonArray);
            }
        });

    }

    private void parseGPSDevice(JSONArray data) {

        List<GPSDevice> list = new ArrayList<>();
        for(int i = 0; i < data.length(); i++){
            JSONObject item = data.optJSONObject(i);
            // Entries that are not JSON objects are skipped, and a missing key becomes an empty
            // string through optString, so the list can be shorter than the array.
            if(null == item)continue;

            String sn = item.optString("SerialNumber");
            String name = item.optString("DisplayName");
            list.add(new GPSDevice(sn, name));
        }

        mView.queryDeviceSuccess(list);
    }

    public void deleteDevice(final GPSDevice device) {

        // With no connection the method returns before showing an indicator and gives the view no
        // callback.
        if(!mView.network())return;

        mView.showLoading(mContext.getString(R.string.word_loading), true);

        PreferencesUtils preferences = PreferencesUtils.getInstance();
        String userId = preferences.getString("userId");
        String userType = preferences.getString("userType");

        DeviceModel model = new DeviceModel();
        String serialNumber = device.getSerialNumber();
        String name = device.getDisplayName();
        model.deleteDevice(serialNumber, name, userId, userType, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.deleteDeviceFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);
                mView.dismissLoading();

                // Success needs status 200, a non-empty body and a parsed value above 0; a body of
                // "0" or "-1" is therefore reported as a failure.
                if(statusCode != 200 || TextUtils.isEmpty(data)){
                    mView.deleteDeviceFailure();
                    return;
                }

                final int result = MainUtils.parse2Integer(data, 0);
                if(result > 0){
                    // The cache entry is removed before deleteDeviceSuccess runs, so the view
                    // already sees a cache without this device when it is notified.
                    DeviceUtils.removeDevice(device);
                    mView.deleteDeviceSuccess();
                }else{
                    mView.deleteDeviceFailure();
                }

            }
        });

    }
}

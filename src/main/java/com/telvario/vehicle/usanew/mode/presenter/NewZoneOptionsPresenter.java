/*
 * Runs the zone (fence) options screen through one asynchronous ZoneAlertsModel request per
 * action: reading which devices a zone is bound to, binding a zone to a device, unbinding it, and
 * creating a zone. The three write calls share one reply rule. The body is read as an integer, and
 * a value above 0 means success. An empty body, a non-200 status, or a value of 0 or below means
 * failure. Only getBoundDeviceByFence and addNewFence show the loading indicator themselves, yet
 * every callback calls dismissLoading.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.mode.model.ZoneAlertsModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.NewZoneOptionsView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;

import org.json.JSONArray;

public class NewZoneOptionsPresenter {
    private Context mContext;
    private NewZoneOptionsView mView;
    private ZoneAlertsModel mModel;

    public NewZoneOptionsPresenter(Context context, NewZoneOptionsView view) {
        mContext = context;
        mView = view;
        mModel = new ZoneAlertsModel();
    }

    /**
     * get correspond device of zone by zone id
     *
     * @param zoneId
     */
    public void getBoundDeviceByFence(int zoneId) {
        mView.showLoading(mContext.getString(R.string.word_loading), false);
        mModel.getDeviceByFence(zoneId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                // When checkServerMaintenance reports true, the callback returns at once, before
                // dismissLoading runs.
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                // An empty body, a non-200 status or an empty or unparsable array all end silently
                // after loading is dismissed; the view is told only when devices come back.
                if (TextUtils.isEmpty(response) || statusCode != 200) return;
                JSONArray jsonArray = JSONUtils.parseString2Array(response);
                if (jsonArray == null || jsonArray.length() <= 0) return;
                // The view receives the raw JSONArray, so the element format is handled by
                // setBoundDeviceActivated.
                mView.setBoundDeviceActivated(jsonArray);
            }
        });
    }

    /**
     * bind zone and vehicle, request result will response by interface function
     *
     * @param zoneId
     * @param deviceId
     */
    public void bindFenceToDevice(int zoneId, String deviceId) {
        // This call shows no loading indicator of its own, but both callbacks still call
        // dismissLoading.
        mModel.bindFenceToDevice(zoneId, deviceId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                mView.bindFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                if (TextUtils.isEmpty(response) || statusCode != 200) {
                    mView.bindFailure();
                    return;
                }
                // The body is a plain integer, not JSON. The default 0 given to parse2Integer
                // counts as failure, like any value of 0 or below. For example, a body of 3 binds,
                // while 0 or -2 fails.
                int resultCode = MainUtils.parse2Integer(response, 0);
                if (resultCode > 0) {
                    mView.bindSuccess();
                } else {
                    mView.bindFailure();
                }
            }
        });
    }

    /**
     * unbind zone and vehicle, request result will response by interface function
     *
     * @param zoneId
     * @param deviceId
     */
    public void unbindFenceToDevice(int zoneId, String deviceId) {
        // Mirrors bindFenceToDevice step for step, reporting through unbindSuccess and
        // unbindFailure instead.
        mModel.unbindFenceToDevice(zoneId, deviceId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                mView.unbindFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                if (TextUtils.isEmpty(response) || statusCode != 200) {
                    mView.unbindFailure();
                    return;
                }
                int resultCode = MainUtils.parse2Integer(response, 0);
                if (resultCode > 0) {
                    mView.unbindSuccess();
                } else {
                    mView.unbindFailure();
                }
            }
        });
    }

    /**
     * add new fence
     *
     * @param fenceName
     * @param vertex
     * @param shape
     * @param coord
     */
    public void addNewFence(String fenceName, JSONArray vertex, int shape, String coord) {
        // Loading shown here is dismissed by both callbacks before they report, except on the
        // maintenance return.
        mView.showLoading(mContext.getString(R.string.word_loading), false);
        // The vertex array, shape and coord are forwarded to the model unchanged.
        mModel.addNewFence(fenceName, vertex, shape, coord, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.dismissLoading();
                mView.newZoneFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                mView.dismissLoading();
                if (TextUtils.isEmpty(response) || statusCode != 200) {
                    mView.newZoneFailure();
                    return;
                }
                // Same integer reply rule as the bind calls: only a value above 0 reports
                // newZoneSuccess.
                int resultCode = MainUtils.parse2Integer(response, 0);
                if (resultCode > 0) {
                    mView.newZoneSuccess();
                } else {
                    mView.newZoneFailure();
                }
            }
        });
    }
}

/*
 * Fetches a device's latest GPS point and its power value through HomeModel and reports them to
 * NavigatingView. Each public method sends one asynchronous request and handles the outcome in its
 * callback, and neither keeps state between calls. Both read only the first element of a returned
 * JSON array. Both stop silently once checkServerMaintenance reports true for the status code.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.NavigatingView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class NavigatingPresenter {
    private NavigatingView mView;
    private HomeModel mModel;

    public NavigatingPresenter(NavigatingView view) {
        mView = view;
        mModel = new HomeModel();
    }

    /**
     * get device last point by device
     *
     * @param deviceId
     */
    public void getLastGPSPoint(String deviceId) {
        // A connection failure goes to queryGPSFailure, while an empty body, a non-200 status or
        // an empty or unparsable array goes to noGPSData. This lets the view tell a failed request
        // apart from a device that has no points.
        mModel.getGPSByDevice(deviceId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.queryGPSFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                if (TextUtils.isEmpty(response) || statusCode != 200) {
                    mView.noGPSData();
                    return;
                }
                JSONArray jsonArray = JSONUtils.parseString2Array(response);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    mView.noGPSData();
                } else {
                    // Only the first element is parsed; if the array holds several points, the
                    // rest are ignored.
                    mView.queryLastPointSuccess(GPSPoint.parseFromJSONObject(jsonArray.optJSONObject(0)));
                }
            }
        });
    }

    /**
     * get power of vehicle by device
     *
     * @param deviceId
     */
    public void getPowerByDevice(String deviceId) {
        // Unlike the GPS query, every failure path here is silent: the view hears back only
        // through queryPowerSuccess, and only when a first object exists.
        mModel.getPowerByDevice(deviceId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                if (TextUtils.isEmpty(response) || statusCode != 200) {
                    return;
                }
                JSONArray jsonArray = JSONUtils.parseString2Array(response);
                if (jsonArray == null || jsonArray.length() <= 0) {
                    return;
                }
                JSONObject jsonObject = jsonArray.optJSONObject(0);
                if (jsonObject != null) {
                    // A missing PowerValue field reaches the view as 0.
                    mView.queryPowerSuccess(jsonObject.optInt("PowerValue", 0));
                }
            }
        });
    }
}

/*
 * Fetches tracking data for one device through a single HomeModel: its latest GPS point, its power
 * level and the points recorded between two times. Each success callback first lets the view
 * handle server maintenance for the status code, and stops if it does. It then treats an empty
 * body or a status other than 200 as having no data. The latest point and the power come from the
 * first array element only, while the time-period request hands the whole array to the view.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.TrackerView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class TrackerPresenter {
    private TrackerView mView;
    private HomeModel mModel;

    public TrackerPresenter(TrackerView mView) {
        this.mView = mView;
        mModel = new HomeModel();
    }

    public void getLastGPSPoint(String deviceNumber) {
        mModel.getGPSByDevice(deviceNumber,new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.queryFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);

                // When the view reports maintenance for this status, no further view callback
                // follows from this request.
                if(mView.checkServerMaintenance(statusCode))
                    return;

                if(TextUtils.isEmpty(data) || 200 != statusCode){
                    mView.noData();
                    return;
                }

                JSONArray array = JSONUtils.parseString2Array(data);

                if(null == array || array.length() <= 0){
                    mView.noData();
                    return;
                }

                // Only the first element is parsed, even if the server returns several points.
                mView.queryLastPointSuccess(GPSPoint.parseFromJSONObject(array.optJSONObject(0)));
            }
        });
    }

    /**
     * gpsPoint must not be null, because its serial number is read before the request is sent;
     * this same object is filled with the power and passed back to the view.
     */
    public void getPowerByDevice(final boolean initMapTool, final GPSPoint gpsPoint) {

        mModel.getPowerByDevice(gpsPoint.getSerialNumber(), new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                // On a connection failure the point goes back with the power it already had,
                // unlike the empty-reply paths below, which reset it to 0.
                mView.queryPowerResult(gpsPoint);
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);

                if(mView.checkServerMaintenance(statusCode))
                    return;

                if(TextUtils.isEmpty(data) || 200 != statusCode){
                    gpsPoint.setPower(0);
                    mView.queryPowerResult(gpsPoint);
                    return;
                }

                JSONArray array = JSONUtils.parseString2Array(data);
                if(null == array || array.length() <= 0){
                    gpsPoint.setPower(0);
                    mView.queryPowerResult(gpsPoint);
                    return;
                }
                JSONObject obj = array.optJSONObject(0);
                if(null == obj){
                    gpsPoint.setPower(0);
                } else {
                    // A missing "PowerValue" reads as 0.
                    gpsPoint.setPower(obj.optInt("PowerValue", 0));
                }

                // initMapTool chooses which view method receives the updated point here, while the
                // failure and empty-reply paths above always use queryPowerResult.
                if(initMapTool)
                    mView.queryPowerResult(gpsPoint);
                else
                    mView.queryPowerSuccess(gpsPoint);
            }
        });

    }

    public void getGPSPointByTimePeriod(final String deviceNumber, long startTime, long endTime) {
        mModel.getGPSByTimePeriod(deviceNumber, startTime, endTime, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                // Connection failures are only logged, and no failure path of this request gives
                // the view a callback.
                Logger.ec(statusCode);
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);

                if(mView.checkServerMaintenance(statusCode))
                    return;

                if(TextUtils.isEmpty(data) || 200 != statusCode){
                    return;
                }
                JSONArray array = JSONUtils.parseString2Array(data);
                // fewer than three points are not reported
                if( null == array || array.length() < 3){
                    return;
                }

                mView.hasGPSTimePeriodPoints(array);

            }
        });
    }
}

/*
 * Fetches the GPS track of one device between a start and an end time and passes it to a
 * HistoryView. A connection failure or a non-200 status is reported as a query failure. An empty
 * body or an array of fewer than three points is reported as no data. Otherwise
 * GPSPoint.parseFromJSONArray converts the whole array.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.HistoryView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;

import org.json.JSONArray;

/**
 * Description : 历史轨迹页面逻辑实现。
 */

public class HistoryPresenter {

    private HistoryView mView;
    private HomeModel mModel;

    public HistoryPresenter(HistoryView view) {
        this.mView = view;
        mModel = new HomeModel();
    }

    public void getHistoryGPSPoint(String serialNumber, long startTime, long endTime) {

        mModel.getGPSByTimePeriod(serialNumber, startTime, endTime, new BaseView.OnRequest() {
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

                // The status is checked before the body, so a non-200 response with an empty body
                // still reports failure rather than no data.
                if (statusCode != 200) {
                    mView.queryGPSFailure();
                    return;
                }

                JSONArray jsonArray;
                if (TextUtils.isEmpty(responseString)) {
                    mView.noGPSData();
                    return;
                }

                jsonArray = JSONUtils.parseString2Array(responseString);
                // Fewer than three entries count as no data: two points give noGPSData, three give
                // a parsed track.
                if (jsonArray == null || jsonArray.length() < 3) {
                    mView.noGPSData();
                    return;
                }

                parseHistoryPoint(jsonArray);
            }
        });
    }

    /**
     * The array is handed to GPSPoint.parseFromJSONArray as a whole, unlike the single-point
     * presenters, which read only index 0.
     */
    private void parseHistoryPoint(JSONArray jsonArray) {

        mView.queryGPSSuccess(GPSPoint.parseFromJSONArray(jsonArray));
    }
}

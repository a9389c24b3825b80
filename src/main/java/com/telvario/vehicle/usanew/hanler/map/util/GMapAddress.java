/*
 * Requests a reverse geocode for one coordinate pair and passes the raw outcome to the caller's
 * OnRequest without parsing it: the HTTP status and body on a response, or the error id on
 * failure.
 */
package com.telvario.vehicle.usanew.hanler.map.util;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

public class GMapAddress {

    private String URL_ADDRESS = "geocode/json?latlng=%s,%s&sensor=true";

    public void getDeviceAddress(double latitude, double longitude, final BaseView.OnRequest onRequest) {
        String url = String.format(ServerEnum.URL_GOOGLE_MAPS.getValue() + URL_ADDRESS, latitude, longitude);
        Logger.d(url);
        OkHttpUtils.makeGetRequest(url, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int errorId) {
                onRequest.connectFailure(errorId);
            }

            @Override
            public void onResponse(int statusCode, String responseJson) {
                // The body is passed through even when the service reports a non-OK status, so the
                // caller must check it.
                onRequest.connectSuccess(statusCode,responseJson);
            }
        });
    }

}

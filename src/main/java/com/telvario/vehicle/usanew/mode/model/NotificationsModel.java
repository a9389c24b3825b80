/*
 * Fetches the events of one device over a time span with a GET, sending the stored token as a
 * header and passing the raw result to OnRequest.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

public class NotificationsModel {

    public void getEventByTimePeriod(String serialNumber, long from, long to, final BaseView.OnRequest onRequest) {
        // The path is EVENT_RANGE followed by serial, from and to joined by slashes; serial "A1"
        // with from 5 and to 9 ends in "A1/5/9".
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.EVENT_RANGE.getValue() + serialNumber + "/" + from + "/" + to;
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

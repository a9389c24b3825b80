/*
 * Posts a command string for a target to COMMAND_SEND, with the stored token in a header, and
 * relays the OkHttpUtils result to the caller's OnRequest untouched.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

public class CommandModel {

    public void send(String target, String commands, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.COMMAND_SEND.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("Target", target);
        // Commands is sent exactly as passed; nothing here validates, splits or encodes it, so its
        // format is set by the caller and the server.
        params.put("Commands", commands);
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

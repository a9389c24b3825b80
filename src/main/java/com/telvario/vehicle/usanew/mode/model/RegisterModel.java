/*
 * Posts a new UserName and Password to REGISTER and relays the OkHttpUtils result to the caller's
 * OnRequest unparsed.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;

public class RegisterModel {

    public void register(String userName, String password, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.REGISTER.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", userName);
        params.put("Password", password);
        // Uses the makePostRequest overload without headers, so no token is sent and none needs to
        // be stored first; the values go exactly as given.
        OkHttpUtils.makePostRequest(url, params, new OkHttpUtils.CallBack() {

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

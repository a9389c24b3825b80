/*
 * Posts UserName, Password and UserType to LOGIN and relays the OkHttpUtils result to OnRequest;
 * it uses the overload without headers, so no token header is sent.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;

public class LoginModel {

    public void login(String account, String password, String userType, final BaseView.OnRequest onRequest) {
        String url = ServerEnum.URL_BASE.getValue() + ServerEnum.LOGIN.getValue();
        HashMap<String, String> params = new HashMap<>();
        params.put("UserName", account);
        params.put("Password", password);
        // Concatenating with "" turns a null userType into the text "null"; a non-null value is
        // sent as is.
        params.put("UserType", "" + userType);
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

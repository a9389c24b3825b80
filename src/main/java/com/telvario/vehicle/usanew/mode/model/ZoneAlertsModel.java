/*
 * Wraps the server's fence endpoints as asynchronous HTTP calls made through OkHttpUtils. Each
 * method builds a URL from ServerEnum.URL_BASE plus an endpoint value, adds the saved token as a
 * header, and sends a GET or POST. Both OkHttpUtils callbacks are handed straight to the caller's
 * BaseView.OnRequest with the status code and the raw body. Nothing here parses a response or
 * checks a status code, so presenters do all interpretation. The class holds no state, so calls
 * may run in any order.
 */
package com.telvario.vehicle.usanew.mode.model;

import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.PreferencesUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class ZoneAlertsModel {
    /**
     * The response body reaches connectSuccess unparsed whatever the status code, so the caller
     * must tell a 200 apart from an error status itself.
     */
    public void getAllFence(final BaseView.OnRequest onRequest) {

        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.FENCE_ALL.getValue();
        Map<String,String> headers=new HashMap<>();
        // The token is read from the PreferencesUtils singleton on every call, so a token saved
        // after this model was created is still used.
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeGetRequest(url, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);

            }
        });
    }

    public void getFenceByDevice(String serialNumber, final BaseView.OnRequest onRequest) {

        // The serial number is appended to the path as given, with no encoding; "ABC123" gives
        // URL_BASE + DEVICE_FENCE + "ABC123".
        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.DEVICE_FENCE.getValue()+serialNumber;
        Map<String,String> headers=new HashMap<>();
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeGetRequest(url, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);
            }
        });
    }

    public void getDeviceByFence(int fenceId, final BaseView.OnRequest onRequest) {
        // The int id is appended to the path by string concatenation; fenceId 42 ends the URL in
        // "42".
        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.FENCE_DEVICE.getValue()+fenceId;
        Map<String,String> headers=new HashMap<>();
        headers.put("Token ", PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeGetRequest(url, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);
            }
        });
    }

    public void bindFenceToDevice(int fenceId, String serialNumber, final BaseView.OnRequest onRequest) {
        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.FENCE_BIND.getValue();
        // Every value in this form map is a String: fenceId + "" turns 42 into "42", and IsEnter
        // and IsLeave are always "1", so each binding is sent with both flags set.
        HashMap<String, String> params= new HashMap<>();
        params.put("FenceId",fenceId+"");
        params.put("SerialNumber",serialNumber);
        params.put("IsEnter","1");
        params.put("IsLeave","1");
        Map<String,String> headers=new HashMap<>();
        headers.put("Token ",PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makePostRequest(url, params,headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);
            }
        });
    }

    public void unbindFenceToDevice(int fenceId, String serialNumber, final BaseView.OnRequest onRequest) {
        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.FENCE_UNBIND.getValue();
        // Both identifiers go in the path, serial number first; serial "ABC" with fenceId 7 gives
        // URL_BASE + FENCE_UNBIND + "ABC/7".
        url=url+serialNumber+"/"+fenceId;
        Logger.e(url);
        Map<String,String> headers=new HashMap<>();
        headers.put("Token ",PreferencesUtils.getInstance().getToken());
        // The POST carries null params because the path already names the fence and device.
        OkHttpUtils.makePostRequest(url, null, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);
            }
        });
    }

    public void addNewFence(String name, JSONArray points, int type, String coord, final BaseView.OnRequest onRequest) {

        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.FENCE_NEW.getValue();
        // The values are Objects because Points is a JSONArray and Type is an int. That is why
        // this call goes through makeObjectPostRequest instead of the String-map makePostRequest used
        // above.
        HashMap<String, Object> params= new HashMap<>();
        params.put("Name",name);
        params.put("Points",points);
        params.put("Coord",coord);
        params.put("Type",type);

        Map<String,String> headers=new HashMap<>();
        headers.put("Token ",PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makeObjectPostRequest(url, params,headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);
            }
        });
    }

    public void deleteFence(int fenceId, final BaseView.OnRequest onRequest) {
        // The fence id goes in the path and the POST below has no params, as in the unbind call.
        String url=ServerEnum.URL_BASE.getValue()+ServerEnum.FENCE_DELETE.getValue()+fenceId;
        Map<String,String> headers=new HashMap<>();
        headers.put("Token ",PreferencesUtils.getInstance().getToken());
        OkHttpUtils.makePostRequest(url, null, headers, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int statusCode) {
                onRequest.connectFailure(statusCode);
            }

            @Override
            public void onResponse(int statusCode, String response) {
                onRequest.connectSuccess(statusCode, response);

            }
        });
    }
}

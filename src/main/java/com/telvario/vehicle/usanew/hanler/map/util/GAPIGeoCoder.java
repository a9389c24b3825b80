/*
 * Turns a free-text address into a list of matching places by calling the geocoding web service.
 * Callers set the address and listener, then call getLocationFromAddress; the HTTP callback parses
 * the reply in responseResult, and both that and responseEmpty post the listener call to the main
 * thread. Every failure, including an empty address, a network error, unparseable JSON or a status
 * other than OK, reaches the listener as onSuccess with an empty list, so no match and an error
 * look the same.
 */
package com.telvario.vehicle.usanew.hanler.map.util;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.entity.GeoCoderItem;
import com.telvario.vehicle.usanew.listener.GetGeoCoderListener;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 使用Google地图得到地理信息
 */

public class GAPIGeoCoder {
    private static final String TAG = "GAPIGeoCoder";
    public static final String URL = "geocode/json?address=%s&sensor=false";


    private static final String FORMATTED_ADDRESS = "formatted_address";
    private static final String GEOMETRY = "geometry";
    private static final String LOCATION = "location";
    private static final String LAT = "lat";
    private static final String LNG = "lng";


    private String address;
    private GetGeoCoderListener mListener;


    public void getLocationFromAddress() {
        if (TextUtils.isEmpty(address)) {
            responseEmpty();
            return;
        }
        OkHttpUtils.cancelAll();
        // The address is URI-encoded before it fills the single %s in the query appended to the
        // configured base URL.
        OkHttpUtils.makeGetRequest(String.format(ServerEnum.URL_GOOGLE_GEOCODER.getValue() + URL, Uri.encode(address)), new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int errorId) {
                responseEmpty();
            }

            @Override
            public void onResponse(int statusCode, String responseJson) {
                JSONObject json = JSONUtils.parseString2Object(responseJson);
                if (json == null) {
                    responseEmpty();
                    return;
                }
                String status = json.optString("status");
                // Any status but OK, such as one meaning no match, is reported as an empty list.
                if ("OK".equals(status)) {
                    responseResult(json);
                } else {
                    responseEmpty();
                }
            }
        });
    }

    private void responseResult(JSONObject json) {
        JSONArray results = json.optJSONArray("results");
        // Parsing runs on the HTTP callback thread; only the finished list is handed to the main
        // thread.
        final List<GeoCoderItem> items = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            JSONObject result = results.optJSONObject(i);
            String formattedAddress = result.optString(FORMATTED_ADDRESS);
            JSONObject location = result.optJSONObject(GEOMETRY).optJSONObject(LOCATION);
            // optDouble yields NaN when a coordinate field is missing.
            double lat = location.optDouble(LAT);
            double lng = location.optDouble(LNG);
            items.add(new GeoCoderItem(formattedAddress, new LatLng(lat, lng)));
        }

        MainUtils.mainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                // mListener is read when the runnable runs, so setListener must have been called
                // before the request completes.
                mListener.onSuccess(items);
            }
        });
    }

    private void responseEmpty() {
        MainUtils.mainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                mListener.onSuccess(new ArrayList<GeoCoderItem>());
            }
        });
    }


    public void setListener(GetGeoCoderListener listener) {
        this.mListener = listener;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

/*
 * Fetches a route between two points from the directions web service and turns it into a list of
 * LatLng points for drawing. A Builder collects origin, destination and travel mode and creates
 * the instance; getDirection sends the request, parse walks the reply and decodePoly expands each
 * step's encoded polyline. The result always reaches the listener through onGetDirectionSuccess on
 * the main thread, with the shared empty list mEmpty delivered for any failure.
 */
package com.telvario.vehicle.usanew.hanler.map.util;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.listener.OnGetDirectionListener;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.MainUtils;
import com.telvario.vehicle.usanew.util.OkHttpUtils;
import com.telvario.vehicle.usanew.util.ServerEnum;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class GMapDirection {

    private static final String TAG = "GMapDirection";

    private static final String URL = "directions/json?origin=%s,%s&destination=%s,%s&sensor=false&units=metric&mode=%s";

    public static final String MODE_WALKING = "walking";//散步
    public static final String MODE_DRIVING = "driving";//驾车


    private LatLng mFrom;
    private LatLng mTo;
    private String mMode;

    /**
     * One list instance is handed out on every failure, so a listener that modifies it changes
     * what later failures deliver.
     */
    private ArrayList<LatLng> mEmpty = new ArrayList<>(0);


    private GMapDirection(LatLng from, LatLng to, String mode) {
        this.mFrom = from;
        this.mTo = to;
        this.mMode = mode;
    }

    /**
     * 获得路线
     */
    public void getDirection(final OnGetDirectionListener listener) {
        // The placeholders take origin latitude and longitude, destination latitude and longitude,
        // then the mode such as MODE_WALKING or MODE_DRIVING; mFrom and mTo must be set, as their
        // coordinates are read here.
        String url = String.format(Locale.getDefault(), ServerEnum.URL_GOOGLE_MAPS.getValue() + URL, mFrom.latitude, mFrom.longitude, mTo.latitude, mTo.longitude, mMode);
        OkHttpUtils.makeGetRequest(url, new OkHttpUtils.CallBack() {
            @Override
            public void onFailure(int errorId) {
                empty(listener);
            }

            @Override
            public void onResponse(int statusCode, String responseJson) {
                JSONObject json = JSONUtils.parseString2Object(responseJson);
                if (json == null) {
                    empty(listener);
                    return;
                }
                parse(json, listener);

            }
        });


    }

    /**
     * 解析返回结果
     */
    private void parse(JSONObject json, final OnGetDirectionListener listener) {

        String status = json.optString("status");
        if ("OK".equals(status)) {
            try {
                // Only the first route and its first leg are used, and their steps' polylines are
                // joined in order; a missing routes array throws, a missing nested element gives
                // null and then an exception, and both end in the catch below as an empty result.
                JSONArray steps = json.getJSONArray("routes")
                        .optJSONObject(0)
                        .optJSONArray("legs")
                        .optJSONObject(0)
                        .optJSONArray("steps");
                final ArrayList<LatLng> route = new ArrayList<>();
                for (int i = 0; i < steps.length(); i++) {
                    String polyline = steps.optJSONObject(i).optJSONObject("polyline").optString("points");
                    route.addAll(decodePoly(polyline));
                }
                MainUtils.mainThreadHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onGetDirectionSuccess(route);
                    }
                });
            } catch (Exception e) {
                empty(listener);
            }
        } else {
            empty(listener);
        }
    }

    /***
     * 解码Polyline字符串路径
     * @param encoded
     * @return
     */
    private ArrayList<LatLng> decodePoly(String encoded) {

        ArrayList<LatLng> poly = new ArrayList<LatLng>();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len) {
            int b, shift = 0, result = 0;
            do {
                // Each character minus 63 is a 6-bit chunk: the low 5 bits are data, added least
                // significant first, and bit 0x20 set means another chunk follows.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            // The lowest bit holds the sign: result 4 gives 2, while result 5 gives ~2, which is
            // -3.
            int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            // Values are deltas from the previous point, so lat and lng accumulate across the
            // whole string.
            lat += dlat;

            shift = 0;
            result = 0;
            do {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            } while (b >= 0x20);
            int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
            lng += dlng;

            // Coordinates are held in units of 1e-5 degrees, so an accumulated 3850000 becomes
            // 38.5.
            poly.add(new LatLng(lat / 1E5, lng / 1E5));
        }

        return poly;
    }


    private void empty(final OnGetDirectionListener listener) {
        MainUtils.mainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onGetDirectionSuccess(mEmpty);
            }
        });
    }

    public static class Builder {

        private LatLng mFrom;
        private LatLng mTo;
        private String mMode;

        public GMapDirection.Builder from(LatLng from) {
            this.mFrom = from;
            return this;
        }

        public GMapDirection.Builder to(LatLng to) {
            this.mTo = to;
            return this;
        }

        public GMapDirection.Builder mode(String mode) {
            this.mMode = mode;
            return this;
        }

        /**
         * No field is checked here; a missing mode still builds a URL, with the text null in it.
         */
        public GMapDirection create() {
            return new GMapDirection(mFrom, mTo, mMode);
        }
    }
}

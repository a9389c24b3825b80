/*
 * Loads, lists and deletes fences (zones), and fetches a device's latest GPS point for the zone
 * screen. getAllFence and getFenceByDevice differ only in the model call they make. Both show a
 * loading or refresh hint, let the view handle server maintenance, dismiss the indicator and pass
 * a non-empty array to parseFenceList, which builds ZoneItem objects for queryFenceSuccess. Fence
 * requests go through the ZoneAlertsModel held in a field, while the latest point comes from a new
 * HomeModel per call. deleteFence treats a positive number in the body as success.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.telvario.vehicle.usanew.R;
import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.entity.ZoneItem;
import com.telvario.vehicle.usanew.mode.model.HomeModel;
import com.telvario.vehicle.usanew.mode.model.ZoneAlertsModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.ZoneAlertsView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;
import com.telvario.vehicle.usanew.util.MainUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoneAlertsPresenter {
    private ZoneAlertsView mView;
    private ZoneAlertsModel mModel;
    private Context mContext;

    public ZoneAlertsPresenter(Context mContext, ZoneAlertsView mView) {
        this.mContext = mContext;
        this.mView = mView;
        this.mModel = new ZoneAlertsModel();
    }

    public void getLastPointByDevice(String deviceSN) {

        HomeModel model = new HomeModel();
        model.getGPSByDevice(deviceSN, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                // Failures here are only logged and the view is not told; the same holds for the
                // maintenance, empty and non-200 paths below.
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

                final JSONArray jsonArray = JSONUtils.parseString2Array(data);

                if(null == jsonArray || jsonArray.length() <= 0){
                    return;
                }

                // Only the first element of the array becomes the reported point.
                mView.queryGPSSuccess(GPSPoint.parseFromJSONObject(jsonArray.optJSONObject(0)));
            }
        });

    }

    public void getAllFence(final boolean showRefresh) {

        // showRefresh set to true picks the refresh text and false picks the loading text; every
        // showLoading call in this class passes false as its second argument.
        final String hint = showRefresh ? mContext.getString(R.string.word_refresh) : mContext.getString(R.string.word_loading);

        mView.showLoading(hint,false);
        mModel.getAllFence(new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.queryFenceFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);
                // When the view reports maintenance, this callback returns before dismissLoading,
                // so the indicator is not dismissed here.
                if(mView.checkServerMaintenance(statusCode))
                    return;
                mView.dismissLoading();

                if(TextUtils.isEmpty(data) || 200 != statusCode){
                    mView.noFenceData();
                    return;
                }
                final JSONArray jsonArray = JSONUtils.parseString2Array(data);

                if(null == jsonArray || jsonArray.length() <= 0){
                    mView.noFenceData();
                    return;
                }

                parseFenceList(jsonArray);
            }
        });

    }

    public void getFenceByDevice(String deviceNumber, boolean showRefresh) {
        final String hint = showRefresh ? mContext.getString(R.string.word_refresh) : mContext.getString(R.string.word_loading);

        mView.showLoading(hint, false);
        mModel.getFenceByDevice(deviceNumber, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.queryFenceFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);

                if(mView.checkServerMaintenance(statusCode))
                    return;

                mView.dismissLoading();

                if(TextUtils.isEmpty(data) || 200 != statusCode){
                    mView.noFenceData();
                    return;
                }
                final JSONArray jsonArray = JSONUtils.parseString2Array(data);

                if(null == jsonArray || jsonArray.length() <= 0){
                    mView.noFenceData();
                    return;
                }

                parseFenceList(jsonArray);
            }
        });

    }

    public void deleteFence(int fenceId) {
        mView.showLoading(mContext.getString(R.string.word_loading),false);
        mModel.deleteFence(fenceId, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int statusCode) {
                Logger.ec(statusCode);
                mView.dismissLoading();
                mView.deleteZoneFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String data) {
                Logger.response(statusCode, data);

                if(mView.checkServerMaintenance(statusCode))
                    return;

                mView.dismissLoading();
                if(TextUtils.isEmpty(data) || 200 != statusCode){
                    mView.deleteZoneFailure();
                    return;
                }
                // An empty body or a status other than 200 fails before parsing; after that only a
                // value above 0 counts as a deleted zone.
                int result = MainUtils.parse2Integer(data,0);
                if(result > 0){
                    mView.deleteZoneSuccess();
                }else {
                    mView.deleteZoneFailure();
                }



            }
        });
    }

    /**
     * Each fence object is read as carrying a "Points" array whose first entry is the centre,
     * whatever its type, and each array entry yields one ZoneItem.
     */
    private void parseFenceList(JSONArray fenceArray) {

        List<ZoneItem> zoneItems = new ArrayList<>();
        for(int i = 0; i < fenceArray.length(); i ++){
            JSONObject obj = fenceArray.optJSONObject(i);
            ZoneItem item = new ZoneItem();

            JSONArray points = obj.optJSONArray("Points");
            JSONObject center = points.optJSONObject(0);
            double centerLat = center.optDouble("Lat");
            double centerLng = center.optDouble("Lng");
            item.setCenter(new LatLng(centerLat, centerLng));

            // A missing "Type" reads as 0, which takes the radius branch below.
            int type = obj.optInt("Type");
            item.setType(type);

            // type above 1 keeps every point; otherwise the second point marks the radius
            if(type > 1){
                // formatPoints starts at index 0, so the centre also appears as the first entry of
                // this list.
                item.setPoints(formatPoints(points));
            }else{
                // For example, Points [{Lat 10, Lng 20}, {Lat 10.01, Lng 20}] with Type 1 gives
                // the centre (10, 20) and the radius LatLng (10.01, 20), so the radius is kept as
                // a second coordinate, not as a distance.
                JSONObject radius = points.optJSONObject(1);
                double radiusLat = radius.optDouble("Lat");
                double radiusLng = radius.optDouble("Lng");
                item.setRadius(new LatLng(radiusLat, radiusLng));
            }

            item.setId(obj.optInt("Id"));

            item.setName(obj.optString("Name"));

            zoneItems.add(item);
        }

        // zoneItems has one item per array entry, so this list is empty only when fenceArray is
        // empty.
        if(zoneItems.size() > 0){
            mView.queryFenceSuccess(zoneItems);
        }else{
            mView.noFenceData();
        }
    }

    /**
     * Converts every entry in order, and a missing Lat or Lng becomes NaN through optDouble.
     */
    private List<LatLng> formatPoints(JSONArray points) {
        List<LatLng> data = new ArrayList<>();
        for(int i = 0; i < points.length(); i++){
            JSONObject point = points.optJSONObject(i);
            double lat = point.optDouble("Lat");
            double lng = point.optDouble("Lng");
            data.add(new LatLng(lat, lng));
        }
        return data;
    }
}

/*
 * Loads a device's events for a time window from NotificationsModel, turns the returned JSON array
 * into NotificationBean objects and hands the list to NotificationsView. Failures split two ways.
 * A connection failure or a non-200 status gives queryEventFailure. An empty body, an empty or
 * unparsable array, or a list left empty after filtering gives noEvent. Each element first passes
 * through filterMessageByType, which drops the listed alarm types and any type outside the range
 * of the adapter's string array.
 */
package com.telvario.vehicle.usanew.mode.presenter;

import android.text.TextUtils;

import com.telvario.vehicle.usanew.adapter.NotificationAdapter;
import com.telvario.vehicle.usanew.entity.NotificationBean;
import com.telvario.vehicle.usanew.mode.model.NotificationsModel;
import com.telvario.vehicle.usanew.mode.view.BaseView;
import com.telvario.vehicle.usanew.mode.view.NotificationsView;
import com.telvario.vehicle.usanew.util.JSONUtils;
import com.telvario.vehicle.usanew.util.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationsPresenter {
    private NotificationsView mView;
    private NotificationsModel mModel;

    public NotificationsPresenter(NotificationsView view) {
        mView = view;
        mModel = new NotificationsModel();
    }

    /**
     * get event list by time period and device id
     *
     * @param deviceId
     * @param startTime
     * @param endTime
     */
    public void getEventByTimePeriod(String deviceId, long startTime, long endTime) {
        mModel.getEventByTimePeriod(deviceId, startTime, endTime, new BaseView.OnRequest() {
            @Override
            public void connectFailure(int errorCode) {
                Logger.ec(errorCode);
                mView.queryEventFailure();
            }

            @Override
            public void connectSuccess(int statusCode, String response) {
                Logger.response(statusCode, response);
                if (mView.checkServerMaintenance(statusCode)) return;//check server maintenance
                // Status is checked before the body here, so an empty body with a non-200 status
                // counts as a failure, not an empty result.
                if (statusCode != 200) {
                    mView.queryEventFailure();
                    return;
                }
                if (TextUtils.isEmpty(response)) {
                    mView.noEvent();
                    return;
                }
                JSONArray jsonArray = JSONUtils.parseString2Array(response);
                if (jsonArray == null || jsonArray.length() < 1) {
                    mView.noEvent();
                    return;
                }
                parseNotificationList(jsonArray);
            }
        });
    }

    /**
     * parse json array to list of notification bean which can be used by adapter
     *
     * @param jsonArray
     */
    private void parseNotificationList(JSONArray jsonArray) {
        List<NotificationBean> list = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            int alarmType = jsonObject.optInt("AlarmType");
            // filterMessageByType returns true for types to drop, so true means skip this element.
            if (filterMessageByType(alarmType)) continue;
            NotificationBean bean = new NotificationBean(
                    jsonObject.optLong("EventTime"),
                    jsonObject.optString("SerialNumber"),
                    jsonObject.optInt("AlarmType"),
                    jsonObject.optString("Message")
            );
            list.add(bean);
        }
        // Even a non-empty array can end here with noEvent, when every element was filtered out.
        if (list.size() > 0) {
            mView.queryEventSuccess(list);
        } else {
            mView.noEvent();
        }
    }

    /**
     * filter message by type
     * * 0 启动
     * * 1 熄火
     * * 11 驾车时长
     * * 21 停车时长
     * * 25 超速报警
     * * 26 里程告警
     * * 27 时长告警
     *
     * @param alarmType
     */
    private boolean filterMessageByType(int alarmType) {
        // Listed types are dropped whatever the array length; for example, type 25 is dropped even
        // if the array has an entry at index 25.
        switch (alarmType) {
            case 0://启动
            case 1://熄火
            case 11://驾车时长
            case 21://停车时长
            case 25://超速报警
            case 26://里程告警
            case 27://时长告警
                return true;
        }
        // Types without an entry in the adapter's string array are dropped.
        if (alarmType < 0 || alarmType >= NotificationAdapter.NOTIFICATION_STRING_ARRAY.length) {
            return true;
        } else {
            // Reached only for unlisted types from 0 up to one less than the array length; for
            // example, type 5 is kept when the array holds six or more entries, and negative types
            // never get here.
            return false;
        }
    }
}

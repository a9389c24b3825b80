/*
 * Callbacks for the live tracker screen: the latest point, a JSON array of points for a time
 * period, failure and empty cases, and two power callbacks that both receive a GPS point.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSPoint;

import org.json.JSONArray;

public interface TrackerView extends BaseView {

    /**
     * 获GPS数据失败
     */
    void queryFailure();

    /**
     * 获取最后一个点位置信息
     *
     * @param curPoint 最后一个点位置信息
     */
    void queryLastPointSuccess(GPSPoint curPoint);

    /**
     * 有GPS数据
     */
    void hasGPSTimePeriodPoints(JSONArray jsonArray);

    /**
     * 无GPS数据
     */
    void noData();

    void queryPowerResult(GPSPoint point);

    /**
     * 查询电量成功
     */
    void queryPowerSuccess(GPSPoint point);

}

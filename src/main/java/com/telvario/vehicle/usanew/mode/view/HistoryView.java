/*
 * Callbacks for a track history screen: a list of GPS points on success, a failure, or an empty
 * result reported on its own.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSPoint;

import java.util.List;

public interface HistoryView extends BaseView {

    /**
     * 获GPS数据失败
     */
    void queryGPSFailure();

    /**
     * 获GPS数据成功
     *
     * @param gpsPoints 轨迹点信息
     */
    void queryGPSSuccess(List<GPSPoint> gpsPoints);

    /**
     * 无GPS数据
     */
    void noGPSData();
}

package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSPoint;

public interface NavigatingView extends BaseView {

    /**
     * 获GPS数据失败
     */
    void queryGPSFailure();

    /**
     * 获取最后一个点位置信息
     *
     * @param lastPoint 最后一个点位置信息
     */
    void queryLastPointSuccess(GPSPoint lastPoint);

    /**
     * 无GPS数据
     */
    void noGPSData();

    /**
     * 查询电量成功
     *
     * @param power 电量
     */
    void queryPowerSuccess(int power);
}

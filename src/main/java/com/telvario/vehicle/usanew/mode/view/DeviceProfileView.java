/*
 * Callbacks a device profile screen gets from its queries: the last GPS point, the power level and
 * the address, each with a failure path, plus a separate no-GPS-data case. The failed address
 * query hands back the coordinates it tried, so the view still has the position it asked about.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSPoint;

public interface DeviceProfileView extends BaseView {

    /**
     * 获GPS数据失败
     */
    void queryGPSFailure();

    /**
     * 获GPS数据成功
     *
     * @param lastPoint 位置信息
     */
    void queryGPSSuccess(GPSPoint lastPoint);

    /**
     * 查询电量成功
     */
    void queryPowerSuccess(int power);

    /**
     * 查询电量失败
     */
    void queryPowerFailure();

    /**
     * 无GPS数据
     */
    void noGPSData();

    /**
     * 查询地址成功
     *
     * @param result 地址
     */
    void queryAddressSuccess(String result);

    /**
     * 查询地址失败
     */
    void queryAddressFailure(double lat, double lng);

    /**
     * Edit screen view that extends BaseView directly, not DeviceProfileView, so it needs none of
     * the query callbacks above.
     */
    interface Edit extends BaseView {

        /**
         * 更改显示名称失败
         */
        void updateDisplayNameFailure();

        /**
         * 更改显示名称成功
         */
        void updateDisplayNameSuccess();
    }

}

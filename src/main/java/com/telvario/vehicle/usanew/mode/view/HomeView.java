/*
 * Callbacks for the home screen, which queries the device list and each device's GPS point and
 * power. Device-level failures and the no-GPS case carry a serial number, so the view can tell
 * which device each one belongs to.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSDevice;
import com.telvario.vehicle.usanew.entity.GPSPoint;

import java.util.List;

public interface HomeView extends BaseView {

    /**
     * 查询设备列表成功
     */
    void queryDeviceSuccess(List<GPSDevice> devices);

    /**
     * 查询设备列表之失败
     */
    void queryDeviceFailure();

    /**
     * 查询设备GPS信息成功
     */
    void queryDeviceGPSInfoSuccess(GPSPoint devicePoint);

    void queryGPSFailure(String serialNumber);

    /**
     * 设备电量查询失败
     */
    void queryDevicePowerFailure(String serialNumber);

    /**
     * 无设备
     */
    void noDevice();

    /**
     * 无GPS数据
     */
    void noGPSData(String serialNumber);
}

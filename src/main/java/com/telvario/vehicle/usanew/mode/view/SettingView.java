/*
 * Callbacks for the settings screen: loading the device list, with failure and empty cases, and
 * deleting a device.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSDevice;

import java.util.List;

public interface SettingView extends BaseView {

    /**
     * 查询设备列表成功
     */
    void queryDeviceSuccess(List<GPSDevice> gpsDevices);

    /**
     * 查询设备列表之失败
     */
    void queryDeviceFailure();

    /**
     * 无设备
     */
    void noDevice();

    void deleteDeviceSuccess();

    void deleteDeviceFailure();

}

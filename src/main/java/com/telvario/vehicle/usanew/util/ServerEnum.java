/*
 * Keeps each server's base URL and its relative endpoint paths as enum constants, read through
 * getValue. Base URL values end in '/', so a path can be appended directly. setValue replaces the
 * value of that constant for the whole process, because every enum constant exists once.
 * ConstantEnum holds string keys in the same way.
 */
package com.telvario.vehicle.usanew.util;

public enum ServerEnum {

    /**
     * Main server
     */
    URL_BASE("https://v6.en-us.api.example/Api/"),

    /**
     * Declaration order groups these paths under the base URL above them; nothing in the enum
     * joins a path to its base.
     */
    REGISTER("Account/NetAccount"),
    LOGIN("User/Login"),
    ACCOUNT_DETAILS("Account/All"),
    ACCOUNT_BALANCE("Account-Point/balance"),
    ACCOUNT_PASSWORD("Account/ChangePassword"),
    DEVICE_ALL("User/DeviceBind/All"),
    DEVICE_BIND("User/DeviceBind/NetAccountBind"),
    DEVICE_DELETE("User/DeviceBind/DelBind"),
    DEVICE_UPDATE("User/DeviceBind/ChangeDisplayName"),
    DEVICE_CUSTOM_ATTR("Device-Label"),
    GPS_BATCH("GPSPosition/Batch/"),
    GPS_RANGE("GPSPosition/Range/"),
    POWER_BATCH("GPSPower/Batch/"),
    DEVICE_FENCE("GPSFence/GetByDevice/"),
    FENCE_ALL("Account-Fence/All"),
    FENCE_DEVICE("GPSFence/GetByFence/"),
    FENCE_BIND("GPSFence"),
    FENCE_UNBIND("GPSFence/UnBind/"),
    FENCE_NEW("Account-Fence"),
    FENCE_DELETE("Account-Fence/Delete/"),
    EVENT_RANGE("GPSEvent/Range/"),
    COMMAND_SEND("NetCommand"),
    COMMAND_RANGE("NetCommand/Range/"),
    VERIFY_EMAIL("Verify-Email"),
    VERIFY_PHONE("Verify-Phone"),

    /**
     * M2M server
     */
    URL_M2M("https://v6.zh-cn.api.example/Api/M2M/"),

    M2M_BIND("bind"), //关联设备
    M2M_BIND_ALL("bind/all"), //关联所有车辆
    M2M_CHARGE("bill/charge"), //充值
    M2M_TRY("bill/charge/travelFree"), //试用
    M2M_GET_DEVICE("terminal/getDevice/"),  //获取M2M下设备列表
    M2M_SEND_SMS("terminal/sendSms"),  //转发设备短信
    M2M_STATUS("terminal/status"),
    M2M_BILL("terminal/getBill/"), //计费列表

    /**
     * Google web services
     */
    URL_GOOGLE_MAPS("https://maps.googleapis.com/maps/api/"),
    URL_GOOGLE_GEOCODER("https://maps.google.com/maps/api/"),

    /**
     * Money server
     */
    URL_MONEY("https://v6.zh-cn.api.example/Api/Money/"),

    MONEY_POINT_BALANCE("point/balance/"),
    MONEY_POINT_CODE("point/code/");

    private String value;

    ServerEnum(String value) {
        this.value = value;
    }


    public String getValue() {
        return value;
    }

    /**
     * Changes every later getValue on this constant, in all code that uses it, until the process
     * ends.
     */
    public void setValue(String value) {
        this.value = value;
    }

    public enum ConstantEnum {
        EXTRA_ACTIVATED_DEVICE("activated_device");

        private String val;

        ConstantEnum(String val) {
            this.val = val;
        }


        public String getValue() {
            return val;
        }

        /**
         * Same process-wide effect as ServerEnum.setValue, applied to this key.
         */
        public void setValue(String val) {
            this.val = val;
        }

    }
}

/*
 * Callback with one method for each outcome of a permission request; the caller chooses which one
 * to invoke.
 */
package com.telvario.vehicle.usanew.listener;

public interface IPermissionCallBack {
    /**
     * 第一次请求权限时
     * 当未勾选“不再询问”并拒绝请求时
     */
    void onShouldShowRequestPermissionRationale();

    /**
     * 已经勾选“不再询问”并拒绝请求时
     */
    void onShouldNotShowRequestPermissionRationale();

    /**
     * 授权成功
     */
    void onPermissionGranted();
}

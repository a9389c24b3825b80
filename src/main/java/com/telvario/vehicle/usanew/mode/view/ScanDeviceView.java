/*
 * Callbacks after scanning: device binding with an error text on failure, adding a SIM, and an
 * invalid scan result.
 */
package com.telvario.vehicle.usanew.mode.view;

public interface ScanDeviceView extends BaseView {

    /**
     * 激活失败
     *
     * @param error 失败原因
     */
    void bindFailure(String error);

    /**
     * 激活成功
     */
    void bindSuccess();

    void addSIMSuccess();

    void addSIMFailure();

    void showResultInvalid();
}

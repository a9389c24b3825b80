/*
 * Command screen callbacks: a success with a message, an error, or a failure.
 */
package com.telvario.vehicle.usanew.mode.view;

public interface CommandView extends BaseView {

    void sendSuccess(String message);

    void sendError();

    void sendFailure();

}

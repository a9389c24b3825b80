/*
 * Account screen view; it adds nothing to the BaseView hooks it extends.
 */
package com.telvario.vehicle.usanew.mode.view;

public interface AccountView extends BaseView {
}

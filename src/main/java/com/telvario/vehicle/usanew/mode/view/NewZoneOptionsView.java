package com.telvario.vehicle.usanew.mode.view;

import org.json.JSONArray;

/**
 * Callbacks for zone options: a JSON array of bound-device state and the outcomes of bind, unbind
 * and new-zone requests.
 */
public interface NewZoneOptionsView extends BaseView {

    void setBoundDeviceActivated(JSONArray jsonArray);

    void bindSuccess();

    void bindFailure();

    void unbindSuccess();

    void unbindFailure();

    void newZoneSuccess();

    void newZoneFailure();

}

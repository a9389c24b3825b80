/*
 * Callbacks for the zone list screen: loading zones with failure and empty cases, the last
 * available GPS point, and zone deletion results.
 */
package com.telvario.vehicle.usanew.mode.view;

import com.telvario.vehicle.usanew.entity.GPSPoint;
import com.telvario.vehicle.usanew.entity.ZoneItem;

import java.util.List;

public interface ZoneAlertsView extends BaseView {

    void queryFenceFailure();

    void queryFenceSuccess(List<ZoneItem> zoneItems);

    void noFenceData();

    void queryGPSSuccess(GPSPoint lastAvailablePoint);

    void deleteZoneSuccess();

    void deleteZoneFailure();

}

package com.telvario.vehicle.usanew.entity;

/**
 * Per-row UI state of DeviceAdapter: marker shown (activated) and request running (requesting).
 */
public class GPSDeviceViewState {

    private boolean activated;
    private boolean requesting;

    public boolean isActivated() {
        return activated;
    }

    public void setActivated(boolean activated) {
        this.activated = activated;
    }

    public boolean isRequesting() {
        return requesting;
    }

    public void setRequesting(boolean requesting) {
        this.requesting = requesting;
    }
}

package com.telvario.vehicle.usanew.entity;

/**
 * One device event; date is in seconds since the epoch.
 */
public class NotificationBean {

    private long date;
    private String serialNumber;
    private int type;
    private String message;

    public NotificationBean(long date, String serialNumber, int type, String message) {
        this.date = date;
        this.serialNumber = serialNumber;
        this.type = type;
        this.message = message;
    }

    public long getDate() {
        return date;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}

package com.telvario.vehicle.usanew.entity;

/**
 * One row of the command list: itemType 1 is a section title (id -1), 2 a command (id R.id.command_*).
 */
public class OnlineCommandItem {

    private int itemType;
    private String displayName;
    private int id;

    public OnlineCommandItem(int itemType, String displayName, int id) {
        this.itemType = itemType;
        this.displayName = displayName;
        this.id = id;
    }

    public int getItemType() {
        return itemType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getId() {
        return id;
    }
}

/*
 * Carries a tracked device's identity, display name, portrait flag, phone contact and owning user
 * id, and moves it between Android components as a Parcelable. writeToParcel and the Parcel
 * constructor must handle the seven fields in the same order, and CREATOR relies on that to
 * rebuild an instance. The shorter public constructors fill only some of the fields and leave the
 * rest at Java defaults: null strings, 0 and false.
 */
package com.telvario.vehicle.usanew.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class GPSDevice implements Parcelable{

    /**
     * Rebuilds instances through the Parcel constructor; newArray only allocates a typed array of
     * nulls.
     */
    public static final Creator<GPSDevice> CREATOR = new Creator<GPSDevice>() {
        @Override
        public GPSDevice createFromParcel(Parcel in) {
            return new GPSDevice(in);
        }

        @Override
        public GPSDevice[] newArray(int size) {
            return new GPSDevice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel fields are positional, so this order (id, serial, name, portrait, country, phone,
        // user id) must match the reads in the Parcel constructor exactly; swapping two string
        // writes would silently swap their values.
        dest.writeLong(this.id);
        dest.writeString(this.SerialNumber);
        dest.writeString(this.DisplayName);
        // The boolean travels as a byte, true as 1 and false as 0, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (this.CustomPortrait ? 1 : 0));
        dest.writeString(this.CountryCode);
        dest.writeString(this.PhoneNumber);
        dest.writeLong(this.UserId);
    }

    protected GPSDevice(Parcel in) {
        this.id = in.readLong();
        this.SerialNumber = in.readString();
        this.DisplayName = in.readString();
        this.CustomPortrait = in.readByte() != 0;
        this.CountryCode = in.readString();
        this.PhoneNumber = in.readString();
        this.UserId = in.readLong();
    }

    private long id;
    private String SerialNumber;
    private String DisplayName;
    private boolean CustomPortrait;
    private String CountryCode;
    private String PhoneNumber;

    public GPSDevice() {

    }

    /**
     * The Long is unboxed into the primitive field, so passing null throws NullPointerException.
     */
    public GPSDevice(Long id) {
        this.id = id;
    }

    public GPSDevice(String serialNumber, String displayName) {
        this.SerialNumber = serialNumber;
        this.DisplayName = displayName;
    }

    public GPSDevice(String serialNumber, String displayName, String countryCode, String phoneNumber) {
        this.SerialNumber = serialNumber;
        this.DisplayName = displayName;
        this.CountryCode = countryCode;
        this.PhoneNumber = phoneNumber;
    }

    /**
     * Both id and customPortrait are unboxed into primitives, so neither may be null.
     */
    public GPSDevice(Long id, String serialNumber, String displayName, Boolean customPortrait, String countryCode, String phoneNumber, long UserId) {
        this.id = id;
        this.SerialNumber = serialNumber;
        this.DisplayName = displayName;
        this.CustomPortrait = customPortrait;
        this.CountryCode = countryCode;
        this.PhoneNumber = phoneNumber;
        this.UserId=UserId;
    }


    /**
     * Returns the primitive field boxed, so the result is never null; a device built without an id
     * reports 0.
     */
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerialNumber() {
        return SerialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        SerialNumber = serialNumber;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    /**
     * Boxed from the primitive field, so this is false unless it was set.
     */
    public Boolean getCustomPortrait() {
        return CustomPortrait;
    }

    public void setCustomPortrait(Boolean customPortrait) {
        CustomPortrait = customPortrait;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        CountryCode = countryCode;
    }

    public String getPhoneNumber() {
        return PhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        PhoneNumber = phoneNumber;
    }

    public long getUserId() {
        return UserId;
    }

    public void setUserId(long userId) {
        UserId = userId;
    }

    /**
     * Although declared after the accessors, this field is still part of the parcel and is written
     * last.
     */
    private long UserId;
    @Override
    public String toString() {
        return "GPSDevice{" +
                "id=" + id +
                ", SerialNumber='" + SerialNumber + '\'' +
                ", DisplayName='" + DisplayName + '\'' +
                ", CustomPortrait=" + CustomPortrait +
                ", CountryCode='" + CountryCode + '\'' +
                ", PhoneNumber='" + PhoneNumber + '\'' +
                ", UserId=" + UserId +
                '}';
    }
}

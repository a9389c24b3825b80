/*
 * Holds a SIM card's identifiers, owning user, card type, bind time and balance. The balance is
 * kept as an int count of hundredths: the constructor stores its int argument unchanged,
 * setBalance scales a float by 100, and getBalance divides back. So 1234 from the constructor
 * reads as 12.34, while setBalance(12.34f) stores 1234.
 */
package com.telvario.vehicle.usanew.entity;

public class M2MBean {
    private String IMSI;
    private String ICCID;
    private String SIM;
    private String userId;
    private int cardType;
    private long bindTime;
    private int balance;

    public M2MBean(String IMSI, String ICCID, String SIM, String userId,int cardType,long bindTime,int balance) {
        this.IMSI = IMSI;
        this.ICCID = ICCID;
        this.SIM = SIM;
        this.userId = userId;
        this.cardType=cardType;
        this.bindTime=bindTime;
        this.balance= balance;
    }

    public String getIMSI() {
        return IMSI;
    }

    public String getICCID() {
        return ICCID;
    }

    public String getSIM() {
        return SIM;
    }

    public String getUserId() {
        return userId;
    }

    public int getCardType() {
        return cardType;
    }

    public long getBindTime() {
        return bindTime;
    }

    public void setBalance(float balance) {
        // Stores hundredths, rounded to the nearest: 0.53 becomes 53, though 0.53f * 100 is 52.999996.
        this.balance = Math.round(balance * 100);
    }

    public float getBalance() {
        return balance / 100f;
    }
}

/*
 * Holds one customer record. id is an int and every other column, birthday and coordinates
 * included, is kept as a String, so any parsing is left to whoever reads it. Ten fields have
 * getters; the class declares no setters and no constructor.
 */
package com.quarotro.oa.data.sqlite;

/**
 * 客户 (a row of the local database; the fields are the columns DatabaseHelper queries).
 */
public class Consumer {

    private int id;
    private String cusCode;
    private String agentCode;
    private String entryagent;
    private String customerName;
    private String sortLetters;
    private String iDNo;
    private String iDType;
    private String birthday;
    private String sex;
    private String address;
    private String addressprovince;
    private String addresscity;
    private String addresscountry;
    /**
     * Coordinates are stored as text, with no range or format check here.
     */
    private String latitude;
    private String longitude;

    public String getCusCode() {
        return cusCode;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getiDNo() {
        return iDNo;
    }

    public String getiDType() {
        return iDType;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getSex() {
        return sex;
    }

    public String getAddress() {
        return address;
    }

    public String getAddressprovince() {
        return addressprovince;
    }

    public String getAddresscity() {
        return addresscity;
    }

    public String getAddresscountry() {
        return addresscountry;
    }
}

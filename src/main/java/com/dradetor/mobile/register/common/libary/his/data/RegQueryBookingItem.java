package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One booking of a patient: date (yyyy-MM-dd), shift ("1" to "3"), department, doctor and number.
 */
public class RegQueryBookingItem {
    private String dDate;
    private String dShift;
    private String dCsub;
    private String dDocCname;
    private int dNo;

    public String getdDate() {
        return dDate;
    }

    public String getdShift() {
        return dShift;
    }

    public String getdCsub() {
        return dCsub;
    }

    public String getdDocCname() {
        return dDocCname;
    }

    public int getdNo() {
        return dNo;
    }
}

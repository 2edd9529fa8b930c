package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One hospital of the HIS: its code, as in ScheduleItem.getsHcode(), and its name.
 */
public class HospitalInfoItem {
    private String hCode;
    private String hCname;

    public String gethCode() {
        return hCode;
    }

    public String gethCname() {
        return hCname;
    }
}

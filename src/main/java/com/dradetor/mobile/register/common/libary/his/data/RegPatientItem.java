package com.dradetor.mobile.register.common.libary.his.data;

/**
 * The patient sent to the HIS: ID number, Gregorian birth date (yyyy-MM-dd) and, for a first
 * visit only, the name.
 */
public class RegPatientItem {
    private String IDno;
    private String birth;
    private String ptName;

    public String getIDno() {
        return IDno;
    }

    public void setIDno(String IDno) {
        this.IDno = IDno;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getPtName() {
        return ptName;
    }

    public void setPtName(String ptName) {
        this.ptName = ptName;
    }
}

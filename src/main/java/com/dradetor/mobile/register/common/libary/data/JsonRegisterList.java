/*
 * Holds a register list, made of clinic entries plus pharmacy and blood numbers and a ret value,
 * through plain getters and setters; the ints default to 0 and clinics is null until set.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.List;

public class JsonRegisterList {
    private List<JsonRegisterItem> clinics;
    private int pharmacyNo;
    private int bloodNo;
    private int ret;

    public int getRet() {
        return ret;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public int getPharmacyNo() {
        return pharmacyNo;
    }

    public void setPharmacyNo(int pharmacyNo) {
        this.pharmacyNo = pharmacyNo;
    }

    public int getBloodNo() {
        return bloodNo;
    }

    public void setBloodNo(int bloodNo) {
        this.bloodNo = bloodNo;
    }

    public List<JsonRegisterItem> getClinics() {
        return clinics;
    }

    public void setClinics(List<JsonRegisterItem> clinics) {
        this.clinics = clinics;
    }
}

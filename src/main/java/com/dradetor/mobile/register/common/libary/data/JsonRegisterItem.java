package com.dradetor.mobile.register.common.libary.data;

/**
 * One clinic of the call-number answer: its name (department, room and part of the day), the
 * number now called and the doctor.
 */
public class JsonRegisterItem {
    private String name;
    private int regNo;
    private String doctorName;

    public String getName() {
        return name;
    }

    public int getRegNo() {
        return regNo;
    }

    public String getDoctorName() {
        return doctorName;
    }
}

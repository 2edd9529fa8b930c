package com.dradetor.mobile.register.common.libary.his.data;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.util.Locale;

/**
 * One clinic session of the HIS schedule: hospital, date (yyyy-MM-dd), shift ("1" to "3"),
 * department, doctor, room, places left (sQuota) and sDC, "N" while the session is open.
 */
public class ScheduleItem {
    private String sHcode;
    private String sDate;
    private String sShift;
    private String sDC;
    private String sDCname;
    private String sDocCname;
    private String sRoomCname;
    private int sQuota;

    public String getsHcode() {
        return sHcode;
    }

    public String getsDate() {
        return sDate;
    }

    public String getsShift() {
        return sShift;
    }

    public String getsDC() {
        return sDC;
    }

    public String getsDCname() {
        return sDCname;
    }

    public String getsDocCname() {
        return sDocCname;
    }

    public String getsRoomCname() {
        return sRoomCname;
    }

    public int getsQuota() {
        return sQuota;
    }

    /**
     * The question asked before booking this session with the number the hospital offers.
     */
    public String getBookingMsg(String hCname, int dNo) {
        return String.format(Locale.TAIWAN, "%s\n%s %s\n%s %s %s醫師\n您的號碼為 %d 號，請問是否確定掛號？",
                hCname, sDate, CommandPool.timeList[Integer.parseInt(sShift) - 1],
                sDCname, sRoomCname, sDocCname, dNo);
    }
}

package com.dradetor.mobile.register.common.libary.his.data;

/**
 * The answer to a booking or a cancel (and, as RegNoItem, to a next-number query): msgId "0" and
 * the number given, or the reason (cmsg) it was refused.
 */
public class RegBookingItem {
    private String msgId;
    private String cmsg;
    private int dNo;

    public String getMsgId() {
        return msgId;
    }

    public String getCmsg() {
        return cmsg;
    }

    public int getdNo() {
        return dNo;
    }
}

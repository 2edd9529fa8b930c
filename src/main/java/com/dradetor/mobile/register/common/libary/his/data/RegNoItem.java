package com.dradetor.mobile.register.common.libary.his.data;

/**
 * The answer to a next-number query: msgId "0" and the number the session would give, or the
 * reason (cmsg) it can't be booked.
 */
public class RegNoItem {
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

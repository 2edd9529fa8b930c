package com.dradetor.mobile.register.common.libary.his.data;

/**
 * The answer to a patient check: msgId "0" and the patient's name, or the reason (cmsg).
 */
public class AuthPatientItem {
    private String msgId;
    private String ptName;
    private String cmsg;

    public String getMsgId() {
        return msgId;
    }

    public String getPtName() {
        return ptName;
    }

    public String getCmsg() {
        return cmsg;
    }
}

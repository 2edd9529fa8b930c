package com.dradetor.mobile.register.common.libary.his.data;

/**
 * A token of the HIS: when it starts (yyyy-MM-ddTHH:mm:ss) and the token itself.
 */
public class HISTokenItem {
    private String startTime;
    private String dynamicToken;

    public String getStartTime() {
        return startTime;
    }

    public String getDynamicToken() {
        return dynamicToken;
    }
}

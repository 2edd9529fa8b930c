package com.dradetor.mobile.register.common.libary.his.data;

/**
 * One notice of the HIS, named by apiName ("Creg", "Cinfo"); apiStatus "Y" while it is in force,
 * iContent its HTML.
 */
public class InformationItem {
    private String apiName;
    private String apiStatus;
    private String iContent;

    public String getApiName() {
        return apiName;
    }

    public String getApiStatus() {
        return apiStatus;
    }

    public String getiContent() {
        return iContent;
    }
}

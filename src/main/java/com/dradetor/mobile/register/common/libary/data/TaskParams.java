/*
 * Carries one request to NetworkHelper: the URL, an optional header map and the form map. params
 * starts as an empty map so callers can put into getParams() at once, while header stays null
 * until setHeader is called.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.HashMap;

/**
 * One request for NetworkHelper: the URL, its headers, and the form parameters of a POST.
 */
public class TaskParams {
    private String urlString;
    private int tag;
    private HashMap<String, String> header;
    private HashMap<String, String> params = new HashMap<>();

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public HashMap<String, String> getHeader() {
        return header;
    }

    public void setHeader(HashMap<String, String> header) {
        this.header = header;
    }

    public HashMap<String, String> getParams() {
        return params;
    }

    public void setParams(HashMap<String, String> params) {
        this.params = params;
    }
}

/*
 * Fetches the notices with no form, so HISRequest sends a GET, and hands the caller a map keyed by
 * apiName on the main thread.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * Fetches the notices of the HIS, by name ("Creg", "Cinfo").
 */
public class GetInformation {

    public interface Callback {
        void result(boolean isSuccess, HashMap<String, InformationItem> informationDetail);
    }

    public static void getData(final Callback callback) {
        HISRequest.request("informationAPI", null, new TypeToken<List<InformationItem>>() {
                }.getType(),
                new HISRequest.Callback<List<InformationItem>>() {
                    @Override
                    public void result(List<InformationItem> answer) {
                        // Never null: a failure gives an empty map with isSuccess false. Items are
                        // kept whatever their apiStatus, and a repeated apiName keeps only the
                        // later item.
                        HashMap<String, InformationItem> byName = new HashMap<>();
                        if (answer != null) {
                            for (InformationItem item : answer) {
                                byName.put(item.getApiName(), item);
                            }
                        }
                        callback.result(answer != null, byName);
                    }
                });
    }
}

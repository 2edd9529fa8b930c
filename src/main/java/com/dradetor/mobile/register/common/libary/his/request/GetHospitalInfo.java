/*
 * Fetches the hospital list with no form, so HISRequest sends a GET, and hands the caller a map
 * keyed by hospital code on the main thread.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fetches the hospitals of the HIS, by hospital code.
 */
public class GetHospitalInfo {

    public interface Callback {
        void result(boolean success, Map<String, HospitalInfoItem> hospitalInfoItemByCode);
    }

    public static void getData(final Callback callback) {
        HISRequest.request("hospitalAPI", null, new TypeToken<List<HospitalInfoItem>>() {
                }.getType(),
                new HISRequest.Callback<List<HospitalInfoItem>>() {
                    @Override
                    public void result(List<HospitalInfoItem> answer) {
                        // The map is never null: after a failure the caller gets an empty map with
                        // success false. Two items with the same code leave only the later one.
                        Map<String, HospitalInfoItem> byCode = new HashMap<>();
                        if (answer != null) {
                            for (HospitalInfoItem item : answer) {
                                byCode.put(item.gethCode(), item);
                            }
                        }
                        callback.result(answer != null, byCode);
                    }
                });
    }
}

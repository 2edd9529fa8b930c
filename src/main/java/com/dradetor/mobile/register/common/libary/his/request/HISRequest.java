package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;

/**
 * The path every HIS request takes, as in GetSchedule: a token from GetToken, then the request
 * signed with it. A form is sent as a POST, no form as a GET. The parsed answer reaches the
 * callback on the main thread, null after any transport or parse failure.
 */
class HISRequest {

    interface Callback<T> {
        void result(T answer);
    }

    static <T> void request(final String api, final HashMap<String, String> form, final Type type, final Callback<T> callback) {
        final HospitalReqItem reqItem = new HospitalReqItem();
        GetToken.getData(reqItem, new GetToken.Callback() {
            @Override
            public void result(boolean result, String token) {
                T answer = null;
                try {
                    if (result) {
                        TaskParams tp = new TaskParams();
                        tp.setUrlString(String.format(Locale.TAIWAN, "%s/%s/%s/%s/%s", "https://clinic.example/api", api, reqItem.getEncKey(), token, reqItem.getTimestamp()));
                        TaskReturn taskReturn;
                        if (form == null) {
                            taskReturn = NetworkHelper.get(tp);
                        } else {
                            tp.setParams(form);
                            taskReturn = NetworkHelper.post(tp);
                        }
                        if (taskReturn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            answer = new Gson().fromJson(taskReturn.getResponseMessage(), type);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final T finalAnswer = answer;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.result(finalAnswer);
                    }
                });
            }
        });
    }

    /**
     * The patient's fields of a form; the name only for a first visit.
     */
    static HashMap<String, String> patientForm(RegPatientItem patient) {
        HashMap<String, String> form = new HashMap<>();
        form.put("IDno", patient.getIDno());
        form.put("birth", patient.getBirth());
        if (patient.getPtName() != null) {
            form.put("ptName", patient.getPtName());
        }
        return form;
    }
}

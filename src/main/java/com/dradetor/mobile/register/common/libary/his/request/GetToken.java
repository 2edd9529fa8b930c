/*
 * Fetches a dynamic token for a HospitalReqItem on a worker thread. It unwraps the JSON response,
 * stores the token's start time back into the request item and reports the token through the
 * callback. The callback runs on the worker thread, not the main thread.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.data.HISTokenItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;

public class GetToken {

    public interface Callback {
        void result(boolean result, String token);
    }

    public static void getData(final HospitalReqItem reqItem, final Callback callback){
        final Thread dataRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                request(reqItem, callback);
            }
        });
        dataRequestThread.start();
    }

    private static void request(final HospitalReqItem info, final Callback callback){
        boolean didSuccess = false;
        HISTokenItem tokenData = new HISTokenItem();

        try {
            String urlString = String.format(Locale.TAIWAN, "%s/TokenAPI/%s", "https://clinic.example/api", info.getKey());
            TaskParams tp = new TaskParams();
            tp.setUrlString(urlString);
            TaskReturn taskReturn = NetworkHelper.get(tp);
            // Returning here still runs the finally block, so the callback gets false and whatever
            // getDynamicToken returns on the unfilled HISTokenItem.
            if (taskReturn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            String json = taskReturn.getResponseMessage();
            // The body is an array serialized inside a quoted string. Unescaping the quotes and
            // dropping the quotes around the brackets gives a plain array, for example
            // "[{\"a\":1}]" becomes [{"a":1}]. Its first element is then read as JSON text.
            json = json.replace("\\\"", "\"");
            json = json.replace("\"[", "[");
            json = json.replace("]\"", "]");
            JSONArray array = new JSONArray(json);
            json = array.getString(0);

            Gson gson = new Gson();
            tokenData = gson.fromJson(json, HISTokenItem.class);
            String timestamp = tokenData.getStartTime();

            // The start time is uppercased and has '-', 'T' and ':' removed, so text shaped like
            // yyyy-MM-ddTHH:mm:ss becomes the fourteen digits yyyyMMddHHmmss. GetSchedule then
            // reads this value back from the same item.
            info.refresh(timestamp.toUpperCase()
                    .replace("-", "")
                    .replace("T", "")
                    .replace(":", ""));
            didSuccess = true;
        } catch (Exception e) {
            didSuccess = false;
            e.printStackTrace();
        }finally {
            // The callback fires exactly once, whether the method returned early, threw or
            // succeeded.
            if(callback != null){
                callback.result(didSuccess, tokenData.getDynamicToken());
            }
        }
    }
}

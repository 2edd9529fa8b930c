/*
 * Fetches the clinic schedule list from the remote API and hands it back on the Android main
 * thread. getData starts a worker thread, and request first asks GetToken for a token using a
 * shared HospitalReqItem. Once the token callback fires, it downloads the schedule with that
 * token, filters the items and passes the result to requestCallback. requestCallback posts the
 * outcome to the main looper.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.his.data.HospitalReqItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class GetSchedule {


    public interface Callback {
        public void result(boolean result, List<ScheduleItem> list);
    }

    /**
     * The network work runs off the caller's thread, but the result still arrives on the main
     * thread through requestCallback.
     */
    public static void getData(final GetSchedule.Callback callback){
        final Thread dataRequestThread = new Thread(new Runnable() {
            @Override
            public void run() {
                GetSchedule.request(callback);
            }
        });
        dataRequestThread.start();
    }

    public static void request(final GetSchedule.Callback callback){
        final HospitalReqItem reqItem = new HospitalReqItem();
        // The same reqItem goes to GetToken, which calls refresh on it with the token's start
        // time. The schedule URL below reads getEncKey and getTimestamp from it, so it has to be
        // built inside this callback.
        GetToken.getData(reqItem, new GetToken.Callback() {
            @Override
            public void result(boolean result, String token) {
                // A token failure reports false with a null list, while the other failure paths
                // below pass a (possibly empty) list.
                if(!result){
                    requestCallback(callback, false,null);
                    return;
                }

                boolean didSuccess = false;
                List<ScheduleItem> list = new ArrayList<>();
                try{
                    // This runs on GetToken's worker thread, because GetToken calls its callback
                    // directly on that thread.
                    String urlString = String.format(Locale.TAIWAN, "%s/schedulesAPI/%s/%s/%s", "https://clinic.example/api", reqItem.getEncKey(), token, reqItem.getTimestamp());
                    TaskParams tp = new TaskParams();
                    tp.setUrlString(urlString);
                    Gson gson = new Gson();
                    TaskReturn taskReturn = NetworkHelper.get(tp);
                    if(taskReturn.getResponseCode() != HttpURLConnection.HTTP_OK){
                        //request fail
                        didSuccess = false;
                    }else{
                        List<ScheduleItem> tmpList = gson.fromJson(taskReturn.getResponseMessage(), new TypeToken<List<ScheduleItem>>(){}.getType());
                        // Only items whose sDC, uppercased, equals "N" are kept, so "n" is kept
                        // and "Y" is dropped. A null sDC or an unparsable body throws into the
                        // catch, which reports false with the items collected so far.
                        for(ScheduleItem item : tmpList){
                            if (item.getsDC().toUpperCase().equals("N")){
                                list.add(item);
                            }
                        } //for
                        didSuccess = true;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // The finally block makes sure the callback is posted once on every path after
                    // a token is obtained, including exceptions.
                    requestCallback(callback, didSuccess, list);
                }
            }
        });
    }

    /**
     * Posting to the main looper lets callers update UI directly. A null callback is ignored.
     */
    private static void requestCallback(final GetSchedule.Callback callback, final boolean didSuccess, final List<ScheduleItem> list){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(didSuccess, list);
                }
            }
        });
    }
}

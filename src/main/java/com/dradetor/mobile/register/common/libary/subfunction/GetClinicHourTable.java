/*
 * Loads the clinic schedule through GetSchedule and reshapes it for booking screens and pickers.
 * getData passes the list to successFlow on a fresh background thread. successFlow builds a
 * reminder list, a list of bookable slots, a department-to-day index, and sorted department and
 * doctor lists, then swaps them into the fields. It posts success or failure to the main thread,
 * and the getters return whatever the last successful load produced.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.os.Handler;
import android.os.Looper;

import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.GetSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GetClinicHourTable {
    //需要的資料
    private List<BookingItem> bookingItemListForRemind = new ArrayList<BookingItem>(); //提醒用
    /**
     * Stays null until the first successful load, unlike the other collections, which start empty.
     */
    private List<BookingItem> bookingItemListForOnlineBooking; //線上預約用，裡面的基本上是台灣可以掛的，爆掛不會出現
    private Map<String,Map<String,List<BookingItem>>> bookingItemListByDateByDept = new HashMap<>(); //線上預約用，整理過格式的 by科別 by 日期 by BookingItem
    //joint array for selector
    private List<String> deptList = new ArrayList<>(); //科別清單
    private List<String> doctorList = new ArrayList<>(); //醫生清單，顯示用

    public GetClinicHourTable(){
    }

    /**
     * GetSchedule delivers its result on the main thread, so processing moves to a new thread
     * before the final result is posted back. On failure the fields keep their previous contents.
     */
    public void getData(final Callback callback){
        GetSchedule.getData(new GetSchedule.Callback() {
            @Override
            public void result(boolean result, List<ScheduleItem> list) {
                if(result) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            successFlow(callback,list);
                        }
                    }).start();
                }else{
                    getDataCallback(callback,false);
                }
            }
        });
    }

    //Post back
    private void getDataCallback(final GetClinicHourTable.Callback callback, final boolean isSuccessful){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.result(isSuccessful);
                }
            }
        });
    }

    //Data processing
    private void successFlow(GetClinicHourTable.Callback callback, List<ScheduleItem> list){
        // Everything is built in locals and assigned to the fields only after the loop, so a load
        // that throws midway leaves the old data in place.
        Set<String> deptSet = new HashSet<>();
        Set<String> doctorSet = new HashSet<>();
        Map<String,Map<String,List<BookingItem>>> bookingItemListByDateByDept = new HashMap<>(); //線上預約用，整理過格式的 by科別 by 日期 by BookingItem
        List<BookingItem> remindList = new ArrayList<>();
        List<BookingItem> onlineBooking = new ArrayList<>();


        for (ScheduleItem item: list) {
            // Each ScheduleItem yields three separate BookingItem objects, one for each structure,
            // so an entry in one list is never the same object as an entry in another.
            remindList.add(new BookingItem(item));

            BookingItem bookingItem = new BookingItem(item);
            if(bookingItem.isFull()==false){
                onlineBooking.add(bookingItem); //線上可以掛的
            }

            BookingItem bi = new BookingItem(item);
            // Items are grouped first by department name, then by dayIndex as a string. For
            // example, two items in department X with dayIndex 3 end up in get("X").get("3"), in
            // schedule order.
            Map<String, List<BookingItem>> map = bookingItemListByDateByDept.get(bi.getDeptName());
            if (map==null) {
                map = new HashMap<>();}
            List<BookingItem> array = map.get(String.valueOf(bi.getDayIndex()));
            if(array == null){
                array = new ArrayList<>();
            }
            array.add(bi);
            map.put(String.valueOf(bi.getDayIndex()), array);
            bookingItemListByDateByDept.put(bi.getDeptName(), map);

            // For department X and doctor Y the label is "X Y 醫師". The set drops repeated labels
            // from the same doctor's many slots.
            final String doctorString = String.format("%s %s 醫師", bi.getDeptName(), bi.getDocName());
            doctorSet.add(doctorString);
            deptSet.add(bi.getDeptName());
        }

        this.bookingItemListForRemind = remindList;
        this.bookingItemListForOnlineBooking = onlineBooking;
        this.bookingItemListByDateByDept = bookingItemListByDateByDept;

        // Both pickers use plain String ordering after de-duplication.
        List<String> toJoin = new ArrayList<>(doctorSet);
        Collections.sort(toJoin);
        doctorList = toJoin;
        toJoin = new ArrayList<>(deptSet);
        Collections.sort(toJoin);
        deptList = toJoin;


        // The post happens after all fields are assigned, so the main-thread callback sees the new
        // data.
        getDataCallback(callback, true);
    }

    public List<BookingItem> getBookingItemListForRemind() {
        return bookingItemListForRemind;
    }

    public List<BookingItem> getBookingItemListForOnlineBooking() {
        return bookingItemListForOnlineBooking;
    }

    public Map<String, Map<String, List<BookingItem>>> getBookingItemListByDateByDept() {
        return bookingItemListByDateByDept;
    }

    public List<String> getDeptList() {
        return deptList;
    }

    public List<String> getDoctorList() {
        return doctorList;
    }

    public interface Callback {
        void result(boolean result);
    }
}

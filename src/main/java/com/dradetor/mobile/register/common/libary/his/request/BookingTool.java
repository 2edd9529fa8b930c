/*
 * Wraps four HIS booking calls around HISRequest.request: each builds a form map, names the API
 * and the answer type, and passes the parsed answer to the caller's BookingToolCallback on the
 * main thread. Session calls identify a clinic session only by hospital code, date, shift and
 * room; patient calls start from HISRequest.patientForm, and booking merges both into one map.
 */
package com.dradetor.mobile.register.common.libary.his.request;

import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * The booking calls of the HIS. Each answers through the one BookingToolCallback method named
 * after it; result is false when the request itself failed.
 */
public class BookingTool {

    /**
     * A class with empty methods rather than an interface, so a caller overrides only the result
     * it waits for.
     */
    public static class BookingToolCallback {
        public void queryRegNoResult(boolean result, RegNoItem regNoItem) {
        }

        public void bookingResult(boolean result, RegBookingItem regBookingItem) {
        }

        public void queryBookingResult(boolean isFetchSuccess, List<RegQueryBookingItem> result) {
        }

        public void cancelBookingResult(boolean result, RegBookingItem regBookingItem) {
        }
    }

    /**
     * The number the session would give now.
     */
    public static void queryRegNo(ScheduleItem scheduleItem, final BookingToolCallback callback) {
        // The form is never null, so this goes out as a POST even though it carries only session
        // fields.
        HISRequest.request("regNoAPI", sessionForm(new HashMap<String, String>(), scheduleItem), RegNoItem.class,
                new HISRequest.Callback<RegNoItem>() {
                    @Override
                    public void result(RegNoItem answer) {
                        // true only means an answer arrived; a refusal still comes as a non-null
                        // item whose msgId is not "0".
                        callback.queryRegNoResult(answer != null, answer);
                    }
                });
    }

    /**
     * Books the session; a patient with a name is booked as a first visit.
     */
    public static void booking(RegPatientItem patient, ScheduleItem scheduleItem, final BookingToolCallback callback) {
        // patientForm builds the map and sessionForm adds to it; their keys do not overlap, so no
        // field overwrites another.
        HISRequest.request("bookingAPI", sessionForm(HISRequest.patientForm(patient), scheduleItem), RegBookingItem.class,
                new HISRequest.Callback<RegBookingItem>() {
                    @Override
                    public void result(RegBookingItem answer) {
                        callback.bookingResult(answer != null, answer);
                    }
                });
    }

    /**
     * The patient's bookings.
     */
    public static void queryBooking(RegPatientItem patient, final BookingToolCallback callback) {
        // The anonymous TypeToken keeps the generic type so Gson builds RegQueryBookingItem
        // objects, not plain maps.
        HISRequest.request("queryBookingAPI", HISRequest.patientForm(patient), new TypeToken<List<RegQueryBookingItem>>() {
                }.getType(),
                new HISRequest.Callback<List<RegQueryBookingItem>>() {
                    @Override
                    public void result(List<RegQueryBookingItem> answer) {
                        // An empty list still counts as success; only a failed request gives null.
                        callback.queryBookingResult(answer != null, answer);
                    }
                });
    }

    /**
     * Cancels one of the patient's bookings.
     */
    public static void cancelBooking(RegPatientItem patient, RegQueryBookingItem booking, final BookingToolCallback callback) {
        HashMap<String, String> form = HISRequest.patientForm(patient);
        form.put("dDate", booking.getdDate());
        form.put("dShift", booking.getdShift());
        form.put("dCsub", booking.getdCsub());
        // Form values are text, so the number goes as its decimal string: 7 becomes "7".
        form.put("dNo", String.valueOf(booking.getdNo()));
        HISRequest.request("cancelBookingAPI", form, RegBookingItem.class,
                new HISRequest.Callback<RegBookingItem>() {
                    @Override
                    public void result(RegBookingItem answer) {
                        callback.cancelBookingResult(answer != null, answer);
                    }
                });
    }

    /**
     * Writes into the given map and returns it, so callers can pass a new map or one that already
     * holds patient fields.
     */
    private static HashMap<String, String> sessionForm(HashMap<String, String> form, ScheduleItem scheduleItem) {
        form.put("sHcode", scheduleItem.getsHcode());
        form.put("sDate", scheduleItem.getsDate());
        form.put("sShift", scheduleItem.getsShift());
        form.put("sRoomCname", scheduleItem.getsRoomCname());
        return form;
    }
}

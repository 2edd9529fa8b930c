/*
 * Represents one clinic booking slot, built from a schedule entry, from a queried booking, or by
 * parsing the '#'-separated text that toRemindString writes. The two data-source constructors
 * store year as the four-digit year minus 1911 and time as shift minus one, and each fills a
 * different subset of fields. The text constructor takes every value as written. The to* methods
 * turn the slot into the stored reminder text, a comma-separated remote string, a numeric reminder
 * id, a comparison key, a question for the user and a sortable day number.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.text.TextUtils;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class BookingItem {
    /**
     * Set only by the ScheduleItem constructor; isFull depends on it.
     */
    private ScheduleItem scheduleItem;
    private RegQueryBookingItem regQueryBookingItem;
    private int year;
    private int month;
    private int day;
    private int weekday;
    private int time;                   // 0: 上午  1: 下午  2: 夜間
    private String weekDayName;
    private String deptName;
    private String memo;
    private String roomID;
    private String docName;
    private String urlString;
    private String tokenString;             // 用來記錄預約掛號使用的Token碼
    private int registerNo;
    private int remindNo;               //表示幾號前去掛號以免延誤看診時間用

    public BookingItem() {

    }

    public BookingItem(ScheduleItem scheduleItem) {
        this.scheduleItem = scheduleItem;
        // sDate is split as yyyy-MM-dd: "2024-03-05" gives year 113, month 3, day 5;
        // toRemindString adds 1911 back.
        String[] tmpArray = scheduleItem.getsDate().split("-");
        this.year = Integer.parseInt(tmpArray[0]) - 1911;
        this.month = Integer.parseInt(tmpArray[1]);
        this.day = Integer.parseInt(tmpArray[2]);

        //-- parser to weekday ---
        DateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        formatter1.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        DateFormat formatter2 = new SimpleDateFormat("EEEE", Locale.TAIWAN); //weekday format
        formatter2.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Date date = formatter1.parse(scheduleItem.getsDate());
            if (date != null) {
                Calendar cal = Calendar.getInstance(Locale.TAIWAN);
                cal.setTime(date);
                // Setting the zone after setTime makes the calendar recompute its fields in
                // Asia/Taipei, so the day of week is that of the Taipei date.
                cal.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
                int tmpInt = cal.get(Calendar.DAY_OF_WEEK) - 1;

                // DAY_OF_WEEK runs from Sunday=1 to Saturday=7; after subtracting 1, Sunday is 0
                // and is moved to 7, so weekday runs Monday=1 through Sunday=7.
                if (tmpInt == 0) {
                    tmpInt = 7;
                }

                this.weekday = tmpInt;
                this.weekDayName = formatter2.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.deptName = scheduleItem.getsDCname();
        // Shift "1" becomes time 0, matching the 0-based codes on the time field.
        this.time = Integer.parseInt(scheduleItem.getsShift()) - 1;
        // Room name, with the bracketed marker appended when the quota is zero or less.
        this.memo = String.format(Locale.TAIWAN, "%s%s", scheduleItem.getsRoomCname(), scheduleItem.getsQuota() <= 0 ? "(額滿)" : "");
        // roomID takes the department name here, so toLocalRemindID uses its non-numeric branch
        // unless that name is all digits.
        this.roomID = scheduleItem.getsDCname();
        this.docName = scheduleItem.getsDocCname();
    }

    public BookingItem(RegQueryBookingItem regQueryBookingItem) {
        this.regQueryBookingItem = regQueryBookingItem;

        String[] tmpArray = regQueryBookingItem.getdDate().split("-");
        this.year = Integer.parseInt(tmpArray[0]) - 1911;
        this.month = Integer.parseInt(tmpArray[1]);
        this.day = Integer.parseInt(tmpArray[2]);

        //-- parser to weekday ---
        DateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.TAIWAN);
        formatter1.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        DateFormat formatter2 = new SimpleDateFormat("EEEE", Locale.TAIWAN); //weekday format
        formatter2.setTimeZone(TimeZone.getTimeZone("Asia/Taipei"));
        try {
            Date date = formatter1.parse(regQueryBookingItem.getdDate());
            if (date != null) {
                // Only the weekday name is derived here; weekday stays 0, and memo, urlString and
                // tokenString stay unset.
                this.weekDayName = formatter2.format(date);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        this.time = Integer.parseInt(regQueryBookingItem.getdShift()) - 1;
        this.deptName = regQueryBookingItem.getdCsub();
        this.roomID = regQueryBookingItem.getdCsub();
        this.docName = regQueryBookingItem.getdDocCname();
        this.registerNo = regQueryBookingItem.getdNo();
        // The reminder number is five places ahead of the booked number, floored at 1: number 12
        // gives 7, and numbers 1 to 6 give 1.
        if (this.registerNo < 6) {
            this.remindNo = 1;
        } else {
            this.remindNo = this.registerNo - 5;
        }
    }

    public BookingItem(String bookingString, Boolean isRemind) {
        // Values must not contain '#'. Parts 0 to 12 are required, and fewer parts throw. split
        // drops trailing empty strings, so an empty token written last by toRemindString comes
        // back as 13 parts and the else branch restores it as empty.
        String[] tmpArray = bookingString.split("#");
        this.year = Integer.parseInt(tmpArray[0]);
        this.month = Integer.parseInt(tmpArray[1]);
        this.day = Integer.parseInt(tmpArray[2]);
        this.weekday = Integer.parseInt(tmpArray[3]);
        this.weekDayName = tmpArray[4];
        this.deptName = tmpArray[5];
        this.time = Integer.parseInt(tmpArray[6]);
        this.memo = tmpArray[7];
        this.roomID = tmpArray[8];
        this.docName = tmpArray[9];
        this.urlString = tmpArray[10];
        this.registerNo = Integer.parseInt(tmpArray[11]);
        this.remindNo = Integer.parseInt(tmpArray[12]);
        if (tmpArray.length > 13)
            this.tokenString = tmpArray[13];
        else
            this.tokenString = "";
    }

    public String toRemindString() {
        StringBuilder sb = new StringBuilder();
        // Years under 1000 are taken as short form and widened, so 113 becomes 2024; full years
        // read from text pass through unchanged. Null fields are written as the text "null".
        if (this.year < 1000) {
            int fullYear = this.year + 1911;
            sb.append(fullYear).append("#");
        } else {
            sb.append(this.year).append("#");
        }
        sb.append(this.month).append("#");
        sb.append(this.day).append("#");
        sb.append(this.weekday).append("#");
        sb.append(this.weekDayName).append("#");
        sb.append(this.deptName).append("#");
        sb.append(this.time).append("#");
        sb.append(this.memo).append("#");
        sb.append(this.roomID).append("#");
        sb.append(this.docName).append("#");
        sb.append(this.urlString).append("#");
        sb.append(this.registerNo).append("#");
        sb.append(this.remindNo).append("#");
        sb.append(this.tokenString);

        return sb.toString();
    }

    public String toRemoteString() {
        // Parts are comma-joined, so none may contain a comma; ':' in the token is replaced by
        // '#'.
        return "3," + this.tokenString.replaceAll(":", "#") + "," + this.deptName + "," + this.roomID + "," + this.docName + "," + this.registerNo + "," + this.remindNo;
    }

    public int toLocalRemindID() {
        // Packs month, day, time and room into decimal digits: March 5, time 1, room "12" gives 3,
        // then 305, then 30501, then 305010012. The largest case, 12/31 at time 2 in room 9999, is
        // 1231029999, below the int maximum.
        int result = this.month;
        result = result * 100 + this.day;
        result = result * 100 + this.time;

        if (TextUtils.isDigitsOnly(roomID)) {
            result = result * 10000 + Integer.parseInt(roomID);
        } else {
            // Non-numeric rooms share the 9999 slot, so two such bookings on the same day and time
            // get the same id.
            result = result * 10000 + 9999;
        }

        return result;
    }

    public String toCheckString() {
        // Two-digit month, day and time, then the raw room and doctor name, e.g. "030501" + "12" +
        // name; items equal on all five give equal keys.
        String result = String.format(Locale.getDefault(), "%02d", month);
        result += String.format(Locale.getDefault(), "%02d", day);
        result += String.format(Locale.getDefault(), "%02d", time);
        result += this.roomID;
        result += this.docName;

        return result;
    }

    public String toAskBookingString() {
        // time indexes CommandPool.timeList, so it must be a valid index there; year is printed in
        // whatever form is stored.
        return "請問是否要預約" + year + "年" + month + "月" + day + "日" + CommandPool.timeList[this.time] + docName + "醫師門診?";
    }

    public int getDayIndex() {
        // Sortable day key: year 113, March 5 gives 1130305; mixing short and full years breaks
        // the ordering.
        int result = year * 10000;
        result = result + month * 100;
        result = result + day;
        return result;
    }

    public boolean isFull() {
        // A quota of zero or below counts as full; this needs scheduleItem, which only the
        // ScheduleItem constructor sets.
        return !(this.scheduleItem.getsQuota() > 0);
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getWeekday() {
        return weekday;
    }

    public void setWeekday(int weekday) {
        this.weekday = weekday;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getRegisterNo() {
        return registerNo;
    }

    public void setRegisterNo(int registerNo) {
        this.registerNo = registerNo;
    }

    public int getRemindNo() {
        return remindNo;
    }

    public void setRemindNo(int remindNo) {
        this.remindNo = remindNo;
    }

    public String getWeekDayName() {
        return weekDayName;
    }

    public void setWeekDayName(String weekDayName) {
        this.weekDayName = weekDayName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getRoomID() {
        return roomID;
    }

    public void setRoomID(String roomID) {
        this.roomID = roomID;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getUrlString() {
        return urlString;
    }

    public void setUrlString(String urlString) {
        this.urlString = urlString;
    }

    public String getTokenString() {
        return tokenString;
    }

    public void setTokenString(String tokenString) {
        this.tokenString = tokenString;
    }

    public ScheduleItem getScheduleItem() {
        return this.scheduleItem;
    }

    public RegQueryBookingItem getRegQueryBookingItem() {
        return this.regQueryBookingItem;
    }
}

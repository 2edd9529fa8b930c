/*
 * Holds one board row, filled field by field through setters and stored by Java serialization. Two
 * values are worked out when read: getRoomID pulls a number out of the room text, and
 * getTimeString turns the time code into a label from CommandPool.timeList.
 */
package com.dradetor.mobile.register.common.libary.data;

import com.dradetor.mobile.register.common.libary.CommandPool;

import java.io.Serializable;

/**
 * One row of the call-number board: a clinic room, or the pharmacy or blood counter.
 */
public class RegisterItem implements Serializable {
    private String room;
    private int deptID;
    private int no;
    private String deptName;
    private int status;
    private int time;                   // 0: 上午  1: 下午  2: 夜間
    private String doctorIDString;
    private String doctor;
    private String title;

    public String getRoom() {
        return room;
    }

    public void setRoom(String room) {
        this.room = room;
    }

    /**
     * The first number in the room name ("12" in "12", "3" in "A3"), 0 when it has none, as for
     * the counters.
     */
    public int getRoomID() {
        // The regex skips leading non-digits, keeps the run of digits after them and drops the
        // rest: "A3B5" gives "3", "12" gives "12", and a room with no digits or a null room gives
        // "", so 0.
        String digits = room == null ? "" : room.replaceAll("^\\D*(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getTimeString() {
        // time indexes the array directly, so it must be a valid position in CommandPool.timeList
        // or this throws ArrayIndexOutOfBoundsException.
        return CommandPool.timeList[time];
    }

    public void setDoctorIDString(String doctorIDString) {
        this.doctorIDString = doctorIDString;
    }

    public String getDoctor() {
        return doctor;
    }

    public void setDoctor(String doctor) {
        this.doctor = doctor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

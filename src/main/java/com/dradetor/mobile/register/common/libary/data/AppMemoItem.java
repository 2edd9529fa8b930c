/*
 * Holds the app's memo settings as plain fields with getters: contact numbers, message texts,
 * booking times and dates, floor and map lists, and the team list. There is no constructor logic,
 * so every field is null until assigned. Only some fields have setters, and memberLoginLock is the
 * only getter with a fallback value.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.util.ArrayList;
import java.util.List;

public class AppMemoItem {
    private String OnCallPhone;
    private String medicine;
    private List<TeamItem> teamlist;
    private String startupMessage;
    private String bookingMessage;
    private String registerOn;
    private String registerOff;
    private ArrayList<String> map;
    private String health;
    private String phone;
    private String bus;
    private String booking;
    private String timetable;
    private String fans;
    private String medicalCenter;
    private String news;
    private ArrayList<Integer> bookingTime;
    private ArrayList<String> canfirstvisit;
    private String healthlist;
    private ArrayList<String> healthCheckDate;
    private ArrayList<String> floor;
    private String bookingphone;
    private String timetable_cdc;
    private String bookingmemo;
    private String remindmemo;
    private String memberLoginLock;


    public String getBookingmemo() {
        return bookingmemo;
    }

    /**
     * Fields without a setter, such as registerOn, map or news, stay null unless written by code
     * that sets fields directly.
     */
    public String getRegisterOn() {
        return registerOn;
    }

    public String getRegisterOff() {
        return registerOff;
    }

    public String getTimetable() {
        return timetable;
    }

    public List<TeamItem> getTeamlist() {
        return teamlist;
    }

    public String getBookingphone() {
        return bookingphone;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Lists are returned by reference, so a caller that edits one changes this item.
     */
    public ArrayList<String> getFloor() {
        return floor;
    }

    public ArrayList<String> getMap() {
        return map;
    }

    public String getStartupMessage() {
        return startupMessage;
    }

    public void setStartupMessage(String startupMessage) {
        this.startupMessage = startupMessage;
    }

    public String getBookingMessage() {
        return bookingMessage;
    }

    public void setBookingMessage(String bookingMessage) {
        this.bookingMessage = bookingMessage;
    }

    public String getTimetable_cdc() {
        return timetable_cdc;
    }

    public void setTimetable_cdc(String timetable_cdc) {
        this.timetable_cdc = timetable_cdc;
    }

    public String getMemberLoginLock() {
        // An unset lock reads as "1"; any value that was set is returned unchanged.
        if (this.memberLoginLock == null) {
            return "1";
        }

        return memberLoginLock;
    }

    public void setMemberLoginLock(String memberLoginLock) {
        this.memberLoginLock = memberLoginLock;
    }

    public ArrayList<String> getHealthCheckDate() {
        return healthCheckDate;
    }

    public void setHealthCheckDate(ArrayList<String> healthCheckDate) {
        this.healthCheckDate = healthCheckDate;
    }

    public String getOnCallPhone() {
        return OnCallPhone;
    }

    /**
     * Writes the capitalised OnCallPhone field; the parameter name differs in case, so no this.
     * prefix is needed.
     */
    public void setOnCallPhone(String onCallPhone) {
        OnCallPhone = onCallPhone;
    }

    public String getMedicine() {
        return medicine;
    }

    public void setMedicine(String medicine) {
        this.medicine = medicine;
    }

    public String getHealthlist() {
        return healthlist;
    }

    public void setHealthlist(String healthlist) {
        this.healthlist = healthlist;
    }

    public ArrayList<String> getCanfirstvisit() {
        return canfirstvisit;
    }

    public void setCanfirstvisit(ArrayList<String> canfirstvisit) {
        this.canfirstvisit = canfirstvisit;
    }

    public String getRemindmemo() {
        return remindmemo;
    }

    public String getBus() {
        return bus;
    }

    public String getBooking() {
        return booking;
    }

    public String getFans() {
        return fans;
    }

    public String getMedicalCenter() {
        return medicalCenter;
    }

    public String getNews() {
        return news;
    }

    public String getHealth() {
        return health;
    }

    public ArrayList<Integer> getBookingTime() {
        return bookingTime;
    }

    /**
     * Stores the caller's list itself, so later changes on either side are shared.
     */
    public void setBookingTime(ArrayList<Integer> bookingTime) {
        this.bookingTime = bookingTime;
    }
}

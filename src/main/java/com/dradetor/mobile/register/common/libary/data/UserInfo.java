/*
 * Keeps the user's identity and login state and round-trips it through one JSON string with Gson.
 * toWriteString writes every non-transient field under its Java name, and the String constructor
 * parses the text into a temporary instance and copies each field across, so a field added to the
 * class must also be copied there, or it is written but lost on reading.
 */
package com.dradetor.mobile.register.common.libary.data;

import com.google.gson.Gson;

/**
 * The stored user: ID, ROC birth date, masked name, optional password, and whether the hospital
 * has confirmed the identity (legal). It is kept as one JSON string.
 */
public class UserInfo {
    private String userID;
    private String userName;
    private String password;
    /**
     * Set apart from password, so this flag and the stored password can disagree if only one of
     * them is changed.
     */
    private boolean havePassword;
    private boolean legal;
    private int birthday_Year;
    private int birthday_Month;
    private int birthday_Day;

    public UserInfo() {
    }

    /**
     * Reads the text written by toWriteString.
     */
    public UserInfo(String writeString) {
        // Malformed text makes Gson throw JsonSyntaxException, which this constructor passes on;
        // keys missing from the text leave null, false or 0.
        UserInfo stored = new Gson().fromJson(writeString, UserInfo.class);
        this.userID = stored.userID;
        this.userName = stored.userName;
        this.password = stored.password;
        this.havePassword = stored.havePassword;
        this.legal = stored.legal;
        this.birthday_Year = stored.birthday_Year;
        this.birthday_Month = stored.birthday_Month;
        this.birthday_Day = stored.birthday_Day;
    }

    public String toWriteString() {
        // Renaming a field changes its JSON key, so strings stored before the rename no longer
        // fill it.
        return new Gson().toJson(this);
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isHavePassword() {
        return havePassword;
    }

    public void setHavePassword(boolean havePassword) {
        this.havePassword = havePassword;
    }

    public boolean isLegal() {
        return legal;
    }

    public void setLegal(boolean legal) {
        this.legal = legal;
    }

    public int getBirthday_Year() {
        return birthday_Year;
    }

    public void setBirthday_Year(int birthday_Year) {
        this.birthday_Year = birthday_Year;
    }

    public int getBirthday_Month() {
        return birthday_Month;
    }

    public void setBirthday_Month(int birthday_Month) {
        this.birthday_Month = birthday_Month;
    }

    public int getBirthday_Day() {
        return birthday_Day;
    }

    public void setBirthday_Day(int birthday_Day) {
        this.birthday_Day = birthday_Day;
    }
}

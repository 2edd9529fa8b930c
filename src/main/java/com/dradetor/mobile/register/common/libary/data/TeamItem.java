/*
 * Holds one doctor's profile for the team list and is Serializable so it can be passed along
 * whole. Name, department, title and picture ID have setters; education, experience and speciality
 * have only getters, so on an item built through the setters alone they stay null.
 */
package com.dradetor.mobile.register.common.libary.data;

import java.io.Serializable;

/**
 * One doctor of the medical team, from memo.txt's teamlist or a row of team.txt. p1, p2 and p3
 * mark which of education, experience and speciality the team list shows.
 */
public class TeamItem implements Serializable {
    private String name;
    private String deptName;
    private String title;
    private String pictureID;
    private String educational;
    private String experience;
    private String speciality;
    /**
     * The three flags start false, so an item whose flags are never set shows none of the three
     * optional fields; each flag is set apart from the others and from whether its text is null.
     */
    private boolean p1;
    private boolean p2;
    private boolean p3;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPictureID() {
        return pictureID;
    }

    public void setPictureID(String pictureID) {
        this.pictureID = pictureID;
    }

    public String getEducational() {
        return educational;
    }

    public String getExperience() {
        return experience;
    }

    public String getSpeciality() {
        return speciality;
    }

    public boolean isP1() {
        return p1;
    }

    public void setP1(boolean p1) {
        this.p1 = p1;
    }

    public boolean isP2() {
        return p2;
    }

    public void setP2(boolean p2) {
        this.p2 = p2;
    }

    public boolean isP3() {
        return p3;
    }

    public void setP3(boolean p3) {
        this.p3 = p3;
    }
}

/*
 * Holds one department's ID, group ID, list index and name, and lets Android pass it between
 * components as a Parcel. The Parcel constructor must read the fields in exactly the order
 * writeToParcel writes them, because a Parcel holds only the values and no field names.
 */
package com.dradetor.mobile.register.common.libary.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One department of team.txt with its place in the list: index is groupID * 1000 + deptID.
 */
public class DeptItem implements Parcelable {
    private int deptID;
    private int groupID;
    private int index;
    private String name;

    public DeptItem() {
    }

    /**
     * Reads deptID, groupID, index, then name; swapping two of the int reads here would quietly
     * load the values into the wrong fields.
     */
    protected DeptItem(Parcel in) {
        deptID = in.readInt();
        groupID = in.readInt();
        index = in.readInt();
        name = in.readString();
    }

    public static final Creator<DeptItem> CREATOR = new Creator<DeptItem>() {
        @Override
        public DeptItem createFromParcel(Parcel in) {
            return new DeptItem(in);
        }

        @Override
        public DeptItem[] newArray(int size) {
            return new DeptItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(deptID);
        dest.writeInt(groupID);
        dest.writeInt(index);
        dest.writeString(name);
    }

    public int getDeptID() {
        return deptID;
    }

    public void setDeptID(int deptID) {
        this.deptID = deptID;
    }

    public int getGroupID() {
        return groupID;
    }

    public void setGroupID(int groupID) {
        this.groupID = groupID;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

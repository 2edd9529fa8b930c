package com.dradetor.Hospital.Register.ArmedForceSSSD.Remind;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the reminders of the user's bookings in one SharedPreferences file, as
 * BookingItem.toRemindString() texts, at most one per session (toCheckString). Each new reminder
 * carries the push token and is registered with the push server, which sends the notice when the
 * remind number is called.
 */
public class RemindHelper {
    private final String token;
    private final SharedPreferences preferences;

    public RemindHelper(String token, Context context, String prefsName) {
        this.token = token;
        this.preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * The kept reminders, read back with BookingItem(String, Boolean), so their years are
     * Gregorian.
     */
    public List<BookingItem> getRemindList() {
        List<BookingItem> list = new ArrayList<>();
        for (String remindString : readRemindStrings()) {
            list.add(new BookingItem(remindString, true));
        }
        return list;
    }

    /**
     * Adds the item unless a reminder of the same session is kept already; true when it was added.
     */
    public boolean remindListAdd(BookingItem item) {
        List<String> remindStrings = readRemindStrings();
        for (String remindString : remindStrings) {
            if (new BookingItem(remindString, true).toCheckString().equals(item.toCheckString())) {
                return false;
            }
        }
        item.setTokenString(token);
        remindStrings.add(item.toRemindString());
        writeRemindStrings(remindStrings);
        new PostRemindToServer().execute(item.toRemoteString());
        return true;
    }

    /**
     * Adds each item as remindListAdd does; returns how many were new.
     */
    public int addToRemindList(List<BookingItem> items) {
        int added = 0;
        for (BookingItem item : items) {
            if (remindListAdd(item)) {
                added++;
            }
        }
        return added;
    }

    public void remindListRemove(int position) {
        List<String> remindStrings = readRemindStrings();
        remindStrings.remove(position);
        writeRemindStrings(remindStrings);
    }

    private List<String> readRemindStrings() {
        String json = preferences.getString(CommandPool.remindSetupDataString, null);
        if (json == null) {
            return new ArrayList<>();
        }
        return new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
    }

    private void writeRemindStrings(List<String> remindStrings) {
        preferences.edit().putString(CommandPool.remindSetupDataString, new Gson().toJson(remindStrings)).apply();
    }

    private static class PostRemindToServer extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... remoteStrings) {
            try {
                TaskParams tp = new TaskParams();
                tp.setUrlString("http://push.example:11905/APNSupporter/SetRemind");
                tp.getParams().put("remind", remoteStrings[0]);
                TaskReturn tr = NetworkHelper.post(tp);
                Log.d("RemindHelper", tr.getResponseCode() + " " + tr.getResponseMessage());
            } catch (Exception e) {
                Log.d("RemindHelper", "remind register false " + e.getLocalizedMessage());
            }
            return null;
        }
    }
}

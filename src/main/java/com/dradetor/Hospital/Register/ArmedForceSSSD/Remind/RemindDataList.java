/*
 * Shows the reminders kept by RemindHelper and lets one be deleted or more be added. RemindHelper
 * gets the "token" string from the "RemindPlst" preferences file, the same file it keeps the
 * reminders in. showRemindList rebuilds the rows from a fresh read each time, so a row's position
 * is also the index remindListRemove takes. The add button opens OnLineBookingReaderDataInput with
 * IS_FROM_REMIND set; back, the back and home keys and a restart go to MainMenu.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Remind;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the kept reminders. A tapped one is deleted after a confirmation; the add button lets the
 * user's bookings be fetched and added through OnLineBookingReaderDataInput, which comes back here.
 */
public class RemindDataList extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    /**
     * Created once in onCreate; every list read and delete goes through it, so rows always follow
     * its stored order.
     */
    private RemindHelper remindHelper;
    private ListView base;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reminddatalist);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterRemindListActivityID, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);

        SharedPreferences settings = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        // When no token is stored, the text "null" is passed on as the token.
        remindHelper = new RemindHelper(settings.getString("token", "null"), context, "RemindPlst");

        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        // addBookings leaves this page; the reminders are added on the reader page.
        findViewById(R.id.add).setOnClickListener(addBookings);
        base = findViewById(R.id.base);
        // The listener is set once, while showRemindList swaps only the adapter.
        base.setOnItemClickListener(askForDelete);
        showRemindList();
    }

    @Override
    protected void onResume() {
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Skipped when leaving for another page of the app, so the service keeps running for it.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Back and home both lead to MainMenu; the swap to KEYCODE_0 keeps the superclass from
            // handling the press as back as well.
            returnSelectPage();
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    private void returnSelectPage() {
        Intent intent = new Intent();
        intent.setClass(this, MainMenu.class);
        startActivity(intent);
        // Marks the move as in-app so onStop does not send stopService.
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    /**
     * Reminders keep a Gregorian year, shown here as an ROC year like the rest of the app.
     */
    private void showRemindList() {
        // Built from a fresh read of RemindHelper, so it reflects any delete made just before.
        List<String> rows = new ArrayList<>();
        for (BookingItem item : remindHelper.getRemindList()) {
            // Subtracting 1911 turns a Gregorian year into an ROC year, so 2024 shows as 113;
            // getTime() must be a valid index into CommandPool.timeList.
            rows.add(String.format(Locale.TAIWAN, "%d年%d月%d日 %s %s\n%s %s醫師\n掛號號碼 %d 號，提醒號碼 %d 號",
                    item.getYear() - 1911, item.getMonth(), item.getDay(), item.getWeekDayName(),
                    CommandPool.timeList[item.getTime()], item.getDeptName(), item.getDocName(),
                    item.getRegisterNo(), item.getRemindNo()));
        }
        // A new adapter on each call replaces the old rows completely.
        base.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private final View.OnClickListener addBookings = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(RemindDataList.this, OnLineBookingReaderDataInput.class);
            // The flag tells the reader page that it was opened from the reminder list.
            intent.putExtra(OnLineBookingReaderDataInput.IS_FROM_REMIND, true);
            // The flag is set before leaving so onStop leaves the service running.
            cf.setGoToNextPage(true);
            startActivity(intent);
            finish();
        }
    };

    private final AdapterView.OnItemClickListener askForDelete = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            new AlertDialog.Builder(context)
                    .setTitle("刪除提醒")
                    .setMessage("請問是否要刪除這筆提醒？")
                    .setPositiveButton("刪除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // position matches the stored index because the rows were built in
                            // RemindHelper's order; the removal is saved to preferences before the
                            // list is redrawn.
                            remindHelper.remindListRemove(position);
                            // Redraws from storage so the deleted row disappears and the positions
                            // shift to match.
                            showRemindList();
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    };
}

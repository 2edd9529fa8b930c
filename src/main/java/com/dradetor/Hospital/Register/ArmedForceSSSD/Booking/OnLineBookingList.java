/*
 * Shows the bookings passed in the intent as JSON, one text row each, and lets a tapped row be
 * cancelled. onCreate fills bookingList and rows in the same order, so one list position indexes
 * both. askForCancel asks for confirmation, then cancelBooking sends the cancellation through
 * BookingTool; when the reply's message id is "0", it removes the entry from both lists and
 * refreshes the adapter. The back button, the back and home keys and a restart all go to MainMenu
 * through returnSelectPage.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Booking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the patient's bookings found by OnLineBookingReaderDataInput. A tapped booking is
 * cancelled with the hospital after a confirmation, then removed from the list.
 */
public class OnLineBookingList extends CommonFunctionCallBackActivity {

    /**
     * Set in onCreate; onStop sends stopService only while its go-to-next-page flag is false, and
     * returnSelectPage sets that flag before leaving.
     */
    private CommonFunction cf;
    private RegPatientItem regPatientItem;
    /**
     * Parallel to rows: index i of both lists is the same booking, and cancelBooking removes the
     * same position from each.
     */
    private List<BookingItem> bookingList;
    /**
     * The adapter shows this very list, so removing an element and then calling
     * notifyDataSetChanged is enough to update the screen.
     */
    private final List<String> rows = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterReaderActivityID, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);

        Gson gson = new Gson();
        // Both extras are Gson JSON strings; the intent must carry "booking list", because the
        // loop below walks the parsed result.
        regPatientItem = gson.fromJson(getIntent().getStringExtra("reg patient item"), RegPatientItem.class);
        // A TypeToken is needed because a plain List.class would lose the BookingItem element type
        // to erasure.
        bookingList = gson.fromJson(getIntent().getStringExtra("booking list"), new TypeToken<List<BookingItem>>() {
        }.getType());
        // The items come from the booking query, so their years are ROC years.
        for (BookingItem item : bookingList) {
            // getTime() indexes CommandPool.timeList, so it must be a valid index; a booking for
            // 113/5/3 shows as "113年5月3日 …" followed by the doctor and the register number.
            rows.add(String.format(Locale.TAIWAN, "%d年%d月%d日 %s %s\n%s %s醫師\n掛號號碼 %d 號",
                    item.getYear(), item.getMonth(), item.getDay(), item.getWeekDayName(),
                    CommandPool.timeList[item.getTime()], item.getDeptName(), item.getDocName(),
                    item.getRegisterNo()));
        }

        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        ListView base = findViewById(R.id.base);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows);
        base.setAdapter(adapter);
        // Every tap goes through a confirmation dialog before anything is sent.
        base.setOnItemClickListener(askForCancel);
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
        // Back and home both lead to MainMenu; changing keyCode to KEYCODE_0 keeps the superclass
        // from also handling the press as back.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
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
        // Setting the flag before finish makes onStop skip its stopService message.
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    /**
     * position is the tapped row; the modal cover blocks further taps until the callback hides it.
     */
    private void cancelBooking(final int position) {
        showCover("取消掛號", "取消掛號進行中，請稍候。");
        BookingTool.cancelBooking(regPatientItem, bookingList.get(position).getRegQueryBookingItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void cancelBookingResult(boolean result, RegBookingItem regBookingItem) {
                if (result) {
                    // Message id "0" means the cancellation was accepted; any other id shows the
                    // reply's cmsg text and leaves the row in place.
                    if (regBookingItem.getMsgId().equals("0")) {
                        // Removing the same index from both lists keeps them aligned for later
                        // taps.
                        bookingList.remove(position);
                        rows.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        CommonFunction.showAlertDialog(context, "", regBookingItem.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                // Runs on every branch, so the cover is always taken down once the reply has been
                // handled.
                hideCover();
            }
        });
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private final AdapterView.OnItemClickListener askForCancel = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // The dialog repeats the row's own text so the user sees which booking will be
            // cancelled.
            new AlertDialog.Builder(context)
                    .setTitle("取消掛號")
                    .setMessage(rows.get(position) + "\n請問是否要取消這筆掛號？")
                    .setPositiveButton("確定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            cancelBooking(position);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    };
}

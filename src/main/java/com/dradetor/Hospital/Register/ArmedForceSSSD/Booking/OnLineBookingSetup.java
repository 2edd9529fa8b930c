/*
 * Runs the booking steps in order. After the memo popup (id 1) closes, loadSchedule fetches the
 * clinic table into share.getClinicHourTable. showDeptList lists its departments, and showSessions
 * then replaces the same ListView's adapter and click listener with that department's sessions. A
 * tapped session must pass AboutTimeClass.canBooking. checkBooking then queries its register
 * number, confirmBooking shows the resulting message, and confirming hands the session and number
 * as JSON to OnLineBookingSetupDataInput. targetBookingItem carries the chosen session from the
 * tap to the confirm button.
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
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetMemoList;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Online booking: after the booking notice, the schedule is loaded, the user picks a department
 * and then one of its sessions that still has places. Its number is asked for and confirmed, and
 * OnLineBookingSetupDataInput books it; without a "type" extra that page leads back to the menu.
 */
public class OnLineBookingSetup extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    private ListView base;
    /**
     * Rebuilt by showSessions in step with its rows, so a row position indexes the matching
     * session here.
     */
    private final List<BookingItem> sessions = new ArrayList<>();
    /**
     * Set by the session tap just before checkBooking; read by the query callback and by the
     * confirm button.
     */
    private BookingItem targetBookingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commonview);
        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterActivityID, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);
        ((ImageButton) findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        base = findViewById(R.id.base);

        // The schedule is only loaded from the callback, so it starts after the memo popup is
        // done.
        share.getMemoList.showPopupMessage(context, 1, new GetMemoList.AfterShowMemoCallback() {
            @Override
            public void afterShowMemo() {
                loadSchedule();
            }
        });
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
        if (cf != null) {
            cf.setGoToNextPage(true);
        }
        finish();
    }

    private void loadSchedule() {
        showCover("門診資訊", "等待最新門診表資訊");
        // A fresh table replaces the shared one on each load, so later pages reading share see
        // this data.
        share.getClinicHourTable = new GetClinicHourTable();
        share.getClinicHourTable.getData(new GetClinicHourTable.Callback() {
            @Override
            public void result(boolean isSuccess) {
                // The cover is hidden first, on both outcomes, before the list or the error dialog
                // appears.
                hideCover();
                if (isSuccess) {
                    showDeptList();
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
            }
        });
    }

    private void showDeptList() {
        final List<String> deptList = share.getClinicHourTable.getDeptList();
        // deptList is final so the click listener can map a row position back to its department
        // name.
        base.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, deptList));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showSessions(deptList.get(position));
            }
        });
    }

    /**
     * Only sessions that still have places are offered.
     */
    private void showSessions(String deptName) {
        // Cleared because showSessions can run again after another department is picked.
        sessions.clear();
        List<String> rows = new ArrayList<>();
        for (BookingItem item : share.getClinicHourTable.getBookingItemListForOnlineBooking()) {
            // Exact string match on the department name picked in showDeptList.
            if (item.getDeptName().equals(deptName)) {
                sessions.add(item);
                // Rows are only added alongside sessions, so both lists stay the same length and
                // order.
                rows.add(String.format(Locale.TAIWAN, "%d年%d月%d日 %s %s\n%s醫師 %s",
                        item.getYear(), item.getMonth(), item.getDay(), item.getWeekDayName(),
                        CommandPool.timeList[item.getTime()], item.getDocName(), item.getMemo()));
            }
        }
        base.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        base.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BookingItem item = sessions.get(position);
                // canBooking reads the memo's closing times, indexed by the session's time, as
                // HHmm. For a session today with time 0 and a closing time of 1130, a tap at 10:45
                // gives 1045 < 1130 and passes, while a tap at 11:30 is refused. A later day
                // passes without the time being read.
                if (!AboutTimeClass.canBooking(share.getMemoList.getMemoItem().getBookingTime(), item.getYear(), item.getMonth(), item.getDay(), item.getTime())) {
                    CommonFunction.showAlertDialog(context, "看診時間已過", "不接受當診門診掛號，請重新選擇");
                    return;
                }
                targetBookingItem = item;
                // Only a session that passed the time check reaches the register-number query.
                checkBooking();
            }
        });
    }

    private void checkBooking() {
        showCover("讀取中", "等待該門診掛號資訊");
        BookingTool.queryRegNo(targetBookingItem.getScheduleItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean result, RegNoItem regNoItem) {
                if (result) {
                    // Message id "0" means a number was given; any other id shows the reply's cmsg
                    // and stops here.
                    if (regNoItem.getMsgId().equals("0")) {
                        // The hospital code from the schedule item must be a key of
                        // share.hospitalInfoItemByCode, because its name is read on the next line.
                        HospitalInfoItem info = share.hospitalInfoItemByCode.get(targetBookingItem.getScheduleItem().getsHcode());
                        // The schedule item builds the confirmation text from the hospital name
                        // and the number dNo.
                        confirmBooking(targetBookingItem.getScheduleItem().getBookingMsg(info.gethCname(), regNoItem.getdNo()), regNoItem);
                    } else {
                        CommonFunction.showAlertDialog(context, "", regNoItem.getCmsg());
                    }
                } else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                // Runs after every branch, so the cover never stays up once the reply has been
                // handled.
                hideCover();
            }
        });
    }

    private void confirmBooking(String message, final RegNoItem regNoItem) {
        new AlertDialog.Builder(context)
                .setTitle("掛號回覆")
                .setMessage(message)
                .setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The session and the number cross to the next page as JSON under
                        // OnLineBookingSetupDataInput's own extra keys.
                        Gson gson = new Gson();
                        Intent intent = new Intent();
                        intent.setClass(context, OnLineBookingSetupDataInput.class);
                        intent.putExtra(OnLineBookingSetupDataInput.BOOKING_ITEM, gson.toJson(targetBookingItem));
                        intent.putExtra(OnLineBookingSetupDataInput.REG_NO_ITEM, gson.toJson(regNoItem));
                        // The flag is set before leaving so this page's onStop leaves the service
                        // running for the next page.
                        cf.setGoToNextPage(true);
                        startActivity(intent);
                        // Finishing removes this page, so going back from the next page does not
                        // return to the session list.
                        finish();
                    }
                })
                .setNegativeButton("放棄掛號", null)
                .show();
    }

    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };
}

/*
 * Collects a national ID and a birth date (year in the Minguo calendar, month, day) as text on
 * four tagged buttons, which the user edits through small pop-up dialogs. It then validates them,
 * queries bookings through BookingTool and handles the result. A match is turned into BookingItem
 * objects and either added to the remind list or passed as JSON to OnLineBookingList. A stored
 * user profile can prefill the buttons after a confirm dialog and, when one is set, a password
 * check. The isFromRemind flag read at creation decides where results go and which screen the back
 * key returns to.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Booking;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Remind.RemindDataList;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class OnLineBookingReaderDataInput extends CommonFunctionCallBackActivity {

    /**
     * Intent extra key for the flag that marks the screen as opened from the remind list; a
     * missing extra is read as false.
     */
    public static final String IS_FROM_REMIND = "is from remind";

    private CommonFunction cf;
    private RelativeLayout base;
    private UserInfo newUserInfo;
    private boolean isFromRemind;
    private RemindHelper remindHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookingreaderdatainput);

        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterBookingClinicRegisterReaderInputerActivityID, CommandPool.HospitalID);
        base = findViewById(R.id.base);
        // Read once here, so the choice of return screen and result handling is fixed for the
        // activity's lifetime.
        isFromRemind = getIntent().getBooleanExtra(IS_FROM_REMIND, false);

        // When no token is stored, the helper receives the literal string "null". The same
        // preference file name is also passed to RemindHelper.
        SharedPreferences sharedPreferences = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
        String token = sharedPreferences.getString("token", "null");
        remindHelper = new RemindHelper(token, context, "RemindPlst");


        // The saved profile is offered only when it passes isLegal; otherwise the user fills every
        // field by hand.
        newUserInfo = cf.reloadUserInfo();
        if (newUserInfo.isLegal())
            askUserName(newUserInfo.getUserName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        cf.startLog(CommandList.FlurryID);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Navigation away through returnSelectPage or successFlow sets the next-page flag first,
        // so only other exits send stopService here.
        if (!cf.isGoToNextPage()) {
            cf.sendMessageToService(CommandPool.stopService);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        cf.checkService();
    }

    @Override
    protected void onPause() {
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        cf.stopIntent();
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();

        returnSelectPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                returnSelectPage();
                // After navigation has already been started, the key is swapped for KEYCODE_0 so
                // the base class does not also apply its own back or home handling.
                keyCode = KeyEvent.KEYCODE_0;
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void returnSelectPage() {
        Intent intent = new Intent();
        // Set before startActivity so the following onStop sees the flag.
        cf.setGoToNextPage(true);
        if (isFromRemind)
            intent.setClass(OnLineBookingReaderDataInput.this, RemindDataList.class);
        else
            intent.setClass(OnLineBookingReaderDataInput.this, MainMenu.class);
        startActivity(intent);
        finish();
    }

    /**
     * Click handler for the four field buttons. The tapped view is both the source of the prompt
     * choice and the target that receives the typed text.
     */
    public void inputDataDialog(View view) {

        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        TextView textView = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);

        // Tags "1001" to "1004" are the ID, year, month and day buttons. Subtracting 1001 maps
        // them to 0 to 3. The three date fields get a number pad.
        switch (Integer.parseInt(view.getTag().toString()) - 1001) {
            case 0:
                textView.setText("   請輸入身分證號   ");
                break;
            case 1:
                userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                textView.setText("   請輸入出生年   ");
                break;
            case 2:
                userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                textView.setText("   請輸入出生月   ");
                break;
            case 3:
                userInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
                textView.setText("   請輸入出生日   ");
                break;
        }

        // Build dialog
        AlertDialog alertDialog = alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ((Button) view).setText(userInput.getText().toString().toUpperCase());
            }
        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();

        alertDialog.show();
    }

    /**
     * Tag 1 validates and queries, tag 2 clears the fields, and any other tag leaves the screen.
     * For tag 1, idBirth is built as "ID:year-MM-dd" and split apart again after validation.
     */
    public void allFunctionkButtonlistener(View view) {
        String yearStr, monthStr, dayStr, birthStr;
        String errorMsg = "";
        Button button_ID, button_birth;
        switch (Integer.parseInt(view.getTag().toString())) {
            case 1:
                StringBuilder idBirth = new StringBuilder();
                // check ID length
                button_ID = base.findViewWithTag("1001");
                // Only the length is checked: any 10 characters pass, and the content is not
                // examined.
                if (button_ID.getText().length() != 10) {
                    errorMsg = "身分證不正確，請再確認一次";
                }
                else {
                    idBirth.append(button_ID.getText().toString());
                    idBirth.append(":");
                    // check year
                    button_birth = base.findViewWithTag("1002");
                    yearStr = button_birth.getText().toString();
                    // -1 is a sentinel: empty or non-numeric text stays -1 and fails the range
                    // test below.
                    int year = -1;
                    if (yearStr.length() > 0 && cf.isNumeric(button_birth.getText().toString()))
                        year = Integer.parseInt(button_birth.getText().toString());
                    // Accepts 0 to 200, so Minguo years pass and a four-digit Western year such as
                    // 1996 is rejected.
                    if (year > 200 || year < 0) {
                        errorMsg = "請輸入國曆年份，勿使用西元年或是空白";
                    }
                    // check month
                    else {
                        idBirth.append(year);
                        button_birth = base.findViewWithTag("1003");
                        monthStr = button_birth.getText().toString();
                        int month = -1;
                        if (monthStr.length() > 0 && cf.isNumeric(button_birth.getText().toString()))
                            month = Integer.parseInt(button_birth.getText().toString());
                        // Month must be 1 to 12. It is zero-padded and wrapped in dashes, so 3
                        // becomes "-03-".
                        if (month > 12 || month < 1) {
                            errorMsg = "月份輸入不正確";
                        }
                        // check day
                        else {
                            idBirth.append(String.format(Locale.TAIWAN, "-%02d-", month));
                            button_birth = base.findViewWithTag("1004");
                            dayStr = button_birth.getText().toString();
                            int day = -1;
                            if (dayStr.length() > 0 && cf.isNumeric(button_birth.getText().toString()))
                                day = Integer.parseInt(button_birth.getText().toString());
                            // The day is checked only against 1 to 31, not against the month, so
                            // February 31 passes.
                            if (day > 31 || day < 1) {
                                errorMsg = "日期輸入不正確";
                            }
                            else{

                                idBirth.append(String.format(Locale.TAIWAN, "%02d", day));

                            }

                        }
                    }
                }
                // The checks are nested, so only the first failing field produces a message and
                // the query is skipped.
                if (errorMsg.length() > 0) {
                    CommonFunction.showAlertDialog(context, "驗證錯誤", errorMsg);
                    return;
                }

                birthStr = idBirth.toString();
                final RegPatientItem regPatientItem = new RegPatientItem();
                // Example: "A123456789:85-03-07" yields the ID "A123456789", then parts "85",
                // "03", "07". The year becomes 1911 + 85 = 1996, giving "1996-03-07".
                String[] parsedString = birthStr.split(":");
                regPatientItem.setIDno(parsedString[0]);
                parsedString = parsedString[1].split("-");
                birthStr = String.format(Locale.TAIWAN, "%d-%s-%s", 1911 + Integer.parseInt(parsedString[0]), parsedString[1], parsedString[2]);
                regPatientItem.setBirth(birthStr);
                queryBooking(regPatientItem);
                break;
            case 2:
                // Clears tags 1001 to 1004, the same four buttons that inputDataDialog fills.
                for (int i = 0; i < 4; i++) {
                    button_ID = base.findViewWithTag(String.valueOf(i + 1001));
                    button_ID.setText("");
                }
                break;
            default:
                returnSelectPage();
                break;
        }
    }

    private void queryBooking(final RegPatientItem regPatientItem) {
        // The cover stays up until the callback runs and is hidden in both the success and failure
        // branches.
        showCover("查詢掛號", "掛號查詢進行中，請稍候。");

        BookingTool.queryBooking(regPatientItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean isFetchSuccess, List<RegQueryBookingItem> result) {
                if (isFetchSuccess)
                    successFlow(regPatientItem, result);
                else {
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                hideCover();
            }
        });

    }

    private void successFlow(RegPatientItem regPatientItem, List<RegQueryBookingItem> result) {

        // An empty result keeps the user on this screen with an explanatory dialog instead of
        // navigating.
        if (result.size() == 0)
            CommonFunction.showAlertDialog(context, "查詢掛號回覆", "查無掛號資訊\n這裡僅會列出經由網路掛號處理的資料，\n您如不是透過網路掛號處理的掛號(如:語音掛號,人工掛號)，請以電話查詢。");
        else {
            List<BookingItem> bookingItems = new ArrayList<>();
            for (RegQueryBookingItem item : result) {
                // Each query result is wrapped one-to-one in a BookingItem, keeping the server
                // order.
                bookingItems.add(new BookingItem(item));
            }

            // From the remind list, results are appended there and the user is sent back to
            // RemindDataList rather than shown a list.
            if (isFromRemind) {
                remindHelper.addToRemindList(bookingItems);
                returnSelectPage();
            } else {

                Intent intent = new Intent();

                Gson gson = new Gson();

                intent.setClass(context, OnLineBookingList.class);
                // Both the patient and the converted bookings are sent as Gson JSON strings under
                // these two keys.
                intent.putExtra("reg patient item", gson.toJson(regPatientItem));
                intent.putExtra("booking list", gson.toJson(bookingItems));
                // Flag set before leaving so onStop does not treat this as an exit.
                cf.setGoToNextPage(true);
                startActivity(intent);
                finish();
            }

        }

    }

    /**
     * The neutral button continues to the password check or prefill. The negative button has no
     * listener and only dismisses, leaving the fields as they are.
     */
    private void askUserName(final String patientName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("訊息提示");
        builder.setMessage("請問是否以預設 " + patientName + " 身份查詢掛號?");
        builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (newUserInfo.isHavePassword())
                    askForPassword();
                else
                    initUserInfo();

            }
        });
        // A null listener means cancelling simply closes the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    public void askForPassword() {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        alertDialogBuilder.setView(promptsView);

        TextView textView = promptsView.findViewById(R.id.textView1);
        final EditText userInput = promptsView.findViewById(R.id.editTextDialogUserInput);
        textView.setText("   請輸入預設密碼   ");
        AlertDialog alertDialog = alertDialogBuilder.setCancelable(false).setPositiveButton("確定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // A wrong password closes the dialog without filling anything and without a
                // message.
                if (userInput.getText().toString().equals(newUserInfo.getPassword()))
                    initUserInfo();
            }
        }).setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * Copies the profile into the four field buttons by view ID. Numbers are written without
     * padding, for example month 3 as "3", which is still accepted when the query validates and
     * pads it.
     */
    private void initUserInfo() {
        ((Button) findViewById(R.id.idNO)).setText(newUserInfo.getUserID());
        ((Button) findViewById(R.id.birthday_Year)).setText(String.valueOf(newUserInfo.getBirthday_Year()));
        ((Button) findViewById(R.id.birthday_Month)).setText(String.valueOf(newUserInfo.getBirthday_Month()));
        ((Button) findViewById(R.id.birthday_Day)).setText(String.valueOf(newUserInfo.getBirthday_Day()));
    }
}

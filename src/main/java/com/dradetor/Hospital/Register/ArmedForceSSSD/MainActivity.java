/*
 * Runs the hospital app's launch and registration screen. On creation it unpacks bundled doctor
 * files. On a first startup it starts the background service and push helper, then either shows
 * the identity form or, when the "privacy" preference in the "common" store is "1", goes straight
 * to MainMenu. Form buttons tagged 1001–1005 gather an ID number, ROC birth year, month, day and
 * optional password through inputDataDialog; allFunctionkButtonlistener validates them into
 * newUserInfo, and startCheckUserInfo sends them to AuthPatient. A successful reply saves the
 * user, asks whether to show the page again, stores that choice and opens MainMenu.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.register.common.libary.AFSSServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.FCMHelper;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.AuthPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.AuthPatient;
import com.dradetor.mobile.register.common.libary.subfunction.UnzipAssets;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class MainActivity extends CommonFunctionCallBackActivity {

    /**
     * Root layout of the form; the tagged input buttons are found inside it with findViewWithTag,
     * and it stays unset when the privacy shortcut jumps straight to the menu.
     */
    private RelativeLayout base;
    /**
     * Read from the intent on every resume; it decides the layout and whether the back key leads
     * to MainMenu.
     */
    private boolean isFirst;
    /**
     * User record reloaded from CommonFunction; validation fills it field by field before it is
     * written back after a successful check.
     */
    private UserInfo newUserInfo;
    private CommonFunction cf;
    /**
     * Raw text from the password dialog, kept here because the 1005 button only shows a masked
     * label.
     */
    private String password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before any setContentView, which happens later in onResume.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Runs once per creation, before any layout exists, so the doctor files are present before
        // any screen uses them.
        checkDoctorFile();
    }

    @Override
    protected void onResume() {
        Intent intent;
        // Defaults to true, so a launch without the extra is handled as a first startup.
        isFirst = getIntent().getBooleanExtra(CommandPool.firstStartup,true);

        if(isFirst){
            //Start the background service.
            intent = new Intent(context,HospitalServices.class);
            context.startService(intent);
            // Fetches the push token and stores it for the reminders.
            new FCMHelper(context);
            
            
            // CommonFunction is rebuilt on every resume, in both branches, so onPause and
            // onDestroy always find one.
            cf = new CommonFunction(this.getClass().getSimpleName(),this, false,CommandPool.HospitalRegisterMainActivityID,CommandPool.HospitalID);
            cf.startLog(CommandList.FlurryID);
            newUserInfo = cf.reloadUserInfo();

            SharedPreferences preferences = context.getSharedPreferences("common", MODE_PRIVATE);
            // Missing preference reads as "0", so the form is shown until a dialog stores "1".
            String privacy = preferences.getString("privacy", "0");

            if(!privacy.equals("1")) {
                setContentView(R.layout.main);
                base = (RelativeLayout)findViewById(R.id.base);
            }else{
                setContentView(R.layout.main_image);
                // gotoNextPage finishes this activity right after showing the image layout.
                gotoNextPage();
            }
        }else{
            cf = new CommonFunction(this.getClass().getSimpleName(),this, false,CommandPool.HospitalRegisterMainActivityID,CommandPool.HospitalID);
            cf.startLog(CommandList.FlurryID);
            newUserInfo = cf.reloadUserInfo();
            setContentView(R.layout.main_not_startup);
            base = (RelativeLayout)findViewById(R.id.base);
            ((ImageButton)findViewById(R.id.ret)).setOnClickListener(returnToLastPage);
        }

        // Runs for both branches once cf exists.
        cf.checkService();
        super.onResume();
    }
    @Override
    protected void onPause() {
        // Asks the service to stop whenever this screen leaves the foreground.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        cf.stopIntent();
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        // back and home are passed on as a different key
        if (keyCode == KeyEvent.KEYCODE_BACK
                || keyCode == KeyEvent.KEYCODE_HOME) {
            // Only the non-startup page uses back/home to open MainMenu; on the startup form the
            // key does nothing but the swap below.
            if (!isFirst) gotoNextPage();
            // Swapping in digit 0 keeps the superclass from applying its default back handling,
            // such as finishing the activity.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, msg);
    }
    public void inputDataDialog(View v){
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.datainputdialog, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context);
        alertDialogBuilder.setView(promptsView);
        TextView title = (TextView) promptsView.findViewById(R.id.textView1);
        final EditText userInput = (EditText) promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // Accepts unsigned, non-decimal digits only; it is attached for the three birth-date
        // fields.
        KeyListener keyListener = new DigitsKeyListener(false, false);

        // The button's tag picks the prompt; an unknown tag still opens the dialog with the
        // layout's default title.
        switch (Integer.parseInt(v.getTag().toString())){
            case 1001:
                title.setText("   請輸入身分證號字號   ");
                break;
            case 1002:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setKeyListener(keyListener);
                title.setText("   請輸入出生年   ");
                break;
            case 1003:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setKeyListener(keyListener);
                title.setText("   請輸入出生月   ");
                break;
            case 1004:
                userInput.setRawInputType(InputType.TYPE_CLASS_PHONE);
                userInput.setKeyListener(keyListener);
                title.setText("   請輸入出生日   ");
                break;
            case 1005:
                title.setText("   請輸入帳號驗證密碼   ");
                break;
        }

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("確定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                // The clicked button doubles as the value store, since
                                // allFunctionkButtonlistener later reads its text back.
                                Button b = (Button) v;
                                if (v.getTag().toString().equals("1005")) {
                                    password = userInput.getText().toString();
                                    // An empty entry leaves the label unchanged, so the button
                                    // still reads as empty during validation.
                                    if (password.length() > 0)
                                        b.setText("已設定密碼為:" + "xxxx");
                                } else {
                                    // Upper-casing normalises the ID letter, e.g. "a123456789"
                                    // becomes "A123456789".
                                    b.setText(userInput.getText().toString().toUpperCase());
                                }
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.cancel();
                            }
                        });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();

    }
    public void allFunctionkButtonlistener(View v) {
        /*
        * 1001 身分證號輸入按鈕
        * 1002 出生年輸入按鈕
        * 1003 出生月輸入按鈕
        * 1004 出生日輸入按鈕
        * 1005 密碼設定按鈕
        * 1006 隱藏隱私說明按鈕
        * 1011 確認送出驗證按鈕
        * 1012 跳過本畫面按鈕
        * */
        String mgs = "";
        Button idButton;
        int year;
        int month;
        int day;
        // Tags 1001–1005 come through here as well and are only logged by the default branch;
        // their buttons open inputDataDialog instead.
        switch (Integer.parseInt(v.getTag().toString())) {
            default:
                cf.nslog("" + Integer.parseInt(v.getTag().toString()));
                break;
            case 1006:
                RelativeLayout r = (RelativeLayout) findViewById(R.id.privaceView);
                r.setVisibility(View.GONE);
                break;
            case 1012:
                showThisPageNextTime();
                break;
            case 1011:
                idButton = (Button) base.findViewWithTag("1001");
                // The ID must be exactly 10 characters; no other format check is made here.
                if (idButton.getText().length() != 10) {
                    mgs = "身分證不正確，請再確認一次";
                } else {
                    newUserInfo.setUserID(idButton.getText().toString());
                    Button yearTag = (Button) base.findViewWithTag("1002");
                    // -1 marks empty or non-numeric text, which the range check then rejects.
                    year = -1;
                    if (    yearTag.getText().toString().length() > 0
                            &&
                            cf.isNumeric(yearTag.getText().toString())
                            ) {
                        year = Integer.parseInt(yearTag.getText().toString());
                    }
                    // Years are ROC years: "80" passes, while a Western year like "1991" exceeds
                    // 200 and is refused.
                    if (year > 200 || year < 0) {
                        mgs = "請輸入國曆年份，勿使用西元年或是空白";
                    } else {
                        newUserInfo.setBirthday_Year(year);
                        Button mothedTag = (Button) base.findViewWithTag("1003");
                        month = -1;
                        if (mothedTag.getText().toString().length() > 0
                                &&
                                cf.isNumeric(mothedTag.getText()
                                        .toString())
                                ) {
                            month = Integer.parseInt(mothedTag.getText()
                                    .toString());
                        }
                        // Each stage runs only after the previous one passed, so mgs holds just
                        // the first error found.
                        if (month > 12 || month < 1) {
                            mgs = "月份輸入不正確";
                        } else {
                            newUserInfo.setBirthday_Month(month);
                            Button dayTag = (Button) base.findViewWithTag("1004");
                            day = -1;
                            if (dayTag.getText().toString().length() > 0
                                    &&
                                    cf.isNumeric(dayTag.getText()
                                            .toString())) {
                                day = Integer.parseInt(dayTag.getText()
                                        .toString());
                            }
                            // Only the range 1–31 is checked here.
                            if (day > 31 || day < 1) {
                                mgs = "日期輸入不正確";
                            } else {
                                newUserInfo.setBirthday_Day(day);
                            }
                        }
                    }
                }

                if (mgs.length() > 0) {
                    CommonFunction.showAlertDialog(context,"驗證錯誤", mgs);
                } else {
                    Button passTag = (Button) base.findViewWithTag("1005");
                    // An empty password label triggers a reminder dialog instead of submitting.
                    if (passTag.getText().toString().length() == 0) {
                        askForInputPassword();
                    } else {
                        newUserInfo.setPassword(passTag.getText()
                                .toString());
                        startCheckUserInfo();
                    }
                }

                break;
        }

    }
    private void startCheckUserInfo(){

        // The cover stays up until the callback, which calls hideCover on every branch.
        showCover("驗證","等待驗證使用者資訊");
        RegPatientItem currentPt = new RegPatientItem();
        currentPt.setIDno(newUserInfo.getUserID());
        // Converts ROC to Western year and zero-pads, e.g. year 80, month 5, day 7 gives
        // "1991-05-07".
        currentPt.setBirth(String.format(Locale.TAIWAN, "%d-%02d-%02d"
                , newUserInfo.getBirthday_Year()+1911
                , newUserInfo.getBirthday_Month()
                , newUserInfo.getBirthday_Day()
        ));
        AuthPatient.auth(currentPt, new AuthPatient.Callback() {
            @Override
            public void result(boolean ok, AuthPatientItem item) {
                if(ok){
                    // msgId "0" means the patient was accepted; any other id shows the server's
                    // message and saves nothing.
                    if(item.getMsgId().equals("0")){
                        String name = item.getPtName();
                        String nameString;
                        // Keeps the first and last characters around a ◎, e.g. "王小明" becomes
                        // "王◎明".
                        nameString = String.format("%s◎%s",name.charAt(0),name.substring(name.length()-1));
                        newUserInfo.setUserName(nameString);
                        // The password and its flag are stored only when one was entered through
                        // the 1005 dialog.
                        if(password != null && password.length() > 0) {
                            newUserInfo.setPassword(password);
                            newUserInfo.setHavePassword(true);
                        }
                        newUserInfo.setLegal(true);
                        // The record is written before the next dialog, so it is saved even if the
                        // user never answers it.
                        cf.writeUserInfo(newUserInfo);
                        askForShowThisPageNextTime();
                    }
                    else{
                        CommonFunction.showAlertDialog(context, "", item.getCmsg());
                    }
                }else{
                    // ok false means no usable reply, so a generic try-again-later message is
                    // shown.
                    CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                hideCover();
            }
        });

    }
    /**
     * Only the "不需要" (no need) button has a listener: it records no password and submits; "設定" has
     * none, so the dialog just closes and the user stays on the form to set one.
     */
    private void askForInputPassword(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("再次提醒");
        alertDialog.setMessage("設定密碼可以讓您的資訊受到較佳的保護，請問要設定嗎？");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(id==DialogInterface.BUTTON_NEGATIVE){
                    newUserInfo.setHavePassword(false);

                }
                startCheckUserInfo();

            }
        };
        alertDialog.setNeutralButton("設定",null);
        alertDialog.setNegativeButton("不需要",listener);
        alertDialog.show();
    }
    /**
     * Greets the verified user by the masked name set in startCheckUserInfo, then stores the
     * show-again choice.
     */
    private void askForShowThisPageNextTime(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("再次提醒");
        alertDialog.setMessage(String.format("%s 您好，歡迎使用本系統\n請問下次開啟App時是否還要顯示本頁？",newUserInfo.getUserName()));
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = context.getSharedPreferences("common", MODE_PRIVATE);

                // Any button other than the negative one stores "1", which makes the next first
                // startup skip the form.
                if(id==DialogInterface.BUTTON_NEGATIVE){
                    preferences.edit().putString("privacy", "0").apply();
                }else{
                    preferences.edit().putString("privacy", "1").apply();
                }

                gotoNextPage();
            }
        };
        alertDialog.setNeutralButton("不再顯示",listener);
        alertDialog.setNegativeButton("再次顯示",listener);

        alertDialog.show();
    }
    /**
     * Reached from the skip button 1012 without any check; it stores the same preference as the
     * post-verification dialog.
     */
    private void showThisPageNextTime(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("再次提醒");
        alertDialog.setMessage("下次是否還需要顯示本設定頁?");
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SharedPreferences preferences = context.getSharedPreferences("common", MODE_PRIVATE);

                if(id==DialogInterface.BUTTON_NEGATIVE){
                    preferences.edit().putString("privacy", "0").apply();
                }else{
                    preferences.edit().putString("privacy", "1").apply();
                }

                gotoNextPage();
            }
        };
        alertDialog.setNeutralButton("不再顯示",listener);
        alertDialog.setNegativeButton("再次顯示",listener);
        alertDialog.show();
    }
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            gotoNextPage();
        }
    };
    /**
     * finish() drops this screen from the back stack, so back from MainMenu does not return to it.
     */
    private void gotoNextPage(){
        Intent intent = new Intent();
        intent.setClass(this,com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu.class);
        startActivity(intent);
        finish();
    }
    private void checkDoctorFile(){
        File check ;
        String checkString ;
        // memo.txt serves as the marker that doctor.zip was already unpacked into the files
        // directory.
        checkString = context.getFilesDir()+"/doctor/memo.txt";
        check = new File(checkString);

        if(!check.exists()) {
            try {
                // The fourth argument is passed as true; its meaning is defined by UnzipAssets.
                UnzipAssets.unZip(context, "doctor.zip", context.getFilesDir().toString(), true);
            } catch (IOException e) {
                // The error is only printed, so startup continues without the files.
                e.printStackTrace();
            }
        }
    }


}

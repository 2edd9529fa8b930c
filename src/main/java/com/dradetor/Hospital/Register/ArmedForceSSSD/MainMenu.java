/*
 * Runs the hospital app's main menu screen. allFunction reads each menu button's numeric tag and
 * either opens another activity, dials a number, or fills the one shared secondary ListView with a
 * row adapter for phone desks, register departments, team departments or clinic timetable
 * departments. Data arrives asynchronously: hospital info, clinic tables and information items
 * come through request callbacks, while register and team lists come back through the two
 * callBackFunction overloads, which check lastFocusID to see which menu asked. Startup runs in a
 * fixed order: load hospital info under a cover, show the memo popup, then the once-a-day
 * permission check; onStart separately shows a saved notice once.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingSetup;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.FloorGuide;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.OnLineClinicHourList;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.Team;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.WebView;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.info;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Register.DepartmentRegisterReader;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Remind.RemindDataList;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.InformationItem;
import com.dradetor.mobile.register.common.libary.his.request.GetHospitalInfo;
import com.dradetor.mobile.register.common.libary.his.request.GetInformation;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetMemoList;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

public class MainMenu extends CommonFunctionCallBackActivity {
    private static final String TAG = "MainMenu";
    /**
     * Tag value of the register button, also compared with lastFocusID when a register-list result
     * arrives.
     */
    private static final int MainMenuTypeRegister = 1001;

    /**
     * Arrow image tags are the owning button's tag followed by a 1, e.g. button 1005 has arrow
     * "10051"; allFunction hides all four before showing at most one.
     */
    private static final String MainMenuArrowTypeTimetable = "10051";
    private static final String MainMenuArrowTypeRegister = "10011";
    private static final String MainMenuArrowTypeTelephone = "10091";
    private static final String MainMenuArrowTypeTeam = "10071";

    /**
     * Numeric tag of the last menu button pressed, or -1 for none; a register-list result is
     * applied only while this equals MainMenuTypeRegister.
     */
    private int lastFocusID;
    private CommonFunction cf;
    private RelativeLayout baseView;
    private ListView secondFunctionArea;
    /**
     * Team department names in display order; row i of the team list opens Team with
     * teamDeptList[i] as its key.
     */
    private String[] teamDeptList;
    /**
     * Register department names from the last register-list result; ShowDeptTable takes its row
     * labels from here by position.
     */
    private ArrayList<String> deptList;
    /**
     * Team members grouped by department name, filled either from share.getMemoList or from a
     * GetTeamListBack bundle.
     */
    private HashMap<String, ArrayList<TeamItem>> docListByDept;

    /**
     * Clinic timetable department names, copied from share.getClinicHourTable each time the
     * timetable menu is shown.
     */
    private ArrayList<String> timeTableDeptList;
    /**
     * Shared by every phone row: the row's tag holds position + 2000, so subtracting 2000 gives
     * one index into both telphoneArray and telPhoneDept, e.g. tag "2003" picks entry 3 of each.
     * Both arrays hold eight entries and must keep the same order.
     */
    private final View.OnClickListener callTelPhone = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            cf.nslog(v.getTag().toString());
            int id = Integer.parseInt(v.getTag().toString()) - 2000;
            String[] telphoneArray = {
                    "0200000001",//本院總機
                    "0200000002",//醫務室
                    "0200000001,000001",//服務台
                    "0200000003",//轉診中心
                    "0200000004",//社會服務部
                    "020000-0005",//社工室
                    "020000-0001,000002",//藥物諮詢
                    "020000-0006",//健康檢查
            };
            cf.callThePhone(telphoneArray[id], telPhoneDept[id]);
        }
    };
    /**
     * Assigned in onCreate; callTelPhone reads it only when clicked, so declaring it after the
     * listener is harmless.
     */
    private String[] telPhoneDept;

    /**
     * Request code shared by both permission request paths in checkPermission.
     */
    private static final int REQUEST_PERMISSION_CALL_PHONE = 123;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.mainmenu);

        cf = new CommonFunction(getClass().getSimpleName(), this, false, CommandPool.HospitalRegisterMainActivityID, CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);
        //判斷是否有起動service
        cf.checkService();
        baseView = findViewById(R.id.base);
        secondFunctionArea = findViewById(R.id.secondListView);
        lastFocusID = -1;
        telPhoneDept = new String[]{
                "本院總機",//本院總機
                "醫務室",//醫務室
                "服務台",//服務台
                "轉診中心",//轉診中心
                "社會服務部",//社會服務部
                "社工室",//社工室
                "藥物諮詢",//藥物諮詢
                "健康檢查"
        };

        // A missing network only raises an alert; the loading below still runs.
        if(!cf.isNetworkON()){
            cf.ShowAlertDialog(CommandPool.ShowAlertDialog_NetworkError, 0);
        }

        // The cover stays up until the GetHospitalInfo callback hides it, whether or not the
        // request succeeded.
        showCover("", getString(R.string.data_loading_msg));
        GetHospitalInfo.getData(new GetHospitalInfo.Callback() {
            @Override
            public void result(boolean success,  Map<String, HospitalInfoItem> hospitalInfoItemByCode) {
                hideCover();
                // On failure the earlier share.hospitalInfoItemByCode is left unchanged.
                if(success){
                    share.hospitalInfoItemByCode = hospitalInfoItemByCode;
                }
                // Runs after loading finishes, so the startup notice and then any permission
                // prompt appear only once the cover is gone.
                share.getMemoList.showPopupMessage(context, 0, new GetMemoList.AfterShowMemoCallback() {
                    @Override
                    public void afterShowMemo() {
                        checkPermission();
                    }
                });
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        SharedPerferenceHelper userList = new SharedPerferenceHelper(this, "UserInfo.ini");
        cf.nslog(userList.getData("notification"));
        // A saved notice is stored as "date#memo#title"; the literal string "null" marks that
        // there is none to show.
        String data = userList.getData("notification");
        if(data != null && !data.equals("null")) {
            String[] itemList = data.split("#");
            // String.split drops trailing empty fields, so "a#b#" gives two items and no dialog;
            // exactly three fields are required.
            if(itemList.length == 3){
                itemList[0] = "發佈日期:" + itemList[0];
                final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
                dialog.setContentView(R.layout.notification_view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                // Field ids follow the split order: item 0 is the date, 1 the memo, 2 the title.
                int[] fieldIds = new int[]{
                        R.id.date,
                        R.id.memo,
                        R.id.title
                };

                for (int index = 0; index < 3; index++) {
                    ((TextView) dialog.findViewById(fieldIds[index])).setText(itemList[index]);
                }
                // Writing "null" back makes the check above skip the notice on the next onStart,
                // so each notice shows once.
                dialog.findViewById(R.id.dissmiss).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        userList.saveItTo("notification", "null");
                        dialog.dismiss();
                    }
                });
                // Clears the notice on any dismissal, such as the back key, not only through the
                // close button.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        userList.saveItTo("notification", "null");
                    }
                });
                dialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        //判斷是否有起動service
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The stop message is sent on every pause, whereas onStop sends it only when not moving to
        // another page.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Every activity switch in this class calls setGoToNextPage(true) first, so leaving for
        // another page skips this stop message.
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

    /**
     * Clinic information text from the last loadInformation call, passed to OnLineClinicHourList;
     * empty when the item is absent or its status is not "Y".
     */
    private String Cinfo = "";

    public void allFunction(View v) {
        cf.nslog("Get tag " + v.getTag());
        //判斷是否有起動service
        cf.checkService();
        // Hides the secondary list and all four arrows first, so only the newly chosen menu shows
        // its arrow.
        secondFunctionArea.setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTelephone)).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeRegister)).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTimetable)).setVisibility(View.INVISIBLE);
        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTeam)).setVisibility(View.INVISIBLE);

        Intent intent = new Intent();
        // Starts true; cases that stay on this screen (dialogs, secondary lists, calls, service
        // requests) set it to false so no activity is launched.
        boolean hasNextPage = true;
        // The tag must parse as an integer or this throws NumberFormatException.
        int buttonType = Integer.parseInt(v.getTag().toString());
        lastFocusID = buttonType;
        switch (buttonType) {
            case MainMenuTypeRegister:
                // The reply arrives in callBackFunction(int): either a second request for the data
                // or a cover while it updates.
                cf.sendMessageToService(CommandPool.isGetRegisterListData);
                hasNextPage = false;
                break;
            case 1002:
                intent.setClass(this, RemindDataList.class);
                break;
            case 1003:
                intent.setClass(this, OnLineBookingSetup.class);
                break;
            case 1004:
                intent.setClass(this, OnLineBookingReaderDataInput.class);
                break;
            case 1005:
                // The cover stays until loadInformation finishes, or is hidden here at once if the
                // clinic table fails.
                showCover("門診資訊","等待最新門診表資訊");
                // A new instance is stored in share each time so showTimetableMenu reads the
                // freshly loaded table.
                share.getClinicHourTable = new GetClinicHourTable();
                share.getClinicHourTable.getData(new GetClinicHourTable.Callback() {
                    @Override
                    public void result(boolean isSuccess) {
                        if(isSuccess){
                            loadInformation();
                        } else {
                            CommonFunction.showAlertDialog(context, "", "發生不明錯誤，可能是網路問題，請稍後再試。");
                            hideCover();
                        }
                    }
                });
                hasNextPage = false;
                break;
            case 1006:
                intent.setClass(this, WebView.class);
                intent.putExtra(CommandPool.infoType, CommandPool.isGetInfoList_Yes);
                break;
            case 1007:
                showTeamDept();
                hasNextPage = false;
                break;
            case 1008:
                intent.setClass(this, FloorGuide.class);
                break;
            case 1009:
                ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTelephone)).setVisibility(View.VISIBLE);
                secondFunctionArea.setVisibility(View.VISIBLE);
                // Rows read their labels from telPhoneDept, and callTelPhone maps each row back to
                // its number.
                secondFunctionArea.setAdapter(new ShowTelTable(this, R.layout.telephone_select_item, telPhoneDept));
                hasNextPage = false;
                break;
            case 1010:
                cf.callThePhone("0200000007","預約掛號專線");
                hasNextPage = false;
                break;
            case 1011:
                intent.setClass(this, WebView.class);
                intent.putExtra(CommandPool.infoType, CommandPool.isGetNewsList_Yes);
                break;
            case 1012:
                intent.setClass(this, com.dradetor.Hospital.Register.ArmedForceSSSD.Function.Map.class);
                break;
            case 1013:
                intent.setClass(this, info.class);
                break;
            case 1014:
                showResetMessage();
                hasNextPage = false;
                break;
            default:
                hasNextPage = false;
                break;
        }
        if (hasNextPage) {
            // The extra is the tag minus 10000, e.g. tag 1002 gives -8998.
            intent.putExtra(CommandPool.departSelectType, (Integer.parseInt(v.getTag().toString()) - 10000));
            cf.setGoToNextPage(true);
            // This menu activity is finished before the next page starts, so it leaves the back
            // stack.
            finish();
            startActivity(intent);
        }
    }


    /**
     * Builds the team list from share.getMemoList; the order follows the HashMap's key iteration,
     * which is unspecified.
     */
    private void showTeamDept() {
        docListByDept = share.getMemoList.getTeamItemListByDept();
        teamDeptList = new String[docListByDept.size()];
        int index = 0;
        for (String deptName : docListByDept.keySet()) {
            teamDeptList[index++] = deptName;
        }
        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTeam)).setVisibility(View.VISIBLE);
        secondFunctionArea.setVisibility(View.VISIBLE);
        secondFunctionArea.setAdapter(new ShowTeamDepartmentTable(this, R.layout.tel_table_select_item, teamDeptList));
    }

    /**
     * Handles service status codes: a _Yes code sends the matching data request, a _No code shows
     * a cover until the data arrives.
     */
    @Override
    public void callBackFunction(int Type) {
        super.callBackFunction(Type);
        switch (Type) {
            case CommandPool.isGetRegisterListData_Yes:
                cf.sendMessageToService(CommandPool.getRegisterListData);
                break;
            case CommandPool.isGetRegisterListData_No:
                showCover("資訊更新","看診進度更新中....");
                break;
            case CommandPool.isGetTeamList_Yes:
                cf.sendMessageToService(CommandPool.GetTeamList);
                break;
            case CommandPool.isGetTeamList_No:
                showCover("資訊更新","醫療團隊資訊更新中....");
                break;
            case CommandPool.SericeStopAndRestart:
                cf.nslog("Get 1902");
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // ACTION_MAIN with CATEGORY_HOME opens the device home screen, moving this app to
                // the background.
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void callBackFunction(Bundle Data) {
        super.callBackFunction(Data);
        switch (Data.getInt(CommandPool.intenType)) {
            case CommandPool.getRegisterListData:
                // A result that arrives after the user pressed another menu button is ignored.
                if (lastFocusID == MainMenuTypeRegister) {
                    hideCover();
                    deptList = Data.getStringArrayList(CommandPool.newRegisterDeptList);
                    // With two or fewer departments the selection list is skipped and department
                    // type 0 opens directly.
                    if(deptList.size() <= 2){
                        //直接跳入
                        cf.nslog("直接跳進去");
                        // Resetting to -1 makes any later register-list result be ignored.
                        lastFocusID = -1;
                        showDeptList(0);
                    } else {
                        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeRegister)).setVisibility(View.VISIBLE);
                        // The array only sets the row count; its entries stay null and
                        // ShowDeptTable reads labels from deptList.
                        secondFunctionArea.setAdapter(new ShowDeptTable(this, R.layout.register_select_item, new String[deptList.size()]));
                        secondFunctionArea.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case CommandPool.GetTeamListBack:
                hideCover();
                ArrayList<DeptItem> deptItems = Data.getParcelableArrayList(CommandPool.deptIndex);
                // Team list order here comes from deptItems, not from the map's keys, unlike
                // showTeamDept.
                docListByDept = (HashMap) Data.getSerializable(CommandPool.tamList);
                teamDeptList = new String[deptItems.size()];
                int index = 0;
                for (DeptItem item : deptItems) {
                    cf.nslog(String.format("%d,%s", item.getIndex(), item.getName()));
                    teamDeptList[index++] = item.getName();
                }
                ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTeam)).setVisibility(View.VISIBLE);
                secondFunctionArea.setVisibility(View.VISIBLE);
                secondFunctionArea.setAdapter(new ShowTeamDepartmentTable(this, R.layout.tel_table_select_item, teamDeptList));
                break;
        }
    }


    //顯示門診訊息
    private void showTimetableMenu() {
        // The adapter gets an array of nulls that only sets the row count; labels come from
        // timeTableDeptList.
        timeTableDeptList = new ArrayList<>(share.getClinicHourTable.getDeptList());
        ((ImageView) baseView.findViewWithTag(MainMenuArrowTypeTimetable)).setVisibility(View.VISIBLE);
        secondFunctionArea.setAdapter(new ShowTdeptTable(this, R.layout.time_table_select_item, new String[timeTableDeptList.size()]));
        secondFunctionArea.setVisibility(View.VISIBLE);
    }

    /**
     * Unlike allFunction this does not finish the menu, so back returns here.
     */
    public void showDeptList(int type) {
        Intent intent = new Intent();
        intent.setClass(this, DepartmentRegisterReader.class);
        intent.putExtra(CommandPool.departSelectType, type);
        cf.setGoToNextPage(true);
        startActivity(intent);
    }

    /**
     * index is a row position from ShowTeamDepartmentTable and must be within teamDeptList.
     */
    public void showTeamList(int index) {
        String key = teamDeptList[index];
        Intent intent = new Intent();
        intent.setClass(this, Team.class);
        intent.putExtra(CommandPool.departSelectType, key);
        cf.setGoToNextPage(true);
        startActivity(intent);
    }

    /**
     * Passes the department name and the current Cinfo text to the clinic hour list.
     */
    public void showTDeptList(String key) {
        Intent intent = new Intent();
        intent.setClass(this, OnLineClinicHourList.class);
        intent.putExtra(CommandPool.departSelectType, key);
        intent.putExtra(CommandPool.Cinfo, Cinfo);
        cf.setGoToNextPage(true);
        startActivity(intent);
    }

    /**
     * Phone desk rows; a new row view is inflated on every call, so convertView is not reused.
     */
    public class ShowTelTable extends ArrayAdapter<String> {

        public ShowTelTable(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.telephone_select_item, parent, false);

            ImageButton btm = v.findViewById(R.id.btm);
            btm.setOnClickListener(callTelPhone);
            btm.setTag(String.valueOf(position + 2000));
            TextView btmText = v.findViewById(R.id.btmText);
            // Longer labels get smaller text: more than 7 characters is 12sp, 6 or 7 is 16sp, up
            // to 5 is 18sp.
            if(telPhoneDept[position].length() > 7){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if(telPhoneDept[position].length() > 5){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            btmText.setTypeface(null, Typeface.BOLD);
            SpannableString str = SpannableString.valueOf(telPhoneDept[position]);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
            btmText.setText(str);
            return v;
        }
    }

    /**
     * Team department rows; tapping one recovers the row index from its tag and opens the team
     * list.
     */
    public class ShowTeamDepartmentTable extends ArrayAdapter<String> {
        public ShowTeamDepartmentTable(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.team_select_item, parent, false);
            ImageButton btm = v.findViewById(R.id.btm);
            btm.setTag(String.valueOf(position + 2000));
            btm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = Integer.parseInt(v.getTag().toString()) - 2000;
                    cf.nslog(String.valueOf(id));
                    showTeamList(id);
                }
            });

            TextView btmText = v.findViewById(R.id.btmText);
            // More than 10 characters is 8sp, 8 to 10 is 14sp, 6 or 7 is 16sp, otherwise 18sp.
            if(teamDeptList[position].length() > 10){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
            } else if(teamDeptList[position].length() > 7){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if(teamDeptList[position].length() > 5){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                    btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }
            btmText.setTypeface(null, Typeface.BOLD);
            SpannableString str = SpannableString.valueOf(teamDeptList[position]);
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
            btmText.setText(str);
            return v;
        }
    }

    /**
     * Register department rows; the row index becomes the department type sent to
     * DepartmentRegisterReader.
     */
    public class ShowDeptTable extends ArrayAdapter<String> {
        public ShowDeptTable(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.register_select_item, parent, false);
            ImageButton btm = v.findViewById(R.id.btm);
            btm.setTag(String.valueOf(position + 2000));
            btm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = Integer.parseInt(v.getTag().toString()) - 2000;
                    showDeptList(id);
                }
            });

            TextView btmText = v.findViewById(R.id.btmText);
            // 9 or more characters is 12sp, exactly 8 is 14sp, 6 or 7 is 16sp, otherwise 18sp.
            if(deptList.get(position).length() >= 9){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if(deptList.get(position).length() > 7){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            } else if(deptList.get(position).length() > 5){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            btmText.setTypeface(null, Typeface.BOLD);
            SpannableString str = SpannableString.valueOf(deptList.get(position));
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);
            btmText.setText(str);
            return v;
        }
    }

    /**
     * Clinic timetable rows; tapping one opens the clinic hour list for that department name.
     */
    public class ShowTdeptTable extends ArrayAdapter<String> {

        public ShowTdeptTable(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = getLayoutInflater().inflate(R.layout.time_table_select_item, parent, false);

            ImageButton btm = v.findViewById(R.id.btm);
            btm.setTag(String.valueOf(position + 2000));
            btm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = Integer.parseInt(v.getTag().toString()) - 2000;
                    cf.nslog(timeTableDeptList.get(id));
                    showTDeptList(timeTableDeptList.get(id));
                }
            });

            TextView btmText = v.findViewById(R.id.btmText);

            // More than 7 characters is 12sp, 6 or 7 is 16sp, otherwise 18sp.
            if(timeTableDeptList.get(position).length() > 7){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            } else if(timeTableDeptList.get(position).length() > 5){
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            } else {
                btmText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            }

            btmText.setTypeface(null, Typeface.BOLD);
            SpannableString str = SpannableString.valueOf(timeTableDeptList.get(position));
            str.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(), 0);

            btmText.setText(str);
            return v;
        }
    }

    /**
     * Asks for missing runtime permissions at most once per day, throttled by a timestamp in the
     * "Timer" preferences.
     */
    private void checkPermission(){
        SharedPreferences sp = context.getSharedPreferences("Timer", Context.MODE_PRIVATE);
        long timer = sp.getLong("CheckPermission", 0);

        // 86400000 ms is 24 × 60 × 60 × 1000, one day; the default of 0 means the first run always
        // passes.
        if(System.currentTimeMillis() - timer > 86400000L){
            //超過1天提醒使用者檢查權限。
            sp.edit().putLong("CheckPermission", System.currentTimeMillis()).apply();
            int version = android.os.Build.VERSION.SDK_INT;
            String[] perms;
            String rationale = "";
            // POST_NOTIFICATIONS is a runtime permission only from API 33, so older versions ask
            // for CALL_PHONE alone.
            if (version >= 33) {
                perms = new String[]{
                        Manifest.permission.CALL_PHONE,
                        Manifest.permission.POST_NOTIFICATIONS
                };
                if (!EasyPermissions.hasPermissions(this, perms)) {
                    // If both are missing both are requested; otherwise perms is narrowed to the
                    // one missing, with a rationale matching it.
                    if(!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE) && !EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)){
                        rationale = "請授權App使用電話的權限以提供撥打電話功能使用與授權推播權限提供院內傳送最新訊息，若您選擇不予授權，撥打電話功能與訊息功能將會失效。";
                    } else if(!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)){
                        perms = new String[]{
                                Manifest.permission.CALL_PHONE
                        };
                        rationale = "請授權App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。";
                    } else if(!EasyPermissions.hasPermissions(this, Manifest.permission.POST_NOTIFICATIONS)){
                        perms = new String[]{
                                Manifest.permission.POST_NOTIFICATIONS
                        };
                        rationale = "請授權推播權限提供院內最新訊息使用，若您選擇不予授權，將收不到院內的通知訊息。";
                    }

                    EasyPermissions.requestPermissions(
                            new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, perms)
                                    .setRationale(rationale)
                                    .setTheme(R.style.ThemePermission)
                                    .setNegativeButtonText("現在不授權使用，下次再決定")
                                    .setPositiveButtonText("我再選擇一次")
                                    .build());
                }
            } else {
                if (!EasyPermissions.hasPermissions(this, Manifest.permission.CALL_PHONE)) {
                    EasyPermissions.requestPermissions(
                            new PermissionRequest.Builder(this, REQUEST_PERMISSION_CALL_PHONE, Manifest.permission.CALL_PHONE)
                                    .setRationale("App內撥打電話到醫院的功能需要使用電話，請問是否授權使用，若您選擇不予授權，撥打電話功能將會失效。")
                                    .setTheme(R.style.ThemePermission)
                                    .setNegativeButtonText("現在不授權使用，下次再決定")
                                    .setPositiveButtonText("我再選擇一次")
                                    .build());
                }
            }
        }
    }

    private void showResetMessage(){
        AlertDialog.Builder resetMessage = new AlertDialog.Builder(this);

        resetMessage.setTitle("刪除設定值");
        resetMessage.setMessage("請問是否需要重設預設使用者資訊，並且在下次開啟本App時顯示宣告頁與設定頁?");
        resetMessage.setNeutralButton("確定", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                // commit writes synchronously, so the privacy flag is stored before the user info
                // is updated.
                getSharedPreferences("common", Context.MODE_PRIVATE).edit().putString("privacy", "0").commit();
                // Reloads the stored user info, clears its legal flag and writes it back.
                UserInfo userinfo = cf.reloadUserInfo();
                userinfo.setLegal(false);
                cf.writeUserInfo(userinfo);
            }
        });
        resetMessage.setNegativeButton("取消", null);

        resetMessage.show();
    }

    /**
     * Runs after the clinic table loads; every path ends in hideCover, and a failed request still
     * shows the timetable menu.
     */
    private void loadInformation(){
        GetInformation.getData(new GetInformation.Callback() {
            @Override
            public void result(boolean isSuccess, HashMap<String, InformationItem> informationDetail) {
                if(isSuccess){
                    // When the "Creg" item has status "Y", its text is shown first and the
                    // timetable menu opens after it is confirmed.
                    InformationItem item = informationDetail.get("Creg");
                    if(item != null){
                        if(item.getApiStatus().equals("Y")) {
                            showBookingMemo(item);
                        } else {
                            showTimetableMenu();
                        }
                    } else {
                        showTimetableMenu();
                    }

                    //門診資訊
                    Cinfo = "";

                    item = informationDetail.get(CommandPool.Cinfo);
                    if(item != null && item.getApiStatus().equals("Y")){
                        Cinfo = item.getiContent();
                    }
                } else {
                    showTimetableMenu();
                }
                hideCover();
            }
        });
    }

    /**
     * Shows the item's content rendered as HTML.
     */
    private void showBookingMemo(InformationItem item){
        new AlertDialog.Builder(context)
        .setTitle("")
        .setMessage(Html.fromHtml(item.getiContent()))
        .setNegativeButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showTimetableMenu();
            }
        })
        .setCancelable(false)
        .show();
    }


}

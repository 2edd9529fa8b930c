/*
 * Shows one department's clinic timetable: a row of date buttons, and under it a list of the
 * chosen date's sessions with header rows and a closing note row. onCreate uses the intent's
 * departSelectType to pick that department's date-keyed map from share. showDateSelectItem then
 * builds one button per sorted date key and calls showItemDetail, which rebuilds
 * nowShowListItemByType and sets a fresh MyCustomAdapter. Tapping a bookable row runs
 * askForBooking, then checkBooking (a BookingTool.queryRegNo call), then confirmBooking and
 * finally gotoDataInputPage, which sends targetBookingItem and targetRegNoItem as JSON to
 * OnLineBookingSetupDataInput. The date buttons, the adapter and the item click listener all read
 * nowSelect, itemKeys and nowShowListItemByType.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD.Function;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.Hospital.Register.ArmedForceSSSD.MainMenu;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandList;
import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.HospitalInfoItem;
import com.dradetor.mobile.register.common.libary.his.data.RegNoItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class OnLineClinicHourList extends CommonFunctionCallBackActivity {

    private CommonFunction cf;
    /**
     * Zero-based index into itemKeys of the highlighted date button; that button's tag is
     * nowSelect + 1000.
     */
    private int nowSelect;
    /**
     * Maps each date key to that date's booking items for the chosen department; the keys are
     * copied and sorted into itemKeys.
     */
    private Map<String,List<BookingItem>>nowShowClinicList;
    private ArrayList<String> itemKeys;
    /**
     * The rows on screen: real booking items plus header items whose time is above 40.
     * showItemDetail builds it, and the adapter and click listener index it by list position.
     */
    private List<BookingItem> nowShowListItemByType;
    private ListView base;
    /**
     * HTML note for the footer row, read from the Cinfo intent extra; when it is empty a fixed
     * note is shown instead.
     */
    private String memoString="";
    /**
     * Set from the queryRegNo reply before the confirm dialog, and serialized by
     * gotoDataInputPage.
     */
    private RegNoItem targetRegNoItem;
    /**
     * Set by the item click listener and read by checkBooking and gotoDataInputPage.
     */
    private BookingItem targetBookingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.onlinebookinglist);
        cf=new CommonFunction(this.getClass().getSimpleName(),this,false,CommandPool.HospitalRegisterBookingClinicHourListActivityID,CommandPool.HospitalID);
        cf.startLog(CommandList.FlurryID);
        cf.checkService();
        nowShowListItemByType=new ArrayList<>();
        itemKeys=new ArrayList<>();
        // Key into the by-department table that chooses which department's dates and sessions are
        // shown.
        String nowType=getIntent().getStringExtra(CommandPool.departSelectType);
        nowShowClinicList = share.getClinicHourTable.getBookingItemListByDateByDept().get(nowType);
        memoString=getIntent().getStringExtra(CommandPool.Cinfo);

        ImageButton ret = (ImageButton) findViewById(R.id.ret);
        ret.setOnClickListener(returnToLastPage);
        base=(ListView)findViewById(R.id.base);
        base.setOnItemClickListener(baseOnItemClickListener);
        // Called last because it reads nowShowClinicList and base, and the adapter it creates
        // reads memoString; all three must already be set.
        showDateSelectItem();
    }
    @Override
    protected void onResume(){
        cf.checkService();
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Sent on every pause. onStop sends it again only when isGoToNextPage is false;
        // returnSelectPage and gotoDataInputPage set that flag to true.
        cf.sendMessageToService(CommandPool.stopService);
        super.onPause();
    }

    @Override
    protected void onStop() {
        if(!cf.isGoToNextPage()){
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
            // Replacing the code with KEYCODE_0 makes the superclass treat this as an ordinary
            // key, so back or home is not handled again after returnSelectPage.
            keyCode = KeyEvent.KEYCODE_0;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void callBackFunctionRestart() {
        super.callBackFunctionRestart();
        returnSelectPage();
    }

    private void returnSelectPage(){
        // Marks the exit as navigation inside the app so onStop skips stopService; then the
        // activity finishes.
        cf.setGoToNextPage(true);
        Intent it = new Intent();
        it.setClass(OnLineClinicHourList.this, MainMenu.class);
        it.putExtra(CommandPool.departSelectType, 1);
        this.finish();
    }

    /**
     * 顯示所包含的日期
     */
    private void showDateSelectItem(){
        //初始化要使用的控制項

        FrameLayout.LayoutParams itemLayoutParams=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.gravity=Gravity.CENTER;
        itemLayoutParams.setMargins(0,0,10,0);
        // A 4-pixel-wide spacer, added after each date button.
        FrameLayout.LayoutParams blankLayoutParams=new FrameLayout.LayoutParams(4,FrameLayout.LayoutParams.WRAP_CONTENT);
        blankLayoutParams.gravity=Gravity.CENTER;

        Drawable drawable=ResourcesCompat.getDrawable(this.context.getResources(),R.mipmap.timetable02,null);
        // Width of the unselected date image. The text column and its lines use this width so the
        // date text fits over the button.
        int imageWidth=((BitmapDrawable)drawable).getIntrinsicWidth();
        LinearLayout.LayoutParams dateLayoutParams=new LinearLayout.LayoutParams(imageWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        dateLayoutParams.topMargin=2;
        dateLayoutParams.bottomMargin=2;
        dateLayoutParams.gravity= Gravity.CENTER;

        LinearLayout.LayoutParams otherLayoutParams=new LinearLayout.LayoutParams(imageWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        otherLayoutParams.gravity=Gravity.CENTER;



        RelativeLayout.LayoutParams linearLayoutParams=new RelativeLayout.LayoutParams(imageWidth,ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);

        //載入控制項
        LinearLayout functionLayout=(LinearLayout)findViewById(R.id.functionLayout);
        //將集合排序
        itemKeys=new ArrayList<>(nowShowClinicList.keySet());
        // Sorting fixes the button order: the button with tag 1000 + n shows itemKeys.get(n).
        Collections.sort(itemKeys);

        // Tag counter; the 1000 offset is removed again in onClick.
        int i=1000;
        boolean isFirstItem=true;
        for(String key:itemKeys){
            // Year, month, day and weekday come from the first item of each date's list, so every
            // list in the map must hold at least one item.
            BookingItem oneDayBookingItem=nowShowClinicList.get(key).get(0);
            RelativeLayout itemLayot1=new RelativeLayout(this);
            itemLayot1.setLayoutParams(itemLayoutParams);
            functionLayout.addView(itemLayot1);
            //進行底下日期按鈕的函示
            ImageButton arrow = new ImageButton(this);
            // Only the first button starts with the selected image, matching the initial nowSelect
            // of 0.
            if(isFirstItem){
                arrow.setBackgroundResource(R.mipmap.timetable020001);
                nowSelect=0;
                isFirstItem=false;
            }
            else{
                arrow.setBackgroundResource(R.mipmap.timetable02);
            }
            itemLayot1.addView(arrow);


            arrow.setTag(i);
            i++;
            arrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LinearLayout functionLayout = (LinearLayout) findViewById(R.id.functionLayout);

                    // The old button must be found by its tag before nowSelect is overwritten
                    // below.
                    ImageButton imageButton_old = (ImageButton) functionLayout.findViewWithTag(nowSelect + 1000); // 找出目前選取的按鈕
                    imageButton_old.setBackgroundResource(R.mipmap.timetable02);

                    // Example: tapping the third button, tag 1002, gives nowSelect 2, so
                    // itemKeys.get(2) is shown.
                    nowSelect = Integer.parseInt(v.getTag().toString()) - 1000; // 將tag 去除預設的1000減掉 代表選到了第幾個選項
                    ImageButton imageButton_new = (ImageButton) functionLayout.findViewWithTag(nowSelect + 1000); // 找出新選取的按鈕
                    imageButton_new.setBackgroundResource(R.mipmap.timetable020001);
                    //按下選單後，重新顯示詳細資訊
                    showItemDetail(nowSelect);
                }
            });

            LinearLayout layout=new LinearLayout(this);
            layout.setLayoutParams(linearLayoutParams);
            layout.setOrientation(LinearLayout.VERTICAL);

            itemLayot1.setPadding(0,4,4,0);
            itemLayot1.addView(layout);
            //年
            TextView year = new TextView(this);
            year.setLayoutParams(otherLayoutParams);
            year.setText(String.format(Locale.TAIWAN,"%d年",oneDayBookingItem.getYear()));
            year.setTextColor(Color.WHITE);
            year.setGravity(Gravity.CENTER);
            year.setTextSize(14);

            layout.addView(year);

            //月日
            TextView Date = new TextView(this);
            Date.setLayoutParams(dateLayoutParams);
            Date.setText(String.format(Locale.TAIWAN,"%d月%d日",oneDayBookingItem.getMonth(),oneDayBookingItem.getDay()));
            //前景文字位置設為置中

            Date.setGravity(Gravity.CENTER);
            Date.setTextColor(Color.WHITE);
            Date.setTextSize(14);
            layout.addView(Date);

            //星期
            TextView Weekday = new TextView(this);
            Weekday.setLayoutParams(otherLayoutParams);
            Weekday.setText(oneDayBookingItem.getWeekDayName());
            Weekday.setTextColor(Color.WHITE);
            Weekday.setTextSize(14);
            Weekday.setGravity(Gravity.CENTER);
            layout.addView(Weekday);
            FrameLayout blank = new FrameLayout(this);
            blank.setLayoutParams(blankLayoutParams);

            functionLayout.addView(blank);

        }
        // Shows the first date's sessions once every button exists.
        showItemDetail(nowSelect);
    }
    private void showItemDetail(int typeIndex){
        // Builds the rows for itemKeys.get(typeIndex). Each item's time is used as an index, so it
        // must be 0, 1 or 2. A header item with time 41, 42 or 43 is placed before the first item
        // of each session that is present.
        List<BookingItem> listItem= nowShowClinicList.get(itemKeys.get(typeIndex)); //抓取原始項目
        nowShowListItemByType.clear(); //清除之前的項目
        // The first list index for each session time; 999 means that session has no item.
        int[] sessionTagPosition={999,999,999};
        int index=0;
        for(BookingItem item:listItem){
            if(index<sessionTagPosition[item.getTime()]){
                sessionTagPosition[item.getTime()]=index;
            }
            index++;
        }
        int indexPosition=0;
        // Example: times [0,0,2] give positions {0,999,2}. At i=0 a 41 header is added; at i=1 the
        // empty session 1 is skipped; at i=2 a 43 header is added. The result is [41, item, item,
        // 43, item].
        for(int i=0;i<listItem.size();i++){
            BookingItem candidateBookingItem=listItem.get(i);
            if(indexPosition<3){
                // Skips sessions that have no item, stopping once all three have been passed.
                while (sessionTagPosition[indexPosition]==999){
                    indexPosition++;
                    if(indexPosition==3)break;
                }
                if(indexPosition<3&&sessionTagPosition[indexPosition]==i){
                    BookingItem sessionTagItem=new BookingItem();
                    sessionTagItem.setTime(indexPosition+41);
                    nowShowListItemByType.add(sessionTagItem);
                    indexPosition++;
                }
            }
            nowShowListItemByType.add(candidateBookingItem);
        }

        if(nowShowListItemByType.size()>0) {
            // The array is one longer than the rows so the adapter has a position for the footer
            // note. Its strings are never read, because getView builds every row from
            // nowShowListItemByType.
            base.setAdapter(new MyCustomAdapter(OnLineClinicHourList.this, R.layout.onlineclinichourlistitem1, new String[nowShowListItemByType.size() + 1]));
        }

    }

    /**
     * getView inflates a new row for each position: the note at the last position, a session
     * header image when time is above 40, and a doctor row otherwise.
     */
    public class MyCustomAdapter extends ArrayAdapter<String> {

        public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = getLayoutInflater();
            if (position == nowShowListItemByType.size()) {
                View row = inflater.inflate(R.layout.onlineclinichourlistitem, parent, false);
                TextView memo = (TextView) row.findViewById(R.id.memo);
                // The note text is set to the width of this image.
                BitmapDrawable drawable = (BitmapDrawable) ResourcesCompat.getDrawable(row.getResources(), R.mipmap.timetable0401, null);
                if (drawable != null) {
                    int imageWidth = drawable.getIntrinsicWidth();
                    memo.setWidth(imageWidth);

                }
                if(memoString.length()!=0){
                    // From API 24, fromHtml takes a mode flag; older releases use the one-argument
                    // form.
                    if (Build.VERSION.SDK_INT >= 24) {
                        memo.setText(Html.fromHtml(memoString, Html.FROM_HTML_MODE_COMPACT));
                    } else {
                        memo.setText(Html.fromHtml(memoString));
                    }

                }
                else {
                    memo.setText("備註：\n1.醫師欄內設定數字為該診次代號，以便利預約掛號或是點選後直接進入掛號程序\n2.實際門診資訊以院方發佈為主，本表僅供參考");
                }
                return row;
            } else {
                BookingItem bookingItem = nowShowListItemByType.get(position);
                if (bookingItem.getTime() > 40) {
                    //顯示星期的View
                    View row = inflater.inflate(R.layout.onlineclinichourlistitem1, parent, false);
                    ImageView timeDate = (ImageView) row.findViewById(R.id.weekday);
                    // Header time 41 gives the name timetable0401, which is looked up by name; if
                    // no such mipmap exists the image is left unset.
                    String imageName = String.format(Locale.getDefault(), "timetable04%02d", bookingItem.getTime() - 40);
                    int resourceID = getResources().getIdentifier(imageName, "mipmap", getPackageName());
                    if (resourceID > 0) {
                        timeDate.setImageResource(resourceID);
                    }return row;
                } else {
                    View row = inflater.inflate(R.layout.onlineclinichourlistitem2, parent, false);
                    TextView docName = (TextView) row.findViewById(R.id.docName);
                    // Doctor names longer than 4 characters are shown at 16dip.
                    if (bookingItem.getDocName().length() > 4) {
                        docName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                    docName.setText(bookingItem.getDocName());
                    TextView memo = (TextView) row.findViewById(R.id.memo);
                    // This local memoString hides the field of the same name; the field is used
                    // only for the footer row.
                    String memoString = String.format("%s\n%s", bookingItem.getDeptName(), bookingItem.getMemo());
                    if (bookingItem.getDeptName().length() > 7) {
                        memo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    }
                    // When AboutTimeClass.canBooking says the session's booking time has passed, a
                    // third line is added and the size is set to 13dip, overriding any 16dip set
                    // above.
                    if (!AboutTimeClass.canBooking(share.getMemoList.getMemoItem().getBookingTime(),bookingItem.getYear(),bookingItem.getMonth(),bookingItem.getDay(),bookingItem.getTime())) {
                        memoString = String.format("%s\n%s\n當診掛號時間已過", bookingItem.getDeptName(), bookingItem.getMemo());
                        memo.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                    }
                    memo.setText(memoString);
                    return row;
                }
            }
        }
    }


    /**
     * 使用者按下返回鍵後，會自動觸發的動作
     */
    private final View.OnClickListener returnToLastPage = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnSelectPage();
        }
    };

    private final AdapterView.OnItemClickListener baseOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // 最後一列為備註，時段標題列(time > 40)也沒有對應的掛號項目
            if(position>=nowShowListItemByType.size()||nowShowListItemByType.get(position).getTime()>40){
                return;
            }
            BookingItem bookingItem=nowShowListItemByType.get(position);
            // Uses the same canBooking check as the adapter, so rows shown as past raise this
            // alert.
            if(!AboutTimeClass.canBooking(share.getMemoList.getMemoItem().getBookingTime(),bookingItem.getYear(),bookingItem.getMonth(),bookingItem.getDay(),bookingItem.getTime())){
                CommonFunction.showAlertDialog(context,"看診時間已過","不接受當診門診掛號，請重新選擇");
                 return;
            }
            // Full sessions are ignored without any message.
            if(bookingItem.isFull()){
                return;
            }
            // Kept so checkBooking and the next page can reach the chosen session.
            targetBookingItem =bookingItem;
            askForBooking(bookingItem);
        }
    };
    //挂号确认
    private void askForBooking(BookingItem bookingItem) {
        // Only the positive button goes on to checkBooking; the negative button just closes the
        // dialog.
        AlertDialog.Builder checkBookingBuilder = new AlertDialog.Builder(context);
        checkBookingBuilder.setTitle("掛號確認");
        checkBookingBuilder.setMessage(bookingItem.toAskBookingString());

        checkBookingBuilder.setPositiveButton("確定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                checkBooking();
            }
        });

        checkBookingBuilder.setNegativeButton("取消", null);

        checkBookingBuilder.show();
    }

    //进行查询号码
    private void checkBooking() {
        // The cover stays up until the queryRegNo callback hides it.
        showCover("讀取中","等待該門診掛號資訊");
        ScheduleItem scheduleItem= targetBookingItem.getScheduleItem();
        BookingTool.queryRegNo(scheduleItem, new BookingTool.BookingToolCallback() {
            @Override
            public void queryRegNoResult(boolean result, RegNoItem regNoItem) {
                if(result){
                    //获取代号成功
                    //讯息代码为0表示没有错误
                    if(regNoItem.getMsgId().equals("0")) {
                        targetRegNoItem=regNoItem;
                        // The hospital name is found by the schedule's hospital code and, together
                        // with the reply's dNo, goes into the confirm text.
                        HospitalInfoItem info=share.hospitalInfoItemByCode.get(scheduleItem.getsHcode());
                        String bookingMessage=scheduleItem.getBookingMsg(info.gethCname(),regNoItem.getdNo());
                        confirmBooking(bookingMessage);
                    }
                    else {
                        CommonFunction.showAlertDialog(context,"",regNoItem.getCmsg());
                    }

                }
                else {
                    CommonFunction.showAlertDialog(context,"","發生不明錯誤，可能是網路問題，請稍後再試。");
                }
                // Runs on every outcome, after any alert has been shown.
                hideCover();
            }
        });
    }

    //確認挂号
    private void confirmBooking(String message) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("掛號回覆");
        alert.setMessage(message);

        // Only this button leads to the data input page; "放棄掛號" closes the dialog and leaves both
        // target items as they are.
        alert.setNeutralButton("確定掛號", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                gotoDataInputPage();
            }
        });

        alert.setNegativeButton("放棄掛號", null);
        alert.show();
    }
    private void gotoDataInputPage(){
        Intent it = new Intent();
        Gson gson=new Gson();
        it.setClass(context, OnLineBookingSetupDataInput.class);
        // Both items travel as Gson JSON strings under these literal keys.
        it.putExtra("booking item",gson.toJson(targetBookingItem));
        it.putExtra("reg no item",gson.toJson(targetRegNoItem));
        it.putExtra(CommandPool.departSelectType,"timetable");
        // Set before startActivity so onStop keeps the service running. This activity is not
        // finished, so back returns here.
        cf.setGoToNextPage(true);
        startActivity(it);
    }

}

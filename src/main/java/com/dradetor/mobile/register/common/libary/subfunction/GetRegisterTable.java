/*
 * Fetches the clinic call-number board from a server as soon as the object is built, turns the
 * JSON reply into RegisterItem rows and groups them by department for the calling screen. The
 * constructor casts the Context to GetInternetDataCallBack and starts GetRegisterTableTask. The
 * task posts the request and parses the reply with Gson. It keeps only clinics for the current
 * period from getNowHour, sorts them, and rebuilds registerList, deptList and registerByDept. Only
 * after those are filled does it set the fetched flag and send isGetRegisterListData_Finsh through
 * the callback, so readers should wait for that message.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.JsonRegisterItem;
import com.dradetor.mobile.register.common.libary.data.JsonRegisterList;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class GetRegisterTable {
    private Context context;
    /**
     * False until a fetch has parsed and grouped its data; set true just before the finish
     * callback, and nothing in the task sets it back.
     */
    private boolean isGetInternetData;
    
    /**
     * Handle of the latest task; each startToGetRegisterData call replaces it with a new one.
     */
    public AsyncTask<Void, Void, Void> getRegisterTable;
    
    /**
     * Receives the finish message; it is the constructor's Context, which therefore has to
     * implement GetInternetDataCallBack.
     */
    GetInternetDataCallBack parentFunction;
    
    /**
     * Rows for the current period in room order; replaced by a new list on each successful fetch.
     */
    private ArrayList<RegisterItem> registerList;
    /**
     * Department names in first-seen order, always led by the catch-all key that collects every
     * row.
     */
    private ArrayList<String> deptList;
    /**
     * Rows per department name; the catch-all key maps to all rows of the fetch.
     */
    private HashMap<String,ArrayList<RegisterItem>> registerByDept;
    
    public GetRegisterTable(Context context) {
        super();
        this.setContext(context);
        this.setGetInternetData(false);
        
        // The cast throws ClassCastException if the Context does not implement
        // GetInternetDataCallBack, before any fetch starts.
        parentFunction = (GetInternetDataCallBack)context;
        registerList = new ArrayList<RegisterItem>();
        deptList = new ArrayList<String>();
        registerByDept = new HashMap<String,ArrayList<RegisterItem>>();
        
        // The fetch starts inside the constructor, so the collections must be created first; they
        // stay empty until the finish message arrives.
        startToGetRegisterData();
    } //public GetRegisterTable(Context context) {
    
    /**
     * Can be called again to refresh; each call starts a new task without cancelling one that is
     * still running.
     */
    public void startToGetRegisterData()
    {
        getRegisterTable = new GetRegisterTableTask().execute();
    }
    private class GetRegisterTableTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected Void doInBackground(Void... params) {
            
            TaskParams tParams = new TaskParams();
            HashMap<String, String> params1 = new HashMap<>();
            // The request carries a Referer header in addition to the form parameters.
            params1.put("Referer", "http://203.0.113.10/DS_Server/open/clinicProgress.jsp");
            tParams.setHeader(params1);
            tParams.setUrlString("http://203.0.113.10/DS_Server/servlet/com.gorilla.api.OpenAPI");
            tParams.getParams().put("method", "loadCallNumberJson");
            // TIMESTAMP carries a fresh millisecond value on every call.
            long millisecond =  Calendar.getInstance().getTimeInMillis();
        
            tParams.getParams().put("TIMESTAMP", String.valueOf(millisecond));
            tParams.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.post(tParams);
                // Any other response code skips parsing and the callback, leaving the earlier data
                // and the flag as they were.
                if( tr.getResponseCode() == HttpURLConnection.HTTP_OK )
                {
                    Gson gson = new Gson();
    
                    JsonRegisterList jsonRegisterList =
                            gson.fromJson(tr.getResponseMessage(), JsonRegisterList.class);
    
                    ArrayList<RegisterItem> registerItems = new ArrayList<>();
                    // The period is 1, 2 or 3, while item slots are 0, 1 or 2, so nowTime - 1 is
                    // the slot kept below.
                    int nowTime = getNowHour();
    
                    // offset counts rows added so far and becomes the next row's deptID: with both
                    // counters present they get 0 and 1 and the first clinic gets 2; with neither,
                    // clinics start at 0.
                    int offset = 0;
                    // A counter row is added only when its number is above zero; it is given the
                    // current slot and is never filtered out.
                    if( jsonRegisterList.getPharmacyNo() > 0 )
                    {
                        RegisterItem pharmacyItem = new RegisterItem();
                        pharmacyItem.setRoom("");
                        pharmacyItem.setDeptID(0);
                        pharmacyItem.setNo(jsonRegisterList.getPharmacyNo());
                        pharmacyItem.setDeptName("領藥櫃檯");
                        pharmacyItem.setStatus(2);
                        pharmacyItem.setTime(nowTime - 1);
                        pharmacyItem.setDoctorIDString("9999");
                        pharmacyItem.setDoctor("值班藥師");
                        pharmacyItem.setTitle("藥師");
                        registerItems.add(pharmacyItem);
    
                        offset++;
                    }
                    if( jsonRegisterList.getBloodNo() > 0 )
                    {
                        RegisterItem bloodItem = new RegisterItem();
                        bloodItem.setRoom("");
                        bloodItem.setDeptID(offset++);
                        bloodItem.setNo(jsonRegisterList.getBloodNo());
                        bloodItem.setDeptName("抽血檢驗櫃檯");
                        bloodItem.setStatus(2);
                        bloodItem.setTime(nowTime - 1);
                        bloodItem.setDoctorIDString("9999");
                        bloodItem.setDoctor("值班醫檢師");
                        bloodItem.setTitle("醫檢師");
                        registerItems.add(bloodItem);
                    }
    
    
                    for( JsonRegisterItem jRItem : jsonRegisterList.getClinics() )
                    {
                        RegisterItem item = new RegisterItem();
                        // Room is what remains of the name after removing CJK ideographs, spaces
                        // and parentheses; for example, ideographs followed by " (101)" give
                        // "101".
                        String roomName = jRItem.getName().replaceAll("[\\u4e00-\\u9fa5]","").replaceAll(" ","").replaceAll("\\(", "").replaceAll("\\)","");
                        item.setRoom(roomName);
                        item.setDeptID(offset++);
                        item.setNo(jRItem.getRegNo());
                        // The department is the leading ideograph run from getChinese; a name
                        // starting with any other character gives "", which becomes its own group.
                        item.setDeptName(getChinese(jRItem.getName()));
                        item.setStatus(2);
    
                        // The first marker gives slot 0 and the second slot 1; otherwise the slot
                        // is 2, and the first marker wins if both appear.
                        if( jRItem.getName().indexOf("上午") > -1 )
                            item.setTime(0);
                        else if( jRItem.getName().indexOf("下午") > -1 )
                            item.setTime(1);
                        else
                            item.setTime(2);
    
                        // At 14:05 getNowHour returns 2, so only slot-1 clinics stay; before 06:00
                        // or from 18:00 it returns 3 and only slot-2 clinics stay. A skipped
                        // clinic has already used up an offset, so deptIDs can have gaps.
                        if( item.getTime() != ( nowTime -1 ) )
                            continue;
    
                        item.setDoctor(jRItem.getDoctorName());
                        item.setDoctorIDString("9999");
                        item.setTitle("主治醫師");
    
                        registerItems.add(item);
                    }
    
                    // Sorts ascending by getRoomID; Collections.sort is stable, so rows with equal
                    // room IDs keep insertion order.
                    Collections.sort(registerItems, new Comparator<RegisterItem>() {
                        @Override
                        public int compare(RegisterItem item1, RegisterItem item2) {
                            return item1.getRoomID() - item2.getRoomID();
                        }
                    });
                    registerList = registerItems;
    
                    // deptList is rebuilt from scratch, and the catch-all key gets a fresh list on
                    // every fetch.
                    deptList.clear();
                    deptList.add("所有科別");
                    registerByDept.put("所有科別", new ArrayList<RegisterItem>() );
                    // Rows are visited in sorted order, so deptList and each department list
                    // follow room order.
                    for( int i = 0; i < registerItems.size(); i++ )
                    {
                        RegisterItem registerItem = registerItems.get(i);
                        registerByDept.get("所有科別").add(registerItem);
                        // A row with a null department name appears only under the catch-all key.
                        if( registerItem.getDeptName() != null ) {
                            Boolean isAdd = true;
                            // A linear scan over the names so far; a match sets isAdd false, so
                            // each name is listed once per fetch.
                            for( int indexDept = 0; indexDept < deptList.size(); indexDept ++ )
                            {
                                if( deptList.get(indexDept).equals(registerItem.getDeptName()))
                                {
                                    isAdd = false;
                                }
                            }
                            if( isAdd )
                            {
                                deptList.add(registerItem.getDeptName());
                                // This put replaces any list left by an earlier fetch, because
                                // deptList was cleared and the name counts as new again.
                                registerByDept.put(registerItem.getDeptName(),new ArrayList<RegisterItem>());
                            } //if( isAdd )
                            
                            registerByDept.get(registerItem.getDeptName()).add(registerItem);
                        } //if( registerItem.getDeptName() != null ) {
                    }
                    
                    // The flag is set before the callback, so a receiver that checks
                    // isGetInternetData() sees true.
                    setGetInternetData(true);
                    // The message is sent from doInBackground itself, so the receiver runs on
                    // whatever thread executes the task.
                    parentFunction.getMessageFromSubClass(CommandPool.isGetRegisterListData_Finsh);
    
                } //if( tr.getResponseCode() == HttpURLConnection.HTTP_OK )
            } catch (Exception e)
            {
                // Any exception, such as a Gson parse error or a null clinics list, is logged here
                // and no callback is sent.
                nslog(e.getMessage());
            } //} catch (Exception e) {
            
            return null;
        }
    }
    
    /**
     * Logs at debug level under the class's simple name; null messages, as from exceptions without
     * one, are dropped.
     */
    public void nslog(String s)
    {
        if( s != null ) {
            Log.d(this.getClass().getSimpleName(), s);
        } //if( s != null ) {
    } //public void nslog(String s) {
    
    public void setGetInternetData(boolean getInternetData) {
        isGetInternetData = getInternetData;
    } //public void setGetInternetData(boolean getInternetData) {
    
    public boolean isGetInternetData() {
        return isGetInternetData;
    } //public boolean isGetInternetData() {
    
    public void setContext(Context context) {
        this.context = context;
    } //public void setContext(Context context) {
    
    public Context getContext() {
        return context;
    } //public Context getContext() {
    
    /**
     * Removes spaces, then collects characters one at a time while each matches U+4E00–U+9FA5,
     * stopping at the first that does not; ideographs followed by "(A12)" give just the
     * ideographs, and "A12" first gives "".
     */
    public static String getChinese(String str){
        
        String regex = "[\\u4E00-\\u9FA5]+";
        String allwords = str.replaceAll(" ", "");
        
        StringBuffer chinese = new StringBuffer();
        
        for( int i =0;i<allwords.length();i++){
            String subStr = allwords.substring(i,i+1);
            
            if(subStr.matches(regex)){
                chinese.append(subStr);
            }else break;
        }
        return chinese.toString();
    } //public static String getChinese(String str){
    
    /**
     * Turns the Asia/Taipei wall-clock time into hour*100+minute and maps it to a period: 1 for
     * 06:00–13:29, 2 for 13:30–17:59, 3 otherwise; 13:30 gives 1330, which is not below 1330, so
     * the result is 2.
     */
    public static int getNowHour()
    {
        GregorianCalendar
                gcb = new GregorianCalendar(TimeZone.getTimeZone("Asia/Taipei"));
        //6:00-13:30,13:30-18:00
        int[] timesRanges = {600, 1330, 1800};
        int now = 100*gcb.get(Calendar.HOUR_OF_DAY)+gcb.get(Calendar.MINUTE);
        // The default of 3 covers times before 06:00 and from 18:00 on.
        int timePeriod = 3;
        if( now >= timesRanges[0] && now < timesRanges[1] )
            timePeriod = 1;
        if( now >= timesRanges[1] && now < timesRanges[2] )
            timePeriod = 2;
        return timePeriod;
    } //public static int getNowHour()
    
    
    public AsyncTask<Void, Void, Void> getGetRegisterTable() {
        return getRegisterTable;
    } //public AsyncTask<Void, Void, Void> getGetRegisterTable() {
    
    public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable) {
        this.getRegisterTable = getRegisterTable;
    } //public void setGetRegisterTable(AsyncTask<Void, Void, Void> getRegisterTable) {
    
    /**
     * The getters return the fields themselves, so callers share the lists that a later fetch
     * rebuilds.
     */
    public ArrayList<RegisterItem> getRegisterList() {
        return registerList;
    } //public ArrayList<RegisterItem> getRegisterList() {
    
    public void setRegisterList(ArrayList<RegisterItem> registerList) {
        this.registerList = registerList;
    } //public void setRegisterList(ArrayList<RegisterItem> registerList) {
    
    public ArrayList<String> getDeptList() {
        return deptList;
    } //public ArrayList<String> getDeptList() {
    
    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    } //public void setDeptList(ArrayList<String> deptList) {
    
    public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept() {
        return registerByDept;
    } //public HashMap<String, ArrayList<RegisterItem>> getRegisterByDept() {
    
    public void setRegisterByDept(HashMap<String, ArrayList<RegisterItem>> registerByDept) {
        this.registerByDept = registerByDept;
    } //public void setRegisterByDept(HashMap<String, ArrayList<RegisterItem>> registerByDept) {
    
    public GetInternetDataCallBack getParentFunction() {
        return parentFunction;
    } //public GetInternetDataCallBack getParentFunction() {
    
    public void setParentFunction(GetInternetDataCallBack parentFunction) {
        this.parentFunction = parentFunction;
    } //public void setParentFunction(GetInternetDataCallBack parentFunction) {
} //public class GetRegisterTable {

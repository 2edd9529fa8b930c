/*
 * Downloads a team roster as comma-separated text, saves a copy in app storage and indexes it by
 * doctor name and by department, with a department order for display. startToGetTeamList clears
 * the four collections, records whether a reply is wanted and starts GetTeamListTable. The task
 * fetches the text, saves it via saveIt, parses each row, sorts deptOrder and then sets the
 * fetched flag. When isBack was true the callback receives GetTeamListBack, both on success and
 * after an exception.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.content.Context;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.GetInternetDataCallBack;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.DeptItem;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.dradetor.mobile.utils.task.AsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GetTeamList {

    private Context context;
    /**
     * Reads false while a fetch is being parsed and true once sorting is done, which also happens
     * after a non-OK response, leaving the collections empty.
     */
    private boolean isGetInternetData;
    /**
     * Chosen on each startToGetTeamList call; only when it is true does the task send
     * GetTeamListBack.
     */
    private boolean isBack;
    
    GetInternetDataCallBack parentFunction;
    
    /**
     * Department names in order of first appearance in the file.
     */
    private ArrayList<String> deptList;
    
    /**
     * Doctors per department, in file order.
     */
    private HashMap<String, ArrayList<TeamItem>> docListByDept;
    
    /**
     * Doctors keyed by name; a repeated name keeps the last row here, while both rows stay in
     * their department list.
     */
    private HashMap<String, TeamItem> docList;
    
    /**
     * One entry per department, sorted by index once parsing ends.
     */
    private ArrayList<DeptItem> deptOrder;
    
    public GetTeamList(Context context) {
        this.setContext(context);
        // Throws ClassCastException if the Context does not implement GetInternetDataCallBack.
        parentFunction = (GetInternetDataCallBack)context;
        deptList = new ArrayList<>();
        docListByDept = new HashMap<>();
        docList = new HashMap<>();
        deptOrder = new ArrayList<>();
        this.setGetInternetData(false);
    } //public GetTeamList(Context context) {
    
    /**
     * Clearing happens on the caller's thread before the task starts, so readers see empty
     * collections until parsing refills them.
     */
    public void startToGetTeamList(boolean isBack) {
        deptList.clear();
        docListByDept.clear();
        docList.clear();
        deptOrder.clear();
        this.isBack = isBack;
        new GetTeamListTable().execute();
    } //public void startToGetTeamList(boolean isBack) {
    
    private class GetTeamListTable extends AsyncTask<Void, Void, Void>
    {
        
        @Override
        protected Void doInBackground(Void... params) {
            
            TaskParams tParams = new TaskParams();
    
            tParams.setUrlString("https://storage.example/team/AFSS/team.txt");
            tParams.setTag(101);
            try {
                TaskReturn tr = NetworkHelper.get(tParams);
                if( tr.getResponseCode() == HttpURLConnection.HTTP_OK )
                {
                    String responseString = tr.getResponseMessage();
                    setGetInternetData(true);
    
                    // The flag is forced back to false right after the setter, so it stays false
                    // during parsing and turns true only at the end.
                    isGetInternetData = false;
                    // Saving comes before parsing; a failed save is caught inside saveIt, and
                    // parsing still runs.
                    saveIt(responseString);
    
                    // Rows are split on "\n" and columns on ","; the columns are name, department,
                    // group ID, title, picture ID and department ID.
                    for( String row : responseString.split("\n") )
                    {
                        // A row with fewer than five columns throws at once, and the sixth column
                        // is read only for a department's first row; a non-numeric ID throws
                        // NumberFormatException, which also ends the loop.
                        String[] doctorInfo = row.split(",");
    
                        TeamItem tItem = new TeamItem();
                        tItem.setName(doctorInfo[0]);
                        tItem.setDeptName(doctorInfo[1]);
                        tItem.setTitle(doctorInfo[3]);
                        tItem.setPictureID(doctorInfo[4]);
                        GetTeamList.this.docList.put(tItem.getName(), tItem);
                        
                        // This local shadows the name-map field; it holds the department's list,
                        // which is why the name map above is reached through GetTeamList.this.
                        ArrayList<TeamItem> docList = docListByDept.get(tItem.getDeptName());
                        // A department's first row creates its list, records its name and builds
                        // its DeptItem; later rows only append, so group and department IDs come
                        // from the first row.
                        if( docList == null )
                        {
                            docList = new ArrayList<>();
                            docList.add(tItem);
                            docListByDept.put(tItem.getDeptName(),docList);
                            deptList.add(tItem.getDeptName());
    
                            DeptItem dItem = new DeptItem();
                            dItem.setDeptID(Integer.parseInt(doctorInfo[5]));
                            dItem.setGroupID(Integer.parseInt(doctorInfo[2]));
                            // The group comes first in the key: group 2 with department 15 gives
                            // 2015, ahead of group 3 with department 1 at 3001; departments stay
                            // in order within a group while their IDs are below 1000.
                            dItem.setIndex(dItem.getGroupID() * 1000 + dItem.getDeptID());
                            dItem.setName(tItem.getDeptName());
                            
                            deptOrder.add(dItem);
                        } else {
                            docList.add(tItem);
                        } //if( docList == null )
                    } //for( String row : responseString.split("\n") )
                } //if( tr.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                
                // Runs even when the response was not OK, in which case the list is empty.
                Collections.sort(deptOrder, new Comparator<DeptItem>() {
                            /*
                                比較添加的數值大小來進行排序
                                */
                            @Override
                            public int compare(DeptItem obj0, DeptItem obj1) {
                        
                                    return obj0.getIndex() - obj1.getIndex();
                                } //public int compare(DeptItem obj0, DeptItem obj1) {
                        }); //Collections.sort(deptOrder, new Comparator<DeptItem>() {
                
                
                // From here on, readers can treat the collections as complete for this fetch.
                isGetInternetData = true;
                // With isBack false no message is sent, so the caller has to check
                // isGetInternetData instead.
                if( isBack )
                    parentFunction.getMessageFromSubClass(CommandPool.GetTeamListBack);
                
            } catch (Exception e)
            {
                // Parse or network errors are logged; the flag keeps whatever value it had when
                // the error occurred, and a requested callback still follows with the lists as far
                // as they got.
                nslog(e.getLocalizedMessage());
                if( isBack )
                    parentFunction.getMessageFromSubClass(CommandPool.GetTeamListBack);
            } //} catch (Exception e) {
            
            return null;
        }
    }
    /**
     * Overwrites team.txt in the doctor folder under getFilesDir() with the whole response. The
     * folder is not created here, so if it is missing FileWriter throws, the stack trace is
     * printed and nothing is saved.
     */
    public void saveIt(String str) {
        try
        {
            
            String fileLoc = context.getFilesDir()  + "/doctor/team.txt";
            
            File myFile= new File(fileLoc);
            try (FileWriter filerWriter = new FileWriter(myFile)) {
                filerWriter.append(str);
                filerWriter.flush();
            }
            nslog("Save it");
        }catch(IOException e)
        {
            e.printStackTrace();
        } //}catch(IOException e) {
    }
    /**
     * Logs at debug level under the class name; a null message, as from an exception without a
     * localized message, is dropped.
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
     * The getters return the fields themselves, not copies.
     */
    public ArrayList<String> getDeptList() {
        return deptList;
    } //public ArrayList<String> getDeptList() {
    
    public void setDeptList(ArrayList<String> deptList) {
        this.deptList = deptList;
    } //public void setDeptList(ArrayList<String> deptList) {
    
    public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
        return docListByDept;
    } //public HashMap<String, ArrayList<TeamItem>> getDocListByDept() {
    
    public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
        this.docListByDept = docListByDept;
    } //public void setDocListByDept(HashMap<String, ArrayList<TeamItem>> docListByDept) {
    
    public HashMap<String, TeamItem> getDocList() {
        return docList;
    } //public HashMap<String, TeamItem> getDocList() {
    
    public void setDocList(HashMap<String, TeamItem> docList) {
        this.docList = docList;
    } //public void setDocList(HashMap<String, TeamItem> docList) {
    
    public ArrayList<DeptItem> getDeptOrder() {
        return deptOrder;
    } //public ArrayList<DeptItem> getDeptOrder() {
    
    public void setDeptOrder(ArrayList<DeptItem> deptOrder) {
        this.deptOrder = deptOrder;
    } //public void setDeptOrder(ArrayList<DeptItem> deptOrder) {
} //public class GetTeamList {

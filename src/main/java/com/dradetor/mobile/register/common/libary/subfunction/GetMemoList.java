/*
 * Keeps an app memo and team roster in a local file and refreshes both from a remote server.
 * startToGetData reads the local copy right away, unzipping bundled assets if the folder is
 * missing, then queues a download on a single-thread executor. The download overwrites memo.txt,
 * re-parses it and notifies the Callback. Each parse rebuilds the team lookups and queues a
 * download of the referenced health list file if it is missing. showPopupMessage uses the parsed
 * memo to show the startup and booking notices once each.
 */
package com.dradetor.mobile.register.common.libary.subfunction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.dradetor.mobile.register.common.libary.CommonFunction;
import com.dradetor.mobile.register.common.libary.NetworkHelper;
import com.dradetor.mobile.register.common.libary.data.AppMemoItem;
import com.dradetor.mobile.register.common.libary.data.ICallbackUtils;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.data.TeamItem;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GetMemoList {
    public interface Callback{
        void getMemoDidFinish();
    }
    public interface AfterShowMemoCallback{
        void afterShowMemo();
    }

    /**
     * Null until readMemoAndTeam has parsed the file, so showPopupMessage needs a prior read.
     */
    private AppMemoItem memoItem;
    private Context context;
    private Callback callback;
    ICallbackUtils parentFunction;
    /**
     * With one worker thread, the memo download and any health-list downloads run one at a time in
     * the order they were queued.
     */
    final private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    /**
     * These flags make each notice show at most once for each instance of this class.
     */
    private boolean isShowBooking = true;
    private boolean isHaveInfo = false;
    private boolean isShowStartUP = true;

    private HashMap<String,ArrayList<TeamItem>> teamItemListByDept = new HashMap<>();
    private HashMap<String, TeamItem> teamItemByDoctorName = new HashMap<>();
    private ArrayList<String> deptList = new ArrayList<>();


    /**
     * Type 0 uses the startup message and type 1 the booking message. Other types, or a second
     * call with the same type, end with a null message. When the callback is non-null it runs
     * exactly once, either after the dialog button is pressed or at once when no dialog is shown.
     */
    public void showPopupMessage(Context context, int type, final AfterShowMemoCallback callback){
        String message = null;
        switch (type) {
            case 0: //#define MemoType_StartUp 0
                message = memoItem.getStartupMessage();
                if(isShowStartUP){
                    isShowStartUP = false;
                }else{
                    message = null;
                }
                break;
            case 1: //#define MemoType_BookingPage 1
                message = memoItem.getBookingMessage();
                if(isShowBooking){
                    isShowBooking = false;
                }else{
                    message = null;
                }
                break;
        }
        if(message != null){
            // Only messages longer than four characters open a dialog. A five-character message is
            // shown, while a four-character one goes straight to the callback.
            if (message.length() > 4 ) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("特別通知");
                builder.setMessage(message);
                builder.setNeutralButton("確定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(callback != null){
                            callback.afterShowMemo();
                        }
                    } //ok
                });
                builder.show();
            }else{
                if(callback != null){
                    callback.afterShowMemo();
                }
            }
        }else{
            if(callback != null){
                callback.afterShowMemo();
            }
        }
    }

    /**
     * The local read runs on the calling thread, so data is ready at once. isHaveInfo is set even
     * if that read hits an IOException, because readMemoAndTeam catches it itself.
     */
    public void startToGetData(Context context){
        setContext(context);
        //read local memo & team first
        //set memo, department & doctor info
        readMemoAndTeam();
        isHaveInfo = true;

        Runnable task = new Runnable(){
            @Override
            public void run() {
                getMemoList();
            }
        };
        singleThreadExecutor.execute(task);
    }

    /**
     * Overwrites memo.txt, re-parses it and notifies the callback on the executor thread. If the
     * write fails, the callback is not called.
     */
    private void saveIt(String string){
        try {
            final String path = this.context.getFilesDir() + "/doctor/memo.txt";
            final File file = new File(path);
            try (FileWriter writer = new FileWriter(file)) {
                writer.append(string);
                writer.flush();
            }
            nslog("get new team and memo");
            readMemoAndTeam();
            if(this.callback != null){
                callback.getMemoDidFinish();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The response body is decompressed before saving. A non-OK response leaves the local file
     * unchanged, and exceptions are only logged.
     */
    private void getMemoList(){
        final String urlString = "https://files.example/team/AFSS/memo.txt";
        TaskParams tp = new TaskParams();
        tp.setUrlString(urlString);
        tp.setTag(101);
        try {
            TaskReturn tr = NetworkHelper.get(tp);
            if(tr.getResponseCode() == HttpURLConnection.HTTP_OK){
                String string = tr.getResponseMessage();
                string = CommonFunction.decompress(string);
                saveIt(string);//to file
                readMemoAndTeam();//for use
            }
        }catch (Exception e){
            nslog(e.getLocalizedMessage());
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Lines are joined with no separator, which suits the single JSON document the file holds.
     * Each read replaces memoItem and the team lookups and may queue a health-list download.
     */
    public void readMemoAndTeam(){
        nslog("reload memo and team");
        checkDoctorFile();
        final String path = this.context.getFilesDir() + "/doctor/memo.txt";
        final File file = new File(path);
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            String line;
            StringBuilder text = new StringBuilder();
            while ((line = br.readLine()) != null) {
                text.append(line);
            }
            String reslutString = text.toString();
            Gson gson = new Gson();
            this.memoItem = gson.fromJson(reslutString, AppMemoItem.class);
            parseTeamData(this.memoItem);
            checkHealthList(this.memoItem.getHealthlist());
        }catch (IOException e){
            e.printStackTrace();
        }
    }

    private void parseTeamData(AppMemoItem memoItem){
        // The department list and the two maps are built anew and then replace the old ones, so
        // a reader on another thread never sees them half filled. Departments appear in
        // first-seen order.
        ArrayList<String> deptListTMP = new ArrayList<>();

        HashMap<String, TeamItem> teamItemByDoctorNameTMP = new HashMap<>();
        HashMap<String,ArrayList<TeamItem>> teamItemListByDepartment = new HashMap<>();
        for (TeamItem item: memoItem.getTeamlist()){
            // If two team entries share a name, the later one replaces the earlier one in this
            // map.
            teamItemByDoctorNameTMP.put(item.getName(),item);

            String departID = item.getDeptName();
            // A null list means the department is new, which is why it is added to deptListTMP
            // only here.
            ArrayList<TeamItem> list = teamItemListByDepartment.get(departID);
            if(list == null){
                deptListTMP.add(departID);
                list = new ArrayList<TeamItem>();
            }
            list.add(item);
            teamItemListByDepartment.put(departID, list);
        }
        this.teamItemByDoctorName = teamItemByDoctorNameTMP;
        this.teamItemListByDept = teamItemListByDepartment;
        this.deptList = deptListTMP;
    }

    private void checkDoctorFile(){
        //偷看檔案在不在，不在就解壓縮
        final String path = this.context.getFilesDir()  + "/doctor";
        final File file = new File(path);
        // Only a missing folder triggers extraction, so an existing but incomplete folder is not
        // refilled.
        if (!file.exists()){
            try {
                UnzipAssets.unZip(this.context, "doctor.zip",this.context.getFilesDir().toString(), true);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void nslog(String string){
        if(string != null) Log.d(this.getClass().getSimpleName(), string);
    }
    //setter, getter
    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public AppMemoItem getMemoItem() {
        return memoItem;
    }

    public HashMap<String, TeamItem> getTeamItemByDoctorName() {
        return teamItemByDoctorName;
    }


    public HashMap<String, ArrayList<TeamItem>> getTeamItemListByDept() {
        return teamItemListByDept;
    }

    public boolean isHaveInfo() {
        return isHaveInfo;
    }

    public ArrayList<String> getDeptList() {
        return deptList;
    }

    /**
     * Resolves the name under files/doctor with canonical paths and returns null unless the result
     * lies strictly inside that folder. For example, "../x" resolves to files/x and fails the
     * prefix test. The trailing separator in the test also rejects the folder itself and siblings
     * such as files/doctorX.
     */
    private File healthListFile(final String healthlist){
        try {
            final File base = new File(this.context.getFilesDir() + "/doctor").getCanonicalFile();
            final File file = new File(this.context.getFilesDir() + "/doctor/" + healthlist).getCanonicalFile();
            if (!file.getPath().startsWith(base.getPath() + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A download is queued only when the file is missing, so an existing file is never refreshed
     * here.
     */
    public void checkHealthList(final String healthlist){
        final File file = healthListFile(healthlist);
        if(file != null && !file.exists()){
            Runnable task = new Runnable(){
            @Override
            public void run() {
                getHealthListFile(healthlist);
            }
            };
            singleThreadExecutor.execute(task);
        }
    }
    private void getHealthListFile(final String healthlist){
        String urlString = "https://files.example/team/AFSS/" + healthlist;
        TaskParams tp = new TaskParams();
        tp.setUrlString(urlString);
        tp.setTag(101);
        try {
            // The path is checked again on the executor thread before any network call.
            final File file = healthListFile(healthlist);
            if(file == null){
                return;
            }
            TaskReturn tr = NetworkHelper.get(tp);
            // A non-OK response writes nothing, so a later checkHealthList still finds the file
            // missing and queues another try.
            if(tr.getResponseCode() == HttpURLConnection.HTTP_OK){
                String string = tr.getResponseMessage();
                try (FileWriter writer = new FileWriter(file)) {
                    writer.append(string);
                    writer.flush();
                }
                nslog("get new thealthList");
            }
        }catch (Exception e){
            nslog(e.getLocalizedMessage());
        }
    }
}

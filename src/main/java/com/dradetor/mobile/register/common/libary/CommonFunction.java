/*
 * Shared helper that each page creates to reach the background HospitalServices and to show
 * dialogs, load images, place calls and keep user info. The longer constructors record the page ID
 * and the two broadcast action names from CommandPool, make sure the service is running, send it a
 * keep-alive, register a receiver on the page's action and take a snapshot of wifi and mobile
 * info. Requests leave through sendMessageToService as broadcasts on the service action, and
 * replies come back through GetMessageFromService, which picks a callback on the page from the
 * reply's flag and the page ID. The receiver stays registered until stopIntent is called, so a
 * page that uses a longer constructor must call it once when it is done. Static helpers cover
 * Base64-gzip text, HTML numeric entities, bitmap scaling and a plain dialog.
 */
package com.dradetor.mobile.register.common.libary;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dradetor.mobile.register.common.libary.AFSSServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.data.UserInfo;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

public class CommonFunction {
    /**
     * Log tag that nslog writes under; fixed for the life of the object.
     */
    private final String tagName;
    private final Context context;
    /**
     * Page ID from CommandPool. The receiver compares it with a list of IDs for each reply type,
     * so a reply reaches only the pages listed for it.
     */
    private int parentID;
    private boolean goToNextPage;
    private int screenType;
    private String callService;
    private String callActivity;
    /**
     * Target of every forwarded reply and of the tag-999 dialog button. Only the five-argument
     * constructor sets it, by casting the context, so with the other constructors it stays null
     * unless assigned from the same package.
     */
    CommonFunctionCallBack parentFunction;
    /**
     * Week parity read once at construction. The one-argument getDocNameByWeekIndex uses it, so a
     * long-lived object keeps the parity from when it was built. The two-argument constructor
     * leaves it false.
     */
    private boolean isSingleWeek;
    private NetworkInfo wifiInfo;
    private NetworkInfo mobileInfo;
    private GetMessageFromService getMessageFromService;
    private int projectType;
    /**
     * Gate for checkService. Only the longer constructors set it, so with the two-argument
     * constructor checkService does nothing and returns false.
     */
    boolean doSomething;

    /**
     * Light constructor for logging, dialogs, images and calls only: no service check, no receiver
     * and no network snapshot. Do not call stopIntent on an object built this way, since it never
     * registered a receiver.
     */
    public CommonFunction(String tagName, Context context) {
        this.context = context;
        this.tagName = tagName;
    }

    public CommonFunction(String tagName, Context context, boolean nextPage, int parentID,int projectType, boolean serviceMsgNeedConvert)
    {
        this.context = context;
        this.tagName = tagName;
        this.setGoToNextPage(nextPage);
        this.setParentID(parentID);
        this.projectType = projectType;
        // Action names are copied from CommandPool when the object is built. Changing them later
        // with the setters changes where messages go but not what the already registered receiver
        // listens for.
        this.setCallService(CommandPool.callService);
        this.setCallActivity(CommandPool.callActivity);
        // Must be set before checkService runs, or the service check and keep-alive would be
        // skipped.
        doSomething = true;
        // parentFunction is still null in this constructor, so a service that had to be started
        // causes no restart callback here.
        checkService();
        nslog(this.getCallActivity());
        isSingleWeek = AboutTimeClass.isSingleWeek();
        // The filter matches the page's action, so only broadcasts sent on that action reach this
        // receiver.
        IntentFilter intentFilter = new IntentFilter(this.getCallActivity());
        this.getMessageFromService = new GetMessageFromService();
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver. The
        // registration lasts until stopIntent unregisters it.
        ContextCompat.registerReceiver(context, getMessageFromService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A snapshot only; isNetworkON fetches fresh info on each call.
        this.setWifiInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        this.setMobileInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    public CommonFunction(String tagName, Context context, boolean nextPage,  int parentID,int projectType) {
        this.context = context;
        this.tagName = tagName;
        this.setGoToNextPage(nextPage);
        this.setParentID(parentID);
        this.projectType = projectType;
        // The context must implement CommonFunctionCallBack, or this cast throws
        // ClassCastException before anything else is set up.
        this.parentFunction = (CommonFunctionCallBack) context;
        isSingleWeek = AboutTimeClass.isSingleWeek();
        this.setCallService(CommandPool.callService);
        this.setCallActivity(CommandPool.callActivity);
        doSomething = true;
        // Unlike the six-argument constructor, parentFunction is already set here. If the service
        // was not running, the page gets callBackFunctionRestart during its own construction.
        checkService();
        nslog(this.getCallActivity());
        IntentFilter intentFilter = new IntentFilter(this.getCallActivity());
        this.getMessageFromService = new GetMessageFromService();
        ContextCompat.registerReceiver(context, getMessageFromService, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.setWifiInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        this.setMobileInfo(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));
    }

    /**
     * Reverses Base64-then-gzip text. Lines are read as UTF-8 and each one gets a "\n" appended,
     * so the gzip of "a\nb" comes back as "a\nb\n" and "\r\n" endings become "\n". Bad Base64
     * makes Base64.decode throw IllegalArgumentException, and data that is not gzip makes the
     * GZIPInputStream constructor throw an IOException.
     */
    public static String decompress(String zipText) throws IOException {

        byte[] compressed = Base64.decode(zipText, Base64.DEFAULT);

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressed);
        GZIPInputStream gzipInputStream = new GZIPInputStream(byteArrayInputStream);
        BufferedReader bf = new BufferedReader(new InputStreamReader(gzipInputStream, StandardCharsets.UTF_8));
        String outStr = "";
        String line;
        StringBuilder stringBuilder = new StringBuilder();
        while ((line = bf.readLine())!=null) {
            stringBuilder.append(line);
            stringBuilder.append("\n");
        }
        bf.close();
        gzipInputStream.close();
        byteArrayInputStream.close();
        outStr = stringBuilder.toString();
        return outStr;
    }
    public void nslog(String desc) {
        // A null message is dropped rather than passed to Log.d.
        if (desc !=null)
            Log.d(tagName,desc);
    }

    /**
     * Picks a fixed title and message for each CommandPool code. Codes that share a case get the
     * same text, and a code with no case shows a dialog with only the button. Tag 999 makes the
     * button call parentFunction.callBackFunctionReturn, so that tag needs the five-argument
     * constructor.
     */
    public void ShowAlertDialog(int errorMSG, int tag) {

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this.context);

        switch (errorMSG) {
            case CommandPool.ShowAlertDialog_NetworkError:
            case CommandPool.GetQA_AddNew_Fail_NetworkError:
                errorDialog.setTitle("網路問題");
                errorDialog.setMessage("請檢查網路連線是否可以使用並離開程式重新再試!!");
                break;
            case CommandPool.ShowAlertDialog_ServerError:
                errorDialog.setTitle("網路延誤");
                errorDialog.setMessage("目前尚未取得門診相關資訊，請稍候再試!!");
                break;
            case CommandPool.showAlertDialog_notGetClinicHourTable:
                errorDialog.setTitle("網路問題");
                errorDialog.setMessage("尚未取得門診資訊，請檢查網路連線是否可以使用並稍候再試!!");
                break;
            case CommandPool.showAlertDialog_notGetRegisterListTable:
                errorDialog.setTitle("網路延誤");
                errorDialog.setMessage("尚未取得就診資訊，請檢查網路連線是否可以使用並稍候再試!!");
                break;
            case CommandPool.ShowAlertDialog_UnknowError:
            case CommandPool.GetQA_AddNew_Fail_Unknow:
                errorDialog.setTitle("錯誤");
                errorDialog.setMessage("發生異常，請稍候再試!!");
                break;
            case CommandPool.showNoNextPage:
                errorDialog.setTitle("讀取完成");
                errorDialog.setMessage("沒有下一頁了!!");
                break;
        }
        errorDialog.setNeutralButton("確定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only tag 999 triggers the callback; any other tag just closes the dialog.
                if (tag == 999) {
                    parentFunction.callBackFunctionReturn();
                }
            }
        });

        errorDialog.show();
    }

    /**
     * Same button handling as the code-based overload, with caller-supplied title and message.
     */
    public void ShowAlertDialog(String errorTitle,String errorMSG,int tag) {

        AlertDialog.Builder errorDialog = new AlertDialog.Builder(this.context);

        errorDialog.setTitle(errorTitle);
        errorDialog.setMessage(errorMSG);
        errorDialog.setNeutralButton("確定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (tag == 999) {
                    parentFunction.callBackFunctionReturn();
                }
            }
        });

        errorDialog.show();
    }

    public void setParentID(int parentID) {
        this.parentID = parentID;
    }

    public int getParentID() {
        return this.parentID;
    }

    public void setProjectType(int projectType) { this.projectType = projectType; }

    public int getProjectType() {
        return this.projectType;
    }
    public boolean isGoToNextPage() {
        return this.goToNextPage;
    }

    public void setGoToNextPage(boolean value) {
        this.goToNextPage = value;
    }

    public void setCallService(String callService) {
        this.callService = callService;
    }

    public String getCallService() {
        return this.callService;
    }

    public void setCallActivity(String callActivity) {
        this.callActivity = callActivity;
    }

    public String getCallActivity() {
        return this.callActivity;
    }

    public void setWifiInfo(NetworkInfo val) {
        this.wifiInfo = val;
    }

    public NetworkInfo getWifiInfo() {
        return this.wifiInfo;
    }

    public void setMobileInfo(NetworkInfo val) {
        this.mobileInfo = val;
    }

    public NetworkInfo getMobileInfo() {
        return this.mobileInfo;
    }

    // Replaces "&#NNNN;" HTML entities with the characters they stand for.
    public static String htmlUnicodeToJavaUnicode(String unicode_html) {
        // Each call decodes the first "&#NNNN;" entity and recurses on the rest, so every entity
        // in the string is converted. Example: "&#20013;" gives the code point 20013, "中"; a code
        // above 0xFFFF gives its two UTF-16 chars.
        StringBuffer sb = new StringBuffer();
        // With no "&#" present, startIndex is -1, and the check below sends the whole string
        // through unchanged.
        int startIndex = unicode_html.indexOf("&#");
        // The ";" is searched for only after the "&#", so a ";" earlier in the text is not taken
        // as the end.
        int endingIndex = unicode_html.indexOf(";",startIndex+2);
        if (startIndex >= 0 && endingIndex >= 0) {
            String before = unicode_html.substring(0,startIndex);
            String after = unicode_html.substring(endingIndex+1);
            String myS = unicode_html.substring(startIndex+2,endingIndex);
            // The code is read as decimal, so "&#65;" becomes "A".
            int myInt = Integer.parseInt(myS);
            try {
                sb.append(before)
                        .appendCodePoint(myInt)
                        .append(htmlUnicodeToJavaUnicode(after));
            } catch (Exception exp) {
            }
        } else {
            sb.append(unicode_html);
        }
        return sb.toString();
    }

    /**
     * Calls System.gc and then checks the gate. It starts HospitalServices if no instance is
     * found, tells the page to restart when a callback is set, and always sends keepAlive
     * afterwards, even right after a start. It returns whether the check ran, not whether the
     * service was already up.
     */
    public boolean checkService() {
        System.gc();
        if (this.doSomething) {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (!this.isMyServiceRunning(manager)) {
                Intent startServiceIntent = new Intent(context, HospitalServices.class);
                context.startService(startServiceIntent);
                if (parentFunction != null) {
                    parentFunction.callBackFunctionRestart();
                }
            }
            // Sent on every check, so each construction with a longer constructor also pings the
            // service.
            sendMessageToService(CommandPool.keepAlive);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Compares the fully qualified class name of every running service that ActivityManager
     * reports with HospitalServices. The loop does not stop at the first match, but the result is
     * the same.
     */
    public boolean isMyServiceRunning(ActivityManager manager) {
        Boolean match = false;
        for(ActivityManager.RunningServiceInfo service: manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HospitalServices.class.getName().equals(service.service.getClassName())) {
                match = true;
            }
        }
        return match;
    }

    /**
     * Refreshes the cached wifi and mobile info on every call. isAvailable() reports that
     * connectivity is possible, not that a connection is up. A type the device lacks (no mobile
     * radio) has no info and counts as not available.
     */
    public Boolean isNetworkON() {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.setWifiInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        this.setMobileInfo(connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE));

        return (
                (this.getWifiInfo() != null && this.getWifiInfo().isAvailable()) ||
                        (this.getMobileInfo() != null && this.getMobileInfo().isAvailable())
        );
    }

    /**
     * Unregisters the receiver from the longer constructors. Android throws
     * IllegalArgumentException for a receiver that is not registered, so call this exactly once
     * per such object.
     */
    public void stopIntent() {
        context.unregisterReceiver(getMessageFromService);
    }
    /**
     * The flag goes in as an int extra under CommandPool.intenType on the service action, the same
     * key the receiver here reads replies by.
     */
    public void sendMessageToService(int flag) {
        nslog(String.valueOf(flag));
        Intent i = new Intent(this.getCallService());
        i.putExtra(CommandPool.intenType, flag);
        context.sendBroadcast(i);
    }

    /**
     * Copies the caller's bundle as is and adds no flag, so any key the service dispatches on must
     * already be in it.
     */
    public void sendMessageToService(Bundle parameters) {
        Intent i = new Intent(this.getCallService());
        i.putExtras(parameters);
        context.sendBroadcast(i);
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

    public int getScreenType() {
        return this.screenType;
    }

    // Forwards service messages to the parent page, filtered by the page ID where needed.
    public class GetMessageFromService extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is read with getInt, which returns 0 when the key is absent, so such a
            // broadcast is routed as flag 0.
            Bundle extras= intent.getExtras();
            int flag = extras.getInt(CommandPool.intenType);
            nslog("Active get " + flag);
            // With no callback set, every reply is dropped without logging.
            if (parentFunction!=null) {
                // Routing rules: the first group and getRegisterListData go to any page. The list
                // and detail replies go only to the page IDs named in their case. The next-page
                // cases hand over a single string, and the no-new-page cases and unknown flags
                // hand over just the int flag.
                switch (flag) {
                    case CommandPool.isGetStartOnlineBookingStep1_GetVideoCode:
                    case CommandPool.GetPageIndex:
                    case CommandPool.isGetStartOnlineBookingReader_Error:
                    case CommandPool.isGetStartOnlineBookingReader_Finish:
                    case CommandPool.isGetStartOnLineBookingReader_NoRecorder:
                    case CommandPool.isGetStartOnlineBookingCancal_Error:
                    case CommandPool.isGetStartOnlineBookingCancal_Finish:
                    case CommandPool.isGetStartOnlineBookingCancal_InternalError:
                    case CommandPool.isGetStartOnlineBookingReader_GetVideoCode_finish:
                    case CommandPool.GetQA_Finish:
                    case CommandPool.GetQA_AddNew_Finish:
                    case CommandPool.GetQA_AddNew_Get_VideoCod:
                    case CommandPool.GetQADetail_Finish:
                    case CommandPool.GetQA_Reply_Finish:
                    case CommandPool.GetQA_AddNew_Fail:
                    case CommandPool.GetQA_Reply_Fail:
                        if (parentFunction != null)
                            parentFunction.callBackFunction(extras);
                        break;
                    case CommandPool.SericeStopAndRestart:
                        if (parentFunction != null)
                            parentFunction.callBackFunctionRestart();
                        break;
                    // Example: getClinicHourListData reaches the clinic hour list page and the
                    // main page only; a reply arriving while another page is registered is
                    // ignored.
                    case CommandPool.getClinicHourListData:
                        if ((parentID == CommandPool.HospitalRegisterBookingClinicHourListActivityID) || (parentID == CommandPool.HospitalRegisterMainActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.getRegisterListData:
                        parentFunction.callBackFunction(extras);
                        break;
                    case CommandPool.getRemindListData:
                        if (parentID == CommandPool.HospitalRegisterRemindSetupActivityID) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.getRegisterClinicList:
                        if ((parentID == CommandPool.HospitalRegisterBookingClinicRegisterActivityID) ||
                                (parentID == CommandPool.HospitalRegisterBookingClinicHourListActivityID) ||
                                (parentID == CommandPool.HospitalRegisterRemindSetupActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.isGetNewsList_Finish:
                        if ((parentID == CommandPool.HospitalRegisterNewsServiceActivityID) || (parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.GetNewsDetailBack:
                        if ((parentID == CommandPool.HospitalRegisterNewsServiceActivityID) || (parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.GetNewsNextPage:
                        if ((parentID == CommandPool.HospitalRegisterNewsServiceActivityID) || (parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID)) {
                            // Only the string stored under newStringForDetail is passed on, not
                            // the rest of the bundle.
                            parentFunction.callBackFunctionNewsList(extras.getString(CommandPool.newStringForDetail));
                        }
                        break;
                    case CommandPool.GetNewsNextPage_NoNewPage:
                        if ((parentID == CommandPool.HospitalRegisterNewsServiceActivityID) || (parentID == CommandPool.HospitalRegisterNewsServiceDetailActivityID)) {
                            // The page is given the flag itself rather than the bundle.
                            parentFunction.callBackFunction(CommandPool.GetNewsNextPage_NoNewPage);
                        }
                        break;
                    case CommandPool.isGetClassroomList_Finish:
                        if (parentID == CommandPool.HospitalRegisterClassRoomServiceActivityID) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.isGetBabyPictureList_Finish:
                    case CommandPool.GetBabypageNextPage_finiish:
                        if (parentID == CommandPool.HospitalRegisterBabyPictureServiceActivityID) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.isGetStartOnlineBookingStep1_Error:
                    case CommandPool.isGetStartOnlineBookingStep1_Error_WrongDate:
                    case CommandPool.isGetStartOnlineBookingStep2_Error:
                    case CommandPool.isGetStartOnlineBookingStep2_Finish:
                    case CommandPool.isGetStartOnlineBookingStep2_Error_Timeout:
                    case CommandPool.isGetStartOnlineBookingStep2_GetNewUser:
                        if ((parentID == CommandPool.HospitalRegisterBookingClinicRegisterActivityID) ||
                                (parentID == CommandPool.HospitalRegisterBookingClinicRegisterDataInputActivityID) ||
                                (parentID == CommandPool.HospitalRegisterBookingClinicHourListActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.isGetStartOnlineBookingStep1_Finish:
                        if ((parentID == CommandPool.HospitalRegisterBookingClinicRegisterActivityID) || (parentID == CommandPool.HospitalRegisterBookingClinicHourListActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.isGetInfoList_Finish:
                        if ((parentID == CommandPool.HospitalRegisterInfoServiceActivityID) || (parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.GetInfoDetailBack:
                        if ((parentID == CommandPool.HospitalRegisterInfoServiceActivityID) || (parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID)) {
                            parentFunction.callBackFunction(extras);
                        }
                        break;
                    case CommandPool.GetInfoNextPage:
                        if ((parentID == CommandPool.HospitalRegisterInfoServiceActivityID) || (parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID)) {
                            // Info paging reuses callBackFunctionNewsList but reads the string
                            // from the infotringForDetail key.
                            parentFunction.callBackFunctionNewsList(extras.getString(CommandPool.infotringForDetail));
                        }
                        break;
                    case CommandPool.GetInfoNextPage_NoNewPage:
                        if ((parentID == CommandPool.HospitalRegisterInfoServiceActivityID) || (parentID == CommandPool.HospitalRegisterInfoServiceDetailActivityID)) {
                            parentFunction.callBackFunction(CommandPool.GetInfoNextPage_NoNewPage);
                        }
                        break;
                    case CommandPool.GetTeamListBack:
                        if (parentFunction != null)
                            parentFunction.callBackFunction(extras);
                        break;
                    // Flags without a case go to the page as an int, with no page ID filter, and
                    // are also logged.
                    default:
                        if (parentFunction!=null)
                            parentFunction.callBackFunction(flag);
                        nslog("Get from server " + flag);
                }
            }
        }
    }

    /**
     * Fetches with a 1000 ms connect timeout and no read timeout set. Only an HTTP 200 is decoded;
     * the bitmap is scaled to target_width, keeping its aspect ratio, and shown. Other responses,
     * undecodable bytes and IO errors leave the ImageView as it was.
     */
    public void LoadImageFromWeb(String url,ImageView target_image,int target_width)
    {
        InputStream connection;
        try {
            // Percent-encode only the path segments that contain non-ASCII characters
            String[] splitUrl = url.split("/");
            StringBuilder sb = new StringBuilder();
            for (int i=0;i<splitUrl.length;i++) {

                // getBytes uses the platform charset, UTF-8 on Android, so byte and char counts
                // match only for pure ASCII segments. "a中" has 2 chars but 4 bytes and gets
                // encoded; "http:" and the empty segment from "//" pass through. URLEncoder also
                // turns spaces into "+".
                if (splitUrl[i].getBytes().length == splitUrl[i].length())
                    sb.append(splitUrl[i]);
                else
                    sb.append(URLEncoder.encode(splitUrl[i], "UTF-8"));
                // A "/" goes between segments but not after the last, which rebuilds the scheme's
                // "//" from its empty segment.
                if (i < splitUrl.length-1)
                    sb.append("/");
            }
            String tmp = sb.toString();
            URL url_value = new URL(tmp);
            URLConnection open_connection = url_value.openConnection();
            // Limits only the time to connect; the response read has no limit set here.
            open_connection.setConnectTimeout(1000);
            HttpURLConnection http_url = (HttpURLConnection) open_connection;
            http_url.setRequestMethod("GET");
            http_url.connect();
            if (http_url.getResponseCode() == HttpURLConnection.HTTP_OK) {
                nslog(sb.toString());
                connection = http_url.getInputStream();
                byte[] bytes = getBytes(connection);
                Bitmap my_bit_map = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                // The stream is closed only after the bytes are fully read; an IOException before
                // this point goes to the catch below.
                connection.close();
                if (my_bit_map!=null) {
                    Bitmap newBitMap = getResizedBitmap(my_bit_map,target_width);
                    target_image.setImageBitmap(newBitMap);
                } else
                    nslog("Decode error");

            }

        } catch (MalformedURLException e1) {
            System.out.println(e1);
            e1.printStackTrace();
        } catch (IOException e) {
            System.out.println(e);
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream into memory in chunks of up to 1024 bytes until read returns -1. It does
     * not close the stream; the caller owns it.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }


    /**
     * One factor, newWidth / width, is applied to both axes, so the aspect ratio is kept. Example:
     * 800x600 with newWidth 400 gives scale 0.5 and a 400x300 result. Filtering is off, so pixels
     * are sampled without smoothing.
     */
    public Bitmap getResizedBitmap(Bitmap bm, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scale = ((float) newWidth / width);

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scale, scale);

        // "RECREATE" THE NEW BITMAP
        System.gc();
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * Returns early without touching the image when the URL is malformed. The response code is not
     * checked, so when the body is not an image, decodeStream yields null and the ImageView is
     * cleared.
     */
    public void downloadFile(String fileURL, ImageView target_image) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(fileURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            target_image.setImageBitmap(BitmapFactory.decodeStream(is));
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same loading as the two-argument overload, but it also returns the last set-cookie header
     * value. The result is "" when the URL is malformed, no such header exists or an IOException
     * is thrown before a match.
     */
    public String downloadFile(String fileURL, ImageView target_image,
                               String session_id) {
        String tmpString = "";
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(fileURL);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return tmpString;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // Keep the last set-cookie header value, whatever its capitalisation
            for (int i = 0; i<conn.getHeaderFields().size();i++) {
                // On HttpURLConnection, index 0 holds the status line, whose key is null, so the
                // null check skips it.
                String tmpKey = conn.getHeaderFieldKey(i);
                String tmpCon = conn.getHeaderField(i);
                if ( (tmpKey!=null) && (tmpKey.equalsIgnoreCase("set-cookie")) )
                    tmpString = tmpCon;
            }
            target_image.setImageBitmap(BitmapFactory.decodeStream(is));
            conn.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tmpString;
    }

    /**
     * Names in the form "X#Y" give X in single weeks and Y otherwise, using the parity captured at
     * construction; a name without "#" comes back unchanged. Example: "A#B" gives "A" when
     * isSingleWeek is true.
     */
    public String getDocNameByWeekIndex(String docName) {
        if (docName.indexOf("#")>-1) {
            String[] tmpSplit = docName.split("#");
            if (this.isSingleWeek)
                docName = tmpSplit[0];
            else
                docName = tmpSplit[1];
        }
        return docName;
    }

    /**
     * Same split as the overload above, but the caller supplies the week parity instead of the
     * stored one.
     */
    public String getDocNameByWeekIndex(String docName,Boolean isSinleWeek) {
        if (docName.indexOf("#")>-1) {
            String[] tmpSplit = docName.split("#");
            if (isSinleWeek)
                docName = tmpSplit[0];
            else
                docName = tmpSplit[1];
        }
        return docName;
    }

    /**
     * Uses a fixed unit name and number. The permission is checked only when the user confirms,
     * and the settings dialog appears in its place when it is missing.
     */
    public void callThePhone() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        String unitName = "示範醫院";

        // set dialog message
        alertDialogBuilder
                .setMessage("是否要撥打電話到"+unitName+"?")
                .setCancelable(false)
                .setPositiveButton("是的",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intent = new Intent(Intent.ACTION_CALL);
                        intent.setData(Uri.parse("tel:" + "0212345678"));

                        // A call without the permission throws, so the settings page is offered.
                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
                                == PackageManager.PERMISSION_GRANTED)
                            context.startActivity(intent);
                        else
                            showAlertDialogForSetting("權限不足", "很抱歉，您尚未賦予本App撥打電話的權限。" + "\n" +
                                    "在設定頁面開啟電話權限即可使用本功能，" + "是否前往設定頁面?");
                    }
                })
                .setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * Checks the call permission before anything is shown: without it, the user goes straight to
     * the settings prompt, and with it, a confirm dialog calls telphone. setCancelable(false)
     * means only the two buttons close it.
     */
    public void callThePhone(final String telphone, final String unitName) {
        if (ActivityCompat.checkSelfPermission(context,
                android.Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

            // set dialog message
            alertDialogBuilder
                    .setMessage("是否要撥打電話到" + unitName + "?")
                    .setCancelable(false)
                    .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent intent = new Intent(Intent.ACTION_CALL);
                            intent.setData(Uri.parse("tel:" + telphone));
                            ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();
            // show it
            alertDialog.show();
        } else {
            this.showAlertDialogForSetting("權限不足",
                    "很抱歉，您尚未賦予本App撥打電話的權限。" + "\n" +
                            "在設定頁面開啟電話權限即可使用本功能，" + "是否前往設定頁面?");
        }
    }
    /**
     * The positive button opens this app's details page in system settings, where permissions can
     * be granted. The dialog cannot be dismissed by back or an outside tap, so the user must
     * choose a button.
     */
    public void showAlertDialogForSetting(String title,String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);

        // set title
        alertDialogBuilder.setTitle(title);
        // set dialog message
        alertDialogBuilder
                .setMessage(msg)
                .setPositiveButton("我要前往",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package",
                                context.getPackageName(), null);
                        intent.setData(uri);
                        context.startActivity(intent);
                    }
                })
                .setNegativeButton("下次在說",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    }
                });
        alertDialogBuilder.setCancelable(false);
        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }

    /**
     * True only for what Integer.parseInt takes: an optional sign and digits within the int range.
     * "12a", "79.5" and "7,9" give false. An empty string still counts as numeric.
     */
    public boolean isNumeric(String value) {
        try {
            // Integer.parseInt is used only for its exception; the parsed value is not kept.
            if (value.length() > 0) Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A single space is the default for a missing "user" key. Then an empty UserInfo is returned;
     * otherwise the stored string is parsed by UserInfo(String). A stored value that is exactly
     * one space is read as missing.
     */
    public UserInfo reloadUserInfo() {
        // Restore preferences
        SharedPreferences settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        String myUserInfo = settings.getString("user", " ");
        if (!myUserInfo.equals(" "))
            return new UserInfo(myUserInfo);
        else
            return new UserInfo();
    }

    /**
     * Stores the toWriteString form that reloadUserInfo parses back. apply updates the in-memory
     * preferences at once and writes to disk in the background.
     */
    public void writeUserInfo(UserInfo info) {
        SharedPreferences settings = context.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user",info.toWriteString());
        // Commit the edits!
        editor.apply();
    }

    /**
     * Scales each axis on its own, so the aspect ratio can change. Example: 800x600 to 400x400
     * gives factors 0.5 and about 0.667.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth / width);
        float scaleHeight = ((float) newHeight / height);
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
        return resizedBitmap;
    }

    /**
     * A null listener means the button only closes the dialog; this static version needs no
     * instance or callback.
     */
    public static void showAlertDialog(Context context, String title,String errorMSG) {
        AlertDialog.Builder errorDialog = new AlertDialog.Builder(context);

        errorDialog.setTitle(title);
        errorDialog.setMessage(errorMSG);
        errorDialog.setNeutralButton("確定",null);
        errorDialog.show();
    }

    public String getTelePhoneNO() {
        // A fixed display string, not read from preferences or the service.
        return "(02)123-45678";
    }
    public void startLog(String projectSite) {
    }

    public void stopLog() {
    }
}

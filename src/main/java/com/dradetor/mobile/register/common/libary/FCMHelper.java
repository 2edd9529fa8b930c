/*
 * Receives Firebase Cloud Messaging events and turns them into device notifications, while keeping
 * the device token registered with a push server. A token reaches register either from logToken,
 * which the Context constructor starts to fetch the current token asynchronously, or from
 * onNewToken when Firebase issues a new one. register then posts the token on a background task.
 * Incoming data messages that carry a title are also saved to preferences with a timestamp before
 * the notification is shown. deviceToken is the only shared state and stays null until one of
 * those callbacks sets it.
 */
package com.dradetor.mobile.register.common.libary;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.dradetor.Hospital.Register.ArmedForceSSSD.MainActivity;
import com.dradetor.Hospital.Register.ArmedForceSSSD.R;
import com.dradetor.mobile.register.common.libary.data.TaskParams;
import com.dradetor.mobile.register.common.libary.data.TaskReturn;
import com.dradetor.mobile.register.common.libary.subfunction.SharedPerferenceHelper;
import com.dradetor.mobile.utils.task.AsyncTask;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class FCMHelper extends FirebaseMessagingService {

    private static final String TAG = "FCMHelper";
    /**
     * Set only by the token callbacks, so getDeviceToken returns null until the asynchronous
     * lookup or onNewToken has delivered a value.
     */
    private String deviceToken;

    /**
     * Starts the token lookup right away; the constructor returns before the token arrives.
     */
    public FCMHelper(Context context) {
        logToken(context);
    }
    /**
     * No-argument form, as the system needs to create the service instance; it fetches no token
     * itself.
     */
    public FCMHelper() {
    }

    private void logToken(Context context) {
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String s) {
                deviceToken = s;
                if(deviceToken != null) {
                    if(context != null) {
                        // The token is written to the "RemindPlst" preferences under key "token"
                        // only when a Context was supplied; registration with the server happens
                        // either way.
                        SharedPreferences shared = context.getSharedPreferences("RemindPlst", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = shared.edit();
                        editor.putString("token", deviceToken).apply();
                    }
                    register(deviceToken);
                    Log.d("token",deviceToken);
                }
            }
        });
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.d(TAG, "Refreshed token: " + token);
        this.deviceToken = token;
        register(deviceToken);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            SharedPerferenceHelper sharedPerferenceHelper = new SharedPerferenceHelper(this, "UserInfo.ini");
            String dateString = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.TAIWAN).format(new Date());// 取得時間並定義時間格式
            String message =remoteMessage.getData().get("message");
            String title = remoteMessage.getData().get("title");
            // With a title, the "notification" entry joins time, message and title with '#':
            // message "A" and title "B" give "<time>#A#B", and the notification shows the title.
            // Without a title nothing is saved and the message text is shown.
            if(title != null) {
                sharedPerferenceHelper.saveItTo("notification", dateString + "#" + message + "#" + title);
                sendNotification(title);
            }else{
                sendNotification(message);
            }
        }
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent;
        // From Android 12 (API 31) a PendingIntent must declare mutability, so that branch passes
        // FLAG_MUTABLE; older versions use FLAG_ONE_SHOT.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_MUTABLE);
        }else{
            pendingIntent = PendingIntent.getActivity(this, 0, intent,PendingIntent.FLAG_ONE_SHOT);
        }
        String channelId = "default_notification_channel_id";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The vibration array alternates wait and vibrate durations in milliseconds. On Android 8
        // and later, the channel created below governs sound and vibration instead.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle("提醒您")
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setVibrate(new long[]{100,200,300,400,500,400,300,200,400})
                        .setSound(defaultSoundUri)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with this ID does not change its settings, so
            // the importance and vibration set here take effect only the first time.
            NotificationChannel channel = new NotificationChannel(channelId,
                    "提醒訊息",
                    NotificationManager.IMPORTANCE_DEFAULT);
                        // Configure the channel's vibration and lights
            channel.enableVibration(true);
            channel.enableLights(true);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed ID 0 means each new notification replaces the previous one still shown rather
        // than stacking beside it.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }


    /**
     * Each call posts the token with two fixed fields, "name" and "type". A token delivered again
     * is posted again, one request per call.
     */
    private void register(String token) {
        HashMap<String,String> simple = new HashMap<>();
        simple.put("token",token);
        simple.put("name","afss");
        simple.put("type","3");
        PostTokenToServer postTokenToServer = new PostTokenToServer();
        postTokenToServer.execute(simple);
    }

    /**
     * Logs under the runtime class's simple name and skips null text, so a null response message
     * produces no log line.
     */
    private void nslog(String string){
        if(string != null){
            Log.d(getClass().getSimpleName(), string);
        }
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    private class PostTokenToServer extends AsyncTask<HashMap<String,String>,Void,Void>{

        @Override
        protected Void doInBackground(HashMap<String, String>... strings) {
            TaskReturn tr;
            try {
                // Only the first map passed in is read, and the outcome is logged but never handed
                // back to the caller.
                HashMap<String, String> params = strings[0];
                TaskParams tp = new TaskParams();
                tp.setUrlString("http://push.example:11905/APNSupporter/GetToken");
                tp.setParams(params);
                tr = NetworkHelper.post(tp);
                // Only status 200 counts as success. Any other status or any exception is just
                // logged, with no retry.
                if(tr.getResponseCode()==200){
                    nslog(tr.getResponseMessage());
                }else{
                    nslog("token register false");
                }
            }catch (Exception e){
                nslog("token register false "+e.getLocalizedMessage());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void unused) {
            super.onPostExecute(unused);
        }


    }
}

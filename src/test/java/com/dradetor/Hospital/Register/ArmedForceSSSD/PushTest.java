/*
 * Tests of the FCMHelper messaging service, created through Robolectric and fed RemoteMessage
 * objects built from a Bundle. A message with a title must post a notification and store a
 * '#'-joined record in the UserInfo.ini preferences. The menu then shows that record once in a
 * dialog, and afterwards the record is the text null. A message without a title only posts a
 * notification, and a new token must reach PushStub with fixed name and type fields.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.dradetor.mobile.register.common.libary.FCMHelper;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import stubs.PushStub;

public class PushTest extends AppTestBase {

    /**
     * The service is created but not started, so its callbacks can be called directly.
     */
    private FCMHelper firebaseService() {
        return Robolectric.buildService(FCMHelper.class).create().get();
    }

    /**
     * The title key is only put when it is non-null, which is how the second case gets a message
     * with no title.
     */
    private RemoteMessage message(String message, String title) {
        Bundle data = new Bundle();
        data.putString("message", message);
        if (title != null) {
            data.putString("title", title);
        }
        return new RemoteMessage(data);
    }

    /**
     * Picks the notice out of the shown dialogs by its dissmiss view. Null means none is shown,
     * which the test uses to prove that the notice does not come back.
     */
    private Dialog notice() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.findViewById(R.id.dissmiss) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aMessageWithATitleIsNotifiedAndShownOnceOnTheMenu() throws Exception {
        // Only the date and hour prefix is compared against the stored time.
        String hour = new SimpleDateFormat("yyyy/MM/dd HH:", Locale.TAIWAN).format(new Date());
        firebaseService().onMessageReceived(message("12月20日上午骨科門診停診", "門診異動"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed greeting becomes the notification title and the message's title becomes its
        // text. Tapping the notification opens MainActivity.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("提醒您", shadowOf(posted).getContentTitle().toString());
        assertEquals("門診異動", shadowOf(posted).getContentText().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        String stored = app.getSharedPreferences("UserInfo.ini", Context.MODE_PRIVATE).getString("notification", "");
        // The record is time, message and title joined by '#', so split("#")[0] below yields the
        // time.
        assertTrue(stored, stored.startsWith(hour) && stored.endsWith("#12月20日上午骨科門診停診#門診異動"));

        openMenu();
        Dialog notice = notice();
        assertEquals("發佈日期:" + stored.split("#")[0], ((TextView) notice.findViewById(R.id.date)).getText().toString());
        assertEquals("12月20日上午骨科門診停診", ((TextView) notice.findViewById(R.id.memo)).getText().toString());
        assertEquals("門診異動", ((TextView) notice.findViewById(R.id.title)).getText().toString());
        notice.cancel();
        // Idling the main looper runs the handling of the cancel. After that the record reads
        // "null" rather than being empty.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("null", app.getSharedPreferences("UserInfo.ini", Context.MODE_PRIVATE).getString("notification", ""));
        // Shown dialogs are reset so that notice() only sees dialogs from the new menu.
        ShadowDialog.reset();
        Robolectric.buildActivity(MainMenu.class).setup();
        assertNull(notice());

        // without a title: only the notification
        firebaseService().onMessageReceived(message("明日停車場施工", null));
        assertEquals("明日停車場施工", shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString());
        assertEquals("null", app.getSharedPreferences("UserInfo.ini", Context.MODE_PRIVATE).getString("notification", ""));
    }

    @Test
    public void aNewTokenIsRegisteredWithThePushServer() throws Exception {
        firebaseService().onNewToken("device-token-42");
        waitFor(() -> !PushStub.tokens.isEmpty());
        assertEquals("device-token-42", PushStub.tokens.get(0).get("token"));
        assertEquals("afss", PushStub.tokens.get(0).get("name"));
        assertEquals("3", PushStub.tokens.get(0).get("type"));
    }
}

/*
 * Checks MainMenu and the pages it opens: the pushed-notification dialog, the startup notice and
 * permission request and how often they come, and the no-network message. It also covers the
 * telephone list and booking line with their confirmations, the floor guide, the about page, the
 * web pages and their history, WebBooking and the map. Most tests open the menu through the
 * inherited openMenu, tap a button by its tag and follow the next started activity with next(...).
 * The first test works on static state in CommonFunctionCallBackActivity.share and on the Timer
 * preferences, and clears them to start a new run.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.FloorGuide;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.Map;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.WebBooking;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.info;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import stubs.FilesStub;

public class MainMenuTest extends AppTestBase {

    private void tap(MainMenu menu, String tag) {
        menu.findViewById(R.id.base).findViewWithTag(tag).performClick();
    }

    @Test
    public void noticesAndThePermissionRequestComeAtMostOnce() throws Exception {
        // The stored notification is three fields split by #. The first goes to the date line
        // after a label, the second to the memo and the third to the title, as the checks below
        // show.
        app.getSharedPreferences("UserInfo.ini", Context.MODE_PRIVATE).edit()
                .putString("notification", "2026/12/17 15:30#明日上午內科門診停診#門診異動").commit();
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        createStartedService();
        Dialog pushed = null;
        // The pushed dialog is the one holding a dissmiss view; if several do, the last one shown
        // is taken.
        for (Dialog shownDialog : ShadowDialog.getShownDialogs()) {
            if (shownDialog.findViewById(R.id.dissmiss) != null) {
                pushed = shownDialog;
            }
        }
        assertEquals("發佈日期:2026/12/17 15:30", ((TextView) pushed.findViewById(R.id.date)).getText().toString());
        assertEquals("明日上午內科門診停診", ((TextView) pushed.findViewById(R.id.memo)).getText().toString());
        assertEquals("門診異動", ((TextView) pushed.findViewById(R.id.title)).getText().toString());
        pushed.findViewById(R.id.dissmiss).performClick();
        // Dismissing writes the string "null" back instead of removing the key.
        assertEquals("null", app.getSharedPreferences("UserInfo.ini", Context.MODE_PRIVATE).getString("notification", null));

        // the hospitals load under the cover, then the startup notice, then the permission request
        waitFor(() -> message(dialog()).equals(STARTUP_NOTICE));
        // By the time the notice is up, the hospital table holds the AFSS entry and no permission
        // has been asked for yet.
        assertEquals("示範醫院", CommonFunctionCallBackActivity.share.hospitalInfoItemByCode.get("AFSS").gethCname());
        assertNull(shadowOf(menu).getLastRequestedPermission());
        // Closing the notice sends one request for both the call and notification permissions.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(menu).getLastRequestedPermission().requestedPermissions);

        // the same run: no notice again, and no request within a day
        int shown = ShadowDialog.getShownDialogs().size();
        MainMenu second = Robolectric.buildActivity(MainMenu.class).setup().get();
        // Waits until the hospitals are loaded and the latest dialog, the cover, has closed.
        waitFor(() -> CommonFunctionCallBackActivity.share.hospitalInfoItemByCode.isEmpty() == false
                && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size()); // only the cover
        assertNull(shadowOf(second).getLastRequestedPermission());

        // a new run whose notice has four characters or fewer shows none and goes on to the check
        String memo = new String(Files.readAllBytes(new File("stubs/data/memo.json").toPath()), StandardCharsets.UTF_8)
                .replace(STARTUP_NOTICE, "無");
        FilesStub.memo = memo;
        Files.write(new File(app.getFilesDir(), "doctor/memo.txt").toPath(), memo.getBytes(StandardCharsets.UTF_8));
        // Clearing the Timer preferences and the shared memo and hospital state makes this menu
        // act as a new run, so the permission request may come again.
        app.getSharedPreferences("Timer", Context.MODE_PRIVATE).edit().clear().commit();
        CommonFunctionCallBackActivity.share.getMemoList = null;
        CommonFunctionCallBackActivity.share.hospitalInfoItemByCode = new HashMap<>();
        MainMenu third = Robolectric.buildActivity(MainMenu.class).setup().get();
        waitFor(() -> shadowOf(third).getLastRequestedPermission() != null);
        // Two more dialogs than before: the second menu's cover and this menu's cover, with no
        // notice between them.
        assertEquals(shown + 2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void withoutWifiOnADeviceWithNoMobileRadioTheMenuSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi reports disconnected and there is no mobile network info at all, as on a device
        // without a mobile radio.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        Robolectric.buildActivity(MainMenu.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> message(d).equals("請檢查網路連線是否可以使用並離開程式重新再試!!")));
    }

    @Test
    public void theTelephoneListAndTheBookingLineCallAfterAConfirmation() throws Exception {
        MainMenu menu = openMenu();
        // Tag 1009 shows the eight-entry telephone list in the second list, and the third row is
        // tapped.
        tap(menu, "1009");
        ListView list = menu.findViewById(R.id.secondListView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(8, list.getAdapter().getCount());
        View row = list.getAdapter().getView(2, null, list);
        assertEquals("服務台", ((TextView) row.findViewById(R.id.btmText)).getText().toString());
        row.findViewById(R.id.btm).performClick();
        assertEquals("是否要撥打電話到服務台?", message(dialog()));
        // Confirming starts ACTION_CALL on a tel URI built from that row's number.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent call = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0200000001,000001", call.getDataString());

        // Tag 1010 asks to call the booking line in the same way.
        tap(menu, "1010");
        assertEquals("是否要撥打電話到預約掛號專線?", message(dialog()));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("tel:0200000007", shadowOf(menu).getNextStartedActivity().getDataString());

        // Once CALL_PHONE is denied, the tap explains the missing permission, and confirming opens
        // this app's details in Settings instead of calling.
        shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE);
        tap(menu, "1010");
        assertTrue(message(dialog()).startsWith("很抱歉，您尚未賦予本App撥打電話的權限。"));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(menu).getNextStartedActivity().getAction());
    }

    @Test
    public void theFloorGuideShowsTenFloorsAndLeadsBack() throws Exception {
        MainMenu menu = openMenu();
        // Tag 1008 finishes the menu as it opens FloorGuide, whose list holds ten floors, each
        // with a non-zero pic value.
        tap(menu, "1008");
        assertTrue(menu.isFinishing());
        FloorGuide guide = next(menu, FloorGuide.class);
        ListView floors = guide.findViewById(R.id.base);
        assertEquals(10, floors.getAdapter().getCount());
        for (int i = 0; i < 10; i++) {
            assertNotEquals(0, ((java.util.Map<?, ?>) floors.getAdapter().getItem(i)).get("pic"));
        }
        guide.findViewById(R.id.ret).performClick();
        next(guide, MainMenu.class);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheFacebookPage() throws Exception {
        MainMenu menu = openMenu();
        // Tag 1013 opens the about page. The test checks its version label and the button that
        // opens a web page with ACTION_VIEW, and ret leads back.
        tap(menu, "1013");
        info about = next(menu, info.class);
        assertEquals("Ver:3.3", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        about.findViewById(R.id.infoBtm).performClick();
        Intent page = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://www.facebook.com/sample.page", page.getDataString());
        about.findViewById(R.id.ret).performClick();
        next(about, MainMenu.class);
    }

    @Test
    public void theWebPagesLoadAndBackStepsThroughTheirHistory() throws Exception {
        MainMenu menu = openMenu();
        // Tag 1006 opens the in-app WebView page on a fixed address.
        tap(menu, "1006");
        com.dradetor.Hospital.Register.ArmedForceSSSD.Function.WebView services =
                next(menu, com.dradetor.Hospital.Register.ArmedForceSSSD.Function.WebView.class);
        android.webkit.WebView web = services.findViewById(R.id.base);
        assertEquals("https://clinic-portal.example/plist/191/26391/6", shadowOf(web).getLastLoadedUrl());

        // a link followed inside the page, then back: a cover until that page has loaded
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("https://clinic-portal.example/plist/191/26391/6");
        shadowOf(web).pushEntryToHistory("https://clinic-portal.example/plist/191/26391/7");
        services.findViewById(R.id.ret).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        // A cover dialog stays up while the earlier page loads and closes when onPageFinished
        // reports that page.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://clinic-portal.example/plist/191/26391/6");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Going back starts no activity; a second ret, with no history left, leads to MainActivity
        // and not to the menu.
        assertNull(shadowOf(services).getNextStartedActivity());
        services.findViewById(R.id.ret).performClick();
        next(services, MainActivity.class);

        MainMenu again = openMenu();
        // Tag 1011 opens the same WebView class on the news page.
        tap(again, "1011");
        android.webkit.WebView news = next(again, com.dradetor.Hospital.Register.ArmedForceSSSD.Function.WebView.class)
                .findViewById(R.id.base);
        assertEquals("https://clinic-portal.example/news/191/10000/24898", shadowOf(news).getLastLoadedUrl());
    }

    @Test
    public void webBookingLoadsThePageItIsGiven() {
        // WebBooking takes its address from the Target Url String extra and loads it as given.
        Intent intent = new Intent(app, WebBooking.class).putExtra("Target Url String", "https://clinic-portal.example/booking/191");
        WebBooking booking = Robolectric.buildActivity(WebBooking.class, intent).setup().get();
        android.webkit.WebView web = booking.findViewById(R.id.base);
        assertEquals("https://clinic-portal.example/booking/191", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theMapOpensWithItsMapFragmentAndLeadsBack() throws Exception {
        MainMenu menu = openMenu();
        // Tag 1012 opens Map, whose support fragment manager holds the fragment with id map; ret
        // leads back to the menu.
        tap(menu, "1012");
        Map map = next(menu, Map.class);
        assertNotNull(map.getSupportFragmentManager().findFragmentById(R.id.map));
        map.findViewById(R.id.ret).performClick();
        next(map, MainMenu.class);
    }
}

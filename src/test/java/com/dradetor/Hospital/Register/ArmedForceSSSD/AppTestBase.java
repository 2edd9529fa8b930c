package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.register.common.libary.AFSSServices.HospitalServices;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.FilesStub;
import stubs.HisStub;
import stubs.PushStub;
import stubs.StubServers;

/**
 * The host's part of Android for the tests (see README): the stubs answer, Firebase starts from its
 * settings, and a service the app starts is created and listed as running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected ServiceController<HospitalServices> service;

    @Before
    public void startHost() throws Exception {
        StubServers.start();
        HisStub.reset();
        PushStub.tokens.clear();
        PushStub.reminds.clear();
        FilesStub.memo = null;
        FilesStub.team = null;
        HisStub.clock = Clock.system(ZoneId.of("Asia/Taipei"));
        CommonFunctionCallBackActivity.share.getMemoList = null;
        CommonFunctionCallBackActivity.share.getClinicHourTable = null;
        CommonFunctionCallBackActivity.share.hospitalInfoItemByCode = new HashMap<>();
        app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
    }

    /**
     * Lets the requests still under way answer in this test rather than in the next one.
     */
    @After
    public void stopHost() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            quiet = busy() ? 0 : quiet + 1;
        }
        shadowOf(Looper.getMainLooper()).idle();
        FirebaseApp.clearInstancesForTest();
    }

    private static boolean busy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+|pool-\\d+-thread-\\d+") && thread.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs what is posted to the main thread until the condition holds, while background threads
     * answer.
     */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out, last alert: " + message(dialog()), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * The schedule as the app loads it: every session, full ones included.
     */
    protected List<BookingItem> schedule() throws InterruptedException {
        GetClinicHourTable table = new GetClinicHourTable();
        boolean[] done = new boolean[2];
        table.getData(result -> {
            done[0] = true;
            done[1] = result;
        });
        waitFor(() -> done[0]);
        assertTrue(done[1]);
        return table.getBookingItemListForRemind();
    }

    /**
     * Books a session for the patient through the app's BookingTool; returns the number.
     */
    protected int book(String id, String birth, BookingItem item) throws InterruptedException {
        RegPatientItem patient = new RegPatientItem();
        patient.setIDno(id);
        patient.setBirth(birth);
        RegBookingItem[] answer = new RegBookingItem[1];
        BookingTool.booking(patient, item.getScheduleItem(), new BookingTool.BookingToolCallback() {
            @Override
            public void bookingResult(boolean result, RegBookingItem regBookingItem) {
                answer[0] = regBookingItem;
            }
        });
        waitFor(() -> answer[0] != null);
        assertEquals("0", answer[0].getMsgId());
        return answer[0].getdNo();
    }

    /**
     * Two sessions to come, booked for 王小明 at the hospital.
     */
    protected List<BookingItem> bookTwo() throws InterruptedException {
        List<BookingItem> booked = new ArrayList<>();
        for (BookingItem item : schedule()) {
            if (booked.size() < 2 && !item.isFull() && "N".equals(item.getScheduleItem().getsDC())
                    && LocalDate.parse(item.getScheduleItem().getsDate()).isAfter(LocalDate.now(ZoneId.of("Asia/Taipei")))) {
                item.setRegisterNo(book("A123456789", "1980-05-20", item));
                booked.add(item);
            }
        }
        return booked;
    }

    /**
     * Creates HospitalServices as Android would when the app has started it, and lists it as
     * running.
     */
    protected void createStartedService() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (service == null && HospitalServices.class.getName().equals(started.getComponent().getClassName())) {
                service = Robolectric.buildService(HospitalServices.class, started).create();
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, HospitalServices.class);
                shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                        .setServices(Collections.singletonList(info));
            }
        }
    }

    /**
     * Opens the menu as the app does after the identity form, with the permissions it asks for
     * granted, and closes the startup notice it shows once the hospitals are loaded.
     */
    protected MainMenu openMenu() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.POST_NOTIFICATIONS);
        MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
        createStartedService();
        waitFor(() -> message(dialog()).equals(STARTUP_NOTICE));
        press(AlertDialog.BUTTON_NEUTRAL);
        return menu;
    }

    protected static final String STARTUP_NOTICE = "本院門診時間：週一至週六上午8:30、下午1:30、夜間6:00開診，週日休診。";

    /**
     * Starts the activity that the given one started last, as Android would.
     */
    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("started " + intent, intent != null && type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * The alert shown last (androidx's or the platform's), or null.
     */
    protected Dialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog
                    || shown.get(i) instanceof android.app.AlertDialog && !(shown.get(i) instanceof ProgressDialog)) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Presses a button of the alert shown last; its listener runs from the main looper.
     */
    protected void press(int which) {
        Dialog dialog = dialog();
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected String message(Dialog dialog) {
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    /**
     * Taps a form button that opens an input dialog, types the text and confirms.
     */
    protected void type(View button, String text) {
        button.performClick();
        answer(text);
    }

    /**
     * Fills a patient form (ID, ROC year, month, day: the buttons tagged 1001 to 1004).
     */
    protected void fill(Activity page, String id, String year, String month, String day) {
        View base = page.findViewById(R.id.base);
        type(base.findViewWithTag("1001"), id);
        type(base.findViewWithTag("1002"), year);
        type(base.findViewWithTag("1003"), month);
        type(base.findViewWithTag("1004"), day);
    }

    /**
     * Each row {id, year, month, day, message}: filled in, sent with the button tagged submitTag,
     * and answered with that message.
     */
    protected void assertRefused(Activity page, String submitTag, String[][] rows) {
        for (String[] form : rows) {
            fill(page, form[0], form[1], form[2], form[3]);
            page.findViewById(R.id.base).findViewWithTag(submitTag).performClick();
            assertEquals(form[4], message(dialog()));
        }
    }

    protected String row(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    /**
     * Types the text into the input dialog shown last and confirms.
     */
    protected void answer(String text) {
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).setText(text);
        press(AlertDialog.BUTTON_POSITIVE);
    }
}

/*
 * Robolectric tests of looking up a patient's bookings. The menu tile tagged 1004 opens the reader
 * form, and query fills and submits it, then takes the list activity that follows.
 * queryAtTheHospital skips the screens and asks BookingTool directly, so a test can check what
 * remains after a cancel. The third test covers the stored-user question, the empty result and the
 * form's input checks.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingList;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.his.data.RegBookingItem;
import com.dradetor.mobile.register.common.libary.his.data.RegPatientItem;
import com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem;
import com.dradetor.mobile.register.common.libary.his.request.BookingTool;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyBookingsTest extends AppTestBase {

    /**
     * Clicks the tile tagged 1004 inside the menu's base view and returns the activity that next
     * hands back as the reader form.
     */
    private OnLineBookingReaderDataInput openReader() throws InterruptedException {
        MainMenu menu = openMenu();
        menu.findViewById(R.id.base).findViewWithTag("1004").performClick();
        return next(menu, OnLineBookingReaderDataInput.class);
    }

    /**
     * The form gets the same patient that queryAtTheHospital uses, with year 69 because 69 + 1911
     * gives its birth year. The list is only taken once the reader is finishing.
     */
    private OnLineBookingList query(OnLineBookingReaderDataInput reader) throws InterruptedException {
        fill(reader, "A123456789", "69", "5", "20");
        reader.findViewById(R.id.base).findViewWithTag("1").performClick();
        waitFor(reader::isFinishing);
        return next(reader, OnLineBookingList.class);
    }

    /**
     * The callback stores its list in a list of lists so that the anonymous class can write to an
     * effectively final local. waitFor polls until the callback has run, and the first answer is
     * returned whatever isFetchSuccess says.
     */
    private List<RegQueryBookingItem> queryAtTheHospital() throws InterruptedException {
        RegPatientItem patient = new RegPatientItem();
        patient.setIDno("A123456789");
        patient.setBirth("1980-05-20");
        List<List<RegQueryBookingItem>> answer = new ArrayList<>();
        BookingTool.queryBooking(patient, new BookingTool.BookingToolCallback() {
            @Override
            public void queryBookingResult(boolean isFetchSuccess, List<RegQueryBookingItem> result) {
                answer.add(result);
            }
        });
        waitFor(() -> !answer.isEmpty());
        return answer.get(0);
    }

    @Test
    public void theQueryListsEachBookingOfThePatient() throws Exception {
        List<BookingItem> booked = bookTwo();
        OnLineBookingList list = query(openReader());
        ListView rows = list.findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            BookingItem item = booked.get(i);
            // Each row reads as date, weekday and session, then department and doctor, then
            // register number, in the order bookTwo returned. The session text is
            // CommandPool.timeList indexed by getTime.
            assertEquals(String.format(Locale.TAIWAN, "%d年%d月%d日 %s %s\n%s %s醫師\n掛號號碼 %d 號",
                    item.getYear(), item.getMonth(), item.getDay(), item.getWeekDayName(), CommandPool.timeList[item.getTime()],
                    item.getDeptName(), item.getDocName(), item.getRegisterNo()), row(rows, i));
        }
    }

    @Test
    public void aTappedBookingIsCancelledAfterAConfirmation() throws Exception {
        bookTwo();
        OnLineBookingList list = query(openReader());
        ListView rows = list.findViewById(R.id.base);
        // Row 1 is read before the cancel so that the remaining row can be compared with it.
        String kept = row(rows, 1);
        rows.getOnItemClickListener().onItemClick(rows, null, 0, 0);
        assertTrue(message(dialog()).endsWith("請問是否要取消這筆掛號？"));
        press(AlertDialog.BUTTON_POSITIVE);
        // The count is polled rather than asserted at once, so the removal may complete after
        // press returns.
        waitFor(() -> rows.getAdapter().getCount() == 1);
        assertEquals(kept, row(rows, 0));
        // Through BookingTool one booking is left, so the cancel reached beyond the list.
        assertEquals(1, queryAtTheHospital().size());

        // cancelled elsewhere meanwhile: the hospital's answer is shown and the row stays
        RegPatientItem patient = new RegPatientItem();
        patient.setIDno("A123456789");
        patient.setBirth("1980-05-20");
        boolean[] done = new boolean[1];
        // Cancels the remaining booking through BookingTool, so list row 0 now names a booking
        // that is gone. The flag is a one-element array so that the callback can set it.
        BookingTool.cancelBooking(patient, queryAtTheHospital().get(0), new BookingTool.BookingToolCallback() {
            @Override
            public void cancelBookingResult(boolean result, RegBookingItem regBookingItem) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // Tapping and confirming again must bring the not-found message, and the row stays.
        rows.getOnItemClickListener().onItemClick(rows, null, 0, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message(dialog()).equals("查無此筆掛號資料。"));
        assertEquals(1, rows.getAdapter().getCount());
        list.findViewById(R.id.ret).performClick();
        next(list, MainMenu.class);
    }

    @Test
    public void noBookingsTheStoredUserAndTheFormsChecks() throws Exception {
        UserInfo user = new UserInfo();
        user.setUserID("A123456789");
        user.setBirthday_Year(69);
        user.setBirthday_Month(5);
        user.setBirthday_Day(20);
        user.setUserName("王◎明");
        user.setPassword("1234");
        user.setHavePassword(true);
        user.setLegal(true);
        // The user is stored under key user in the UserInfo preferences before the reader opens,
        // and the reader then asks about it.
        app.getSharedPreferences("UserInfo", 0).edit().putString("user", user.toWriteString()).commit();
        OnLineBookingReaderDataInput reader = openReader();
        View base = reader.findViewById(R.id.base);

        // the stored user fills the form only after its password
        assertEquals("請問是否以預設 王◎明 身份查詢掛號?", message(dialog()));
        // The neutral button leads to a password prompt. A wrong answer must leave the field
        // tagged 1001 empty.
        press(AlertDialog.BUTTON_NEUTRAL);
        answer("0000");
        assertEquals("", ((TextView) base.findViewWithTag("1001")).getText().toString());
        // A fresh reader brings the question back, and the right password fills the ID and year.
        reader = Robolectric.buildActivity(OnLineBookingReaderDataInput.class).setup().get();
        press(AlertDialog.BUTTON_NEUTRAL);
        answer("1234");
        assertEquals("A123456789", ((TextView) reader.findViewById(R.id.idNO)).getText().toString());
        assertEquals("69", ((TextView) reader.findViewById(R.id.birthday_Year)).getText().toString());

        // no booking: the message, and the page stays
        reader.findViewById(R.id.base).findViewWithTag("1").performClick();
        waitFor(() -> message(dialog()).startsWith("查無掛號資訊"));
        assertNull(shadowOf(reader).getNextStartedActivity());

        // Each row holds ID, year, month and day, then the message expected on submit: a short ID,
        // an empty year, month 13 and day 0.
        String[][] wrong = {{"A1234567", "69", "5", "20", "身分證不正確，請再確認一次"},
                {"A123456789", "", "5", "20", "請輸入國曆年份，勿使用西元年或是空白"},
                {"A123456789", "69", "13", "20", "月份輸入不正確"},
                {"A123456789", "69", "5", "0", "日期輸入不正確"}};
        assertRefused(reader, "1", wrong);
        // The button tagged 2 clears the form.
        reader.findViewById(R.id.base).findViewWithTag("2").performClick();
        assertEquals("", ((TextView) reader.findViewById(R.id.idNO)).getText().toString());
    }
}

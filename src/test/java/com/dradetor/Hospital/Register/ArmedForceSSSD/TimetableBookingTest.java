/*
 * Drives the app's timetable booking under Robolectric against the stub hospital servers. The
 * first test goes from the main menu through the department list and the clinic-hour list to the
 * booking form and a booked number. The second checks booking cut-offs, the grouping of sessions
 * by day and part of day, and that headers and full sessions ignore taps. The third checks the
 * form's own input checks, a first visit booked with a name, and the hospital's refusals. The
 * helpers pick sessions from schedule() and open the form with a Gson-serialised BookingItem, as
 * the list does.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingSetupDataInput;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.OnLineClinicHourList;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.dradetor.mobile.register.common.libary.his.data.ScheduleItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetClinicHourTable;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import stubs.HisStub;

public class TimetableBookingTest extends AppTestBase {
    /**
     * The same zone as HisStub's clock, so that "today" here and the stub's schedule agree.
     */
    private static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");

    /**
     * Matches on date, shift and room name only, not hospital code, in a freshly fetched schedule,
     * so that the quota read after a booking is the server's current one.
     */
    private ScheduleItem find(ScheduleItem session) throws InterruptedException {
        for (BookingItem item : schedule()) {
            ScheduleItem other = item.getScheduleItem();
            if (other.getsDate().equals(session.getsDate()) && other.getsShift().equals(session.getsShift())
                    && other.getsRoomCname().equals(session.getsRoomCname())) {
                return other;
            }
        }
        throw new AssertionError("no session");
    }

    /**
     * Opens the booking form as the timetable path does: the serialised session, a reg-no reply of
     * msgId "0" with number 1, and type "timetable".
     */
    private OnLineBookingSetupDataInput bookingPage(BookingItem item) {
        Intent intent = new Intent(app, OnLineBookingSetupDataInput.class)
                .putExtra("booking item", new Gson().toJson(item))
                .putExtra("reg no item", "{\"msgId\":\"0\",\"dNo\":1}")
                .putExtra("type", "timetable");
        OnLineBookingSetupDataInput page = Robolectric.buildActivity(OnLineBookingSetupDataInput.class, intent).setup().get();
        createStartedService();
        return page;
    }

    /**
     * Returns the first session of the department and shift. With future set, only dates strictly
     * after today in Taipei count, so a same-day session that may already be closed is skipped.
     */
    private BookingItem session(List<BookingItem> items, String dept, int shift, boolean future) {
        for (BookingItem item : items) {
            LocalDate date = LocalDate.parse(item.getScheduleItem().getsDate());
            if (item.getDeptName().equals(dept) && item.getTime() == shift
                    && (!future || date.isAfter(LocalDate.now(TAIPEI)))) {
                return item;
            }
        }
        throw new AssertionError("no session");
    }

    @Test
    public void fromTheTimetableToABookedNumber() throws Exception {
        MainMenu menu = openMenu();
        menu.findViewById(R.id.base).findViewWithTag("1005").performClick();
        // the "Creg" notice first, then the departments
        waitFor(() -> message(dialog()).startsWith("網路掛號須知"));
        press(AlertDialog.BUTTON_NEGATIVE);
        ListView departments = menu.findViewById(R.id.secondListView);
        assertTrue(departments.getAdapter() instanceof MainMenu.ShowTdeptTable);
        // The department's index in the shared table's list is used as the adapter position, so
        // both must be in the same order.
        int internal = CommonFunctionCallBackActivity.share.getClinicHourTable.getDeptList().indexOf("內科");
        departments.getAdapter().getView(internal, null, departments).findViewById(R.id.btm).performClick();
        OnLineClinicHourList list = next(menu, OnLineClinicHourList.class);

        // the second date is a day to come; its first session follows the header of its part of the day
        LinearLayout dates = list.findViewById(R.id.functionLayout);
        // Date buttons are tagged from 1000 upward, so 1001 is the second date.
        dates.findViewWithTag(1001).performClick();
        ListView sessions = list.findViewById(R.id.base);
        // Position 0 is the part-of-day header, so the first session is at 1.
        View first = sessions.getAdapter().getView(1, null, sessions);
        ListView.OnItemClickListener tap = sessions.getOnItemClickListener();
        tap.onItemClick(sessions, first, 1, 1);
        assertTrue(message(dialog()).startsWith("請問是否要預約"));
        press(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> message(dialog()).startsWith("示範醫院"));
        // The stub's reg-no answer is the session's last number plus one, which is 1 while the
        // session has no bookings yet.
        assertTrue(message(dialog()).contains("您的號碼為 1 號"));
        press(AlertDialog.BUTTON_NEUTRAL);

        OnLineBookingSetupDataInput booking = next(list, OnLineBookingSetupDataInput.class);
        assertEquals("1", ((TextView) booking.findViewById(R.id.registerNOTextView)).getText().toString());
        BookingItem chosen = new Gson().fromJson(booking.getIntent().getStringExtra("booking item"), BookingItem.class);
        // The quota as it stood when the list was built. After the booking, find() refetches it
        // and expects one place less, because the stub lowers places by counting bookings per
        // session.
        int placesBefore = chosen.getScheduleItem().getsQuota();
        fill(booking, "A123456789", "69", "5", "20");
        // ShadowDialog keeps every dialog shown so far, so new progress dialogs are counted from
        // this baseline.
        int covers = covers().size();
        booking.findViewById(R.id.base).findViewWithTag("1011").performClick();
        // the patient is known: the booking's own cover stays up until the booking answers
        waitFor(() -> covers().size() == covers + 2);
        // Either the second new cover is still showing, or the booking's answer has already come.
        assertTrue(covers().get(covers + 1).isShowing() || message(dialog()).startsWith("預約成功"));
        waitFor(() -> message(dialog()).equals("預約成功，您所預約的號碼為1"));
        assertEquals(placesBefore - 1, find(chosen.getScheduleItem()).getsQuota());
        // A successful booking also stores a reminder entry that names the doctor.
        assertTrue(app.getSharedPreferences("RemindPlst", 0).getString("remindSetupDataString", "").contains(chosen.getDocName()));
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(booking.isFinishing());
    }

    @Test
    public void bookingClosesByDayAndTimeAndTheTimetableGroupsBySession() throws Exception {
        LocalDate today = LocalDate.now(TAIPEI);
        // Years below are passed as year minus 1911, in the Republic of China calendar the app
        // uses. With this list, yesterday is refused, today is allowed for shift 1 but not for
        // shift 0, and tomorrow is allowed for shift 0.
        ArrayList<Integer> closing = new ArrayList<>(Arrays.asList(0, 2400, 2400));
        LocalDate yesterday = today.minusDays(1);
        LocalDate tomorrow = today.plusDays(1);
        assertFalse(AboutTimeClass.canBooking(closing, yesterday.getYear() - 1911, yesterday.getMonthValue(), yesterday.getDayOfMonth(), 1));
        assertTrue(AboutTimeClass.canBooking(closing, today.getYear() - 1911, today.getMonthValue(), today.getDayOfMonth(), 1));
        assertFalse(AboutTimeClass.canBooking(closing, today.getYear() - 1911, today.getMonthValue(), today.getDayOfMonth(), 0));
        assertTrue(AboutTimeClass.canBooking(closing, tomorrow.getYear() - 1911, tomorrow.getMonthValue(), tomorrow.getDayOfMonth(), 0));

        // the stubs' schedule from a past Monday, so that a past session is listed
        LocalDate monday = today.minusDays(today.getDayOfWeek() == DayOfWeek.MONDAY ? 7 : today.getDayOfWeek().getValue() - 1);
        // The stub builds its 14-day schedule from its clock, so days before the real today are
        // served.
        HisStub.clock = Clock.fixed(monday.atStartOfDay(TAIPEI).toInstant(), TAIPEI);
        MainMenu menu = openMenu();
        List<BookingItem> all = schedule();
        // A fresh table replaces the shared one, so the schedule is reloaded under the moved
        // clock.
        CommonFunctionCallBackActivity.share.getClinicHourTable = new GetClinicHourTable();
        // A one-element array, so that the callback lambda can set it.
        boolean[] loaded = new boolean[1];
        CommonFunctionCallBackActivity.share.getClinicHourTable.getData(result -> loaded[0] = result);
        waitFor(() -> loaded[0]);
        Map<String, List<BookingItem>> internal = CommonFunctionCallBackActivity.share.getClinicHourTable
                .getBookingItemListByDateByDept().get("內科");
        // Each day's key must equal the dayIndex of every item grouped under it.
        for (Map.Entry<String, List<BookingItem>> day : internal.entrySet()) {
            for (BookingItem item : day.getValue()) {
                assertEquals(day.getKey(), String.valueOf(item.getDayIndex()));
            }
        }
        for (BookingItem item : CommonFunctionCallBackActivity.share.getClinicHourTable.getBookingItemListForOnlineBooking()) {
            assertFalse(item.isFull());
        }
        // Strictly fewer, so the online-booking list must have left out at least one session.
        assertTrue(all.size() > CommonFunctionCallBackActivity.share.getClinicHourTable.getBookingItemListForOnlineBooking().size());

        // Monday's 內科: a morning and an afternoon session, each under its header, then the memo
        Intent intent = new Intent(app, OnLineClinicHourList.class).putExtra("type", "內科").putExtra("Cinfo", "<p>備註</p>");
        OnLineClinicHourList list = Robolectric.buildActivity(OnLineClinicHourList.class, intent).setup().get();
        ListView sessions = list.findViewById(R.id.base);
        // Header, morning session, header, afternoon session, then the memo row built from the
        // Cinfo HTML.
        assertEquals(5, sessions.getAdapter().getCount());
        int[] headers = {0, 2};
        for (int header : headers) {
            assertTrue(sessions.getAdapter().getView(header, null, sessions).findViewById(R.id.weekday) != null);
        }
        // a header is no session: a tap on it does nothing
        int before = ShadowDialog.getShownDialogs().size();
        sessions.getOnItemClickListener().onItemClick(sessions, sessions.getAdapter().getView(0, null, sessions), 0, 0);
        assertEquals(before, ShadowDialog.getShownDialogs().size());
        View morning = sessions.getAdapter().getView(1, null, sessions);
        assertEquals("王大明", ((TextView) morning.findViewById(R.id.docName)).getText().toString());
        // The Monday is before today, so its morning session is shown as closed.
        assertEquals("內科\n101診\n當診掛號時間已過", ((TextView) morning.findViewById(R.id.memo)).getText().toString());
        assertEquals("備註", ((TextView) sessions.getAdapter().getView(4, null, sessions).findViewById(R.id.memo)).getText().toString().trim());
        sessions.getOnItemClickListener().onItemClick(sessions, morning, 1, 1);
        assertEquals("不接受當診門診掛號，請重新選擇", message(dialog()));

        // Thursday's 家醫科 afternoon takes no online booking: marked full, and a tap does nothing;
        // the last one listed is a day to come
        intent = new Intent(app, OnLineClinicHourList.class).putExtra("type", "家醫科").putExtra("Cinfo", "");
        OnLineClinicHourList family = Robolectric.buildActivity(OnLineClinicHourList.class, intent).setup().get();
        LinearLayout dates = family.findViewById(R.id.functionLayout);
        ListView rows = family.findViewById(R.id.base);
        int fullDate = -1;
        int fullRow = -1;
        // Walks every date button until a tag is missing. The inner loop skips the last row, the
        // memo, and keeps the last row marked full.
        for (int i = 1000; dates.findViewWithTag(i) != null; i++) {
            dates.findViewWithTag(i).performClick();
            for (int row = 0; row < rows.getAdapter().getCount() - 1; row++) {
                TextView memo = rows.getAdapter().getView(row, null, rows).findViewById(R.id.memo);
                if (memo != null && memo.getText().toString().contains("(額滿)")) {
                    fullDate = i;
                    fullRow = row;
                }
            }
        }
        // Reselects the date with the full row, since the loop left the last date selected.
        dates.findViewWithTag(fullDate).performClick();
        int shown = ShadowDialog.getShownDialogs().size();
        rows.getOnItemClickListener().onItemClick(rows, rows.getAdapter().getView(fullRow, null, rows), fullRow, fullRow);
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        // A tap on a full session neither shows a dialog nor starts the booking form.
        assertNull(shadowOf(family).getNextStartedActivity());
    }

    @Test
    public void aFirstVisitIsBookedWithANameAndTheHospitalsRefusalsAreShown() throws Exception {
        List<BookingItem> all = schedule();
        BookingItem session = session(all, "外科", 0, true);

        // the form's own checks
        OnLineBookingSetupDataInput page = bookingPage(session);
        // Each row holds ID, year, month, day and the expected message: a nine-character ID, a
        // western year, month 0 and day 0.
        String[][] wrong = {{"D12345678", "80", "1", "1", "身分證不正確，請再確認一次"},
                {"D123456789", "1991", "1", "1", "請輸入國曆年份，勿使用西元年或是空白"},
                {"D123456789", "80", "0", "1", "月份輸入不正確"},
                {"D123456789", "80", "1", "0", "日期輸入不正確"}};
        assertRefused(page, "1011", wrong);

        // an ID the hospital doesn't know: a first visit, with a name
        fill(page, "D123456789", "80", "1", "1");
        page.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(() -> message(dialog()).startsWith("您輸入的身份證字號(D123456789)在本院查無資料"));
        press(AlertDialog.BUTTON_NEUTRAL);
        // An empty name is refused by the app, so the booking has to be started again.
        answer("");
        assertEquals("姓名不可空白", message(dialog()));
        page.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(() -> message(dialog()).startsWith("您輸入的身份證字號"));
        press(AlertDialog.BUTTON_NEUTRAL);
        // With a name, the stub records the first visit and books the patient, who is the first on
        // this session.
        answer("吳初診");
        waitFor(() -> message(dialog()).equals("預約成功，您所預約的號碼為1"));

        // the hospital now knows the patient, and refuses the same session again
        page = bookingPage(session);
        fill(page, "D123456789", "80", "1", "1");
        page.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(() -> message(dialog()).equals("您已預約本診次，請勿重複掛號。"));

        // and a session with no places left
        page = bookingPage(findFull(all));
        fill(page, "A123456789", "69", "5", "20");
        page.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(() -> message(dialog()).equals("本診次網路掛號已額滿。"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    /**
     * Progress dialogs among every dialog shown so far, in the order shown.
     */
    private List<Dialog> covers() {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).collect(Collectors.toList());
    }

    private BookingItem findFull(List<BookingItem> all) {
        for (BookingItem item : all) {
            if (item.isFull()) {
                return item;
            }
        }
        throw new AssertionError("no full session");
    }
}

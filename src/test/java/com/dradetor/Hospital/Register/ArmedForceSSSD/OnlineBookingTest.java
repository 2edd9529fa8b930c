/*
 * Tests of booking a clinic session online. The menu tile tagged 1003 opens the setup screen,
 * whose notice has to be dismissed before its department list is used. choose taps a department by
 * its row text, and the same ListView is then read for that department's sessions. Tapping a
 * session shows a dialog with the doctor and then opens the data input form that completes the
 * booking.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingSetup;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingSetupDataInput;

import org.junit.Test;

import java.time.LocalDate;
import java.time.ZoneId;

public class OnlineBookingTest extends AppTestBase {
    private static final String BOOKING_NOTICE = "網路掛號受理至看診當日各時段截止時間為止，初診病患請攜帶健保卡及身分證件。";

    /**
     * Dismisses the notice with the neutral button and waits until the list has an adapter before
     * returning.
     */
    private OnLineBookingSetup openBooking() throws InterruptedException {
        MainMenu menu = openMenu();
        menu.findViewById(R.id.base).findViewWithTag("1003").performClick();
        OnLineBookingSetup setup = next(menu, OnLineBookingSetup.class);
        assertEquals(BOOKING_NOTICE, message(dialog()));
        press(AlertDialog.BUTTON_NEUTRAL);
        ListView list = setup.findViewById(R.id.base);
        waitFor(() -> list.getAdapter() != null);
        return setup;
    }

    /**
     * Searches the rows by exact text and clicks the first match. An AssertionError naming the
     * department means that no row matched.
     */
    private ListView choose(OnLineBookingSetup setup, String department) {
        ListView list = setup.findViewById(R.id.base);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (row(list, i).equals(department)) {
                list.getOnItemClickListener().onItemClick(list, null, i, i);
                return list;
            }
        }
        throw new AssertionError("no " + department);
    }

    @Test
    public void aSessionChosenOnlineIsBookedAndLeadsBackToTheMenu() throws Exception {
        OnLineBookingSetup setup = openBooking();
        ListView sessions = choose(setup, "內科");
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Taipei"));
        // Today's date is written as the rows write it: Taipei time, Gregorian year minus 1911
        // (2000 gives 89), and month and day without padding. Rows with that prefix are skipped.
        String todayText = (today.getYear() - 1911) + "年" + today.getMonthValue() + "月" + today.getDayOfMonth() + "日";
        int position = 0;
        while (row(sessions, position).startsWith(todayText)) {
            position++;
        }
        String chosen = row(sessions, position);
        sessions.getOnItemClickListener().onItemClick(sessions, null, position, position);
        waitFor(() -> message(dialog()).startsWith("示範醫院"));
        // The doctor's name is cut from the chosen row, between its first newline and 醫師, and must
        // appear in the dialog.
        assertTrue(message(dialog()).contains(chosen.substring(chosen.indexOf('\n') + 1, chosen.indexOf("醫師"))));
        press(AlertDialog.BUTTON_NEUTRAL);
        assertTrue(setup.isFinishing());

        OnLineBookingSetupDataInput booking = next(setup, OnLineBookingSetupDataInput.class);
        // Reached from the setup path, the form carries no type extra.
        assertNull(booking.getIntent().getStringExtra("type"));
        fill(booking, "B223456789", "64", "11", "2");
        // The button tagged 1011 submits the booking, and the reply must give number 1.
        booking.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(() -> message(dialog()).equals("預約成功，您所預約的號碼為1"));
        press(AlertDialog.BUTTON_NEUTRAL);
        next(booking, MainMenu.class);
    }

    @Test
    public void aFullSessionIsNotOffered() throws Exception {
        OnLineBookingSetup setup = openBooking();
        ListView sessions = choose(setup, "家醫科");
        // wednesday proves that the department still lists another session, so the loop cannot
        // pass on an empty list.
        boolean wednesday = false;
        for (int i = 0; i < sessions.getAdapter().getCount(); i++) {
            // Thursday afternoon's 家醫科 takes no online booking; Wednesday morning's does
            assertFalse(row(sessions, i), row(sessions, i).contains("星期四 下午"));
            wednesday |= row(sessions, i).contains("星期三 上午\n張家豪醫師 105診");
        }
        assertTrue(wednesday);
    }
}

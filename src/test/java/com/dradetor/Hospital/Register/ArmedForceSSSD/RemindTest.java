/*
 * Tests of booking reminders. RemindDataList shows the reminders that RemindHelper keeps in the
 * RemindPlst preferences, and its add button opens the reader form. A query there adds the
 * patient's bookings and posts one reminder per booking to PushStub. The second test drives
 * RemindHelper directly: fields must survive storing, a session already kept is refused, and
 * deleting a row removes it from storage.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Booking.OnLineBookingReaderDataInput;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Remind.RemindDataList;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Remind.RemindHelper;
import com.dradetor.mobile.register.common.libary.data.BookingItem;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.PushStub;

public class RemindTest extends AppTestBase {

    @Test
    public void theUsersBookingsAreAddedListedAndRegisteredForPush() throws Exception {
        // The posted reminders carry this token with its ':' written as '#', so fcm:token-1
        // becomes fcm#token-1.
        app.getSharedPreferences("RemindPlst", 0).edit().putString("token", "fcm:token-1").commit();
        List<BookingItem> booked = bookTwo();
        MainMenu menu = openMenu();
        menu.findViewById(R.id.base).findViewWithTag("1002").performClick();
        RemindDataList reminders = next(menu, RemindDataList.class);
        assertEquals(0, ((ListView) reminders.findViewById(R.id.base)).getAdapter().getCount());

        reminders.findViewById(R.id.add).performClick();
        OnLineBookingReaderDataInput reader = next(reminders, OnLineBookingReaderDataInput.class);
        fill(reader, "A123456789", "69", "5", "20");
        reader.findViewById(R.id.base).findViewWithTag("1").performClick();
        waitFor(reader::isFinishing);

        ListView rows = next(reader, RemindDataList.class).findViewById(R.id.base);
        assertEquals(2, rows.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            BookingItem item = booked.get(i);
            // Only the start and end of each row are checked, and the register and remind numbers
            // are both 1.
            assertTrue(row(rows, i), row(rows, i).startsWith(item.getYear() + "年" + item.getMonth() + "月" + item.getDay() + "日 "));
            assertTrue(row(rows, i), row(rows, i).endsWith(item.getDeptName() + " " + item.getDocName() + "醫師\n掛號號碼 1 號，提醒號碼 1 號"));
        }
        // Each posted line is comma-joined: type 3, the token, the department twice, the doctor
        // and two 1s.
        waitFor(() -> PushStub.reminds.size() == 2);
        // posted one each, in either order
        assertEquals(new HashSet<>(Arrays.asList("3,fcm#token-1," + booked.get(0).getDeptName() + "," + booked.get(0).getDeptName() + ","
                        + booked.get(0).getDocName() + ",1,1", "3,fcm#token-1," + booked.get(1).getDeptName() + ","
                        + booked.get(1).getDeptName() + "," + booked.get(1).getDocName() + ",1,1")), new HashSet<>(PushStub.reminds));
    }

    @Test
    public void remindersRoundTripAreKeptOncePerSessionAndCanBeDeleted() throws Exception {
        // One booking comes from the schedule with register number 12 and remind number 7, and one
        // from a query record parsed from JSON, so both constructors are stored.
        BookingItem scheduled = schedule().get(0);
        scheduled.setRegisterNo(12);
        scheduled.setRemindNo(7);
        String json = "{\"dDate\":\"2027-01-05\",\"dShift\":\"2\",\"dCsub\":\"外科\",\"dDocCname\":\"陳志強\",\"dNo\":3}";
        BookingItem queried = new BookingItem(new Gson().fromJson(json,
                com.dradetor.mobile.register.common.libary.his.data.RegQueryBookingItem.class));

        RemindHelper helper = new RemindHelper("token-2", app, "RemindPlst");
        // addToRemindList returns how many items were newly kept: 2 here, and 0 below when the
        // same two come again.
        assertEquals(2, helper.addToRemindList(Arrays.asList(scheduled, queried)));
        List<BookingItem> kept = helper.getRemindList();
        BookingItem[] sources = {scheduled, queried};
        for (int i = 0; i < 2; i++) {
            // Kept years are the source year plus 1911. Every other field, the token and the check
            // string must come back unchanged.
            assertEquals(sources[i].getYear() + 1911, kept.get(i).getYear());
            assertEquals(sources[i].getMonth(), kept.get(i).getMonth());
            assertEquals(sources[i].getDay(), kept.get(i).getDay());
            assertEquals(sources[i].getTime(), kept.get(i).getTime());
            assertEquals(sources[i].getWeekDayName(), kept.get(i).getWeekDayName());
            assertEquals(sources[i].getDeptName(), kept.get(i).getDeptName());
            assertEquals(sources[i].getDocName(), kept.get(i).getDocName());
            assertEquals(sources[i].getRegisterNo(), kept.get(i).getRegisterNo());
            assertEquals(sources[i].getRemindNo(), kept.get(i).getRemindNo());
            assertEquals("token-2", kept.get(i).getTokenString());
            assertEquals(sources[i].toCheckString(), kept.get(i).toCheckString());
        }
        // The queried item, given no remind number, holds 1.
        assertEquals(1, kept.get(1).getRemindNo());

        // the same sessions again, from another source: not kept twice
        assertFalse(helper.remindListAdd(kept.get(0)));
        assertEquals(0, helper.addToRemindList(Arrays.asList(scheduled, queried)));
        assertEquals(2, helper.getRemindList().size());
        waitFor(() -> PushStub.reminds.size() == 2);

        // The list is built after the items are stored so that it reads both. Row 1 is saved to
        // compare after deleting row 0.
        RemindDataList reminders = Robolectric.buildActivity(RemindDataList.class).setup().get();
        createStartedService();
        ListView rows = reminders.findViewById(R.id.base);
        String second = row(rows, 1);
        rows.getOnItemClickListener().onItemClick(rows, null, 0, 0);
        assertEquals("請問是否要刪除這筆提醒？", message(dialog()));
        // Confirming removes the row at once with no polling, and storage drops to one item.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals(second, row(rows, 0));
        assertEquals(1, helper.getRemindList().size());
    }
}

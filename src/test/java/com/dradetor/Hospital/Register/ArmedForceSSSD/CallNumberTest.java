/*
 * Runs the call-number screens against the app's service under Robolectric: the menu's department
 * list and the DepartmentRegisterReader rows, how GetRegisterTable groups and filters the answer,
 * the pharmacy counter and empty-answer footers, the service's self-stop while a page stays
 * paused, and the team list built by GetTeamList. Tests that read rows first take the part of the
 * day from GetRegisterTable.getNowHour(), which runs from 1 to 3. They then fix HisStub.clock on
 * next Monday, so their expected tables can be indexed by period - 1. Rows are read only after the
 * list's adapter appears, because the service answers on its own schedule.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.FloorGuide;
import com.dradetor.Hospital.Register.ArmedForceSSSD.Register.DepartmentRegisterReader;
import com.dradetor.mobile.register.common.libary.AboutTimeClass;
import com.dradetor.mobile.register.common.libary.CommandPool;
import com.dradetor.mobile.register.common.libary.data.RegisterItem;
import com.dradetor.mobile.register.common.libary.subfunction.GetRegisterTable;
import com.dradetor.mobile.register.common.libary.subfunction.GetTeamList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import stubs.FilesStub;
import stubs.HisStub;

public class CallNumberTest extends AppTestBase {
    /**
     * Zone used both to find next Monday and to fix the clock, so the date and the hour are taken
     * in the same zone.
     */
    private static final ZoneId TAIPEI = ZoneId.of("Asia/Taipei");
    /**
     * Footer expected as the second row under a clinic department's rows; the pharmacy counter and
     * an empty answer get other footers further down.
     */
    private static final String FOOTER_ON = "• 本資訊僅供參考之用，實際看診順序以現場燈號為準。";

    /**
     * The stubs' clock at a time of next Monday; the app keeps the rows of the part of the day it
     * is in now (GetRegisterTable.getNowHour()).
     */
    private void monday(int hour) {
        LocalDate monday = LocalDate.now(TAIPEI).with(TemporalAdjusters.next(DayOfWeek.MONDAY));
        HisStub.clock = Clock.fixed(monday.atTime(LocalTime.of(hour, 0)).atZone(TAIPEI).toInstant(), TAIPEI);
    }

    /**
     * Reads the text of a TextView inside a list row; the cast fails if the id names another kind
     * of view.
     */
    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The adapter is set only once the service's answer reaches the reader, so the list is handed
     * back only after the inherited waitFor sees it.
     */
    private ListView rowsOf(DepartmentRegisterReader reader) throws InterruptedException {
        ListView rows = reader.findViewById(R.id.base);
        waitFor(() -> rows.getAdapter() != null);
        return rows;
    }

    @Test
    public void theMenuListsTheDepartmentsAndTheReaderShowsEachRoomsNumber() throws Exception {
        // Read before the clock is fixed; period 1, 2 or 3 picks both the expected row and the
        // hour set on HisStub.clock, which is 10, 15 or 19.
        int period = GetRegisterTable.getNowHour();
        // department, room, doctor, title, number, part of the day of the first clinic at 10, 15, 19
        String[] expected = new String[][]{
                {"內科", " 101診", "王大明", "內科主任", "16", " 上午", "d001"},
                {"內科", " 102診", "李小華", "主治醫師", "16", " 下午", "d002"},
                {"家醫科", " 105診", "張家豪", "主治醫師", "11", " 晚上", "d005"}}[period - 1];
        monday(new int[]{10, 15, 19}[period - 1]);
        MainMenu menu = openMenu();
        // Tag 1001 fills the second list with departments, and the sub-button tagged 10011 must
        // then be shown too.
        menu.findViewById(R.id.base).findViewWithTag("1001").performClick();
        ListView departments = menu.findViewById(R.id.secondListView);
        waitFor(() -> departments.getVisibility() == View.VISIBLE && departments.getAdapter() instanceof MainMenu.ShowDeptTable);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.base).findViewWithTag("10011").getVisibility());
        // The first entry is the all-departments choice; the loop below finds the entry named like
        // expected[0], and that entry's button opens the reader.
        assertEquals("所有科別", text(departments.getAdapter().getView(0, null, departments), R.id.btmText));
        int index = -1;
        for (int i = 0; i < departments.getAdapter().getCount(); i++) {
            if (text(departments.getAdapter().getView(i, null, departments), R.id.btmText).equals(expected[0])) {
                index = i;
            }
        }
        departments.getAdapter().getView(index, null, departments).findViewById(R.id.btm).performClick();

        DepartmentRegisterReader reader = next(menu, DepartmentRegisterReader.class);
        ListView rows = rowsOf(reader);
        // The weekday comes from AboutTimeClass and not from the fixed Monday, so on a real Sunday
        // the reader shows a single fixed row and the test ends here.
        if (AboutTimeClass.getNowWeekDay() == 7) {
            // Sunday: one fixed row
            assertEquals(1, rows.getAdapter().getCount());
            return;
        }
        // One clinic row for this department plus the footer row; only the first row's fields are
        // checked.
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals(expected[0], text(row, R.id.dept));
        assertEquals(expected[1], text(row, R.id.roomNO));
        assertEquals(expected[2], text(row, R.id.doctorName));
        assertEquals(expected[3], text(row, R.id.titleName));
        assertEquals(expected[4], text(row, R.id.registerNo));
        assertEquals(expected[5], text(row, R.id.dayTime));
        assertEquals(FOOTER_ON, text(rows.getAdapter().getView(1, null, rows), R.id.part2Text));
        // the doctor's picture is fetched from the storage server into the cache
        waitFor(() -> new File(app.getFilesDir(), "doctor/" + expected[6] + ".jpg").exists());
    }

    @Test
    public void onlyThisPartOfTheDayIsKeptInRoomOrderAndTheFooterFollowsTheRows() throws Exception {
        // Unlike the first test, the clock is always set to 19, yet each kept row below must carry
        // period - 1, the zero-based form of the real part of the day.
        int period = GetRegisterTable.getNowHour();
        monday(19);
        openMenu();
        // Built on the running service after the menu has started it, and read only once
        // isGetInternetData is true.
        GetRegisterTable table = new GetRegisterTable(service.get());
        waitFor(table::isGetInternetData);
        List<String> clinics = new ArrayList<>();
        for (RegisterItem item : table.getRegisterByDept().get("所有科別")) {
            // Rows without a positive room id are left out of both the clinic list and the time
            // check.
            if (item.getRoomID() > 0) {
                assertEquals(period - 1, item.getTime());
                clinics.add(item.getRoom() + " " + item.getDeptName());
            }
        }
        // Two clinics per part of the day, in room order; for period 1 the expected list is room
        // 101 and then room 201.
        List<List<String>> rooms = Arrays.asList(Arrays.asList("101 內科", "201 外科"),
                Arrays.asList("102 內科", "301 小兒科"), Arrays.asList("105 家醫科", "202 外科"));
        assertEquals(rooms.get(period - 1), clinics);
        // Expected department list: the all-departments and counter entries, then the department
        // half of each clinic string in room order, so "101 內科" adds 內科.
        List<String> departments = new ArrayList<>(Arrays.asList("所有科別", "領藥櫃檯"));
        for (String clinic : clinics) {
            departments.add(clinic.split(" ")[1]);
        }
        assertEquals(departments, table.getDeptList());
        // all rows in room order as one list; a name of CJK characters only is kept whole
        assertEquals(table.getRegisterByDept().get("所有科別"), table.getRegisterList());
        assertEquals("家醫科", GetRegisterTable.getChinese("家醫科"));

        // Extra type 1 opens the reader on the pharmacy counter instead of a clinic department,
        // and the reader is built directly rather than through the menu.
        DepartmentRegisterReader reader = Robolectric.buildActivity(DepartmentRegisterReader.class,
                new Intent(app, DepartmentRegisterReader.class).putExtra("type", 1)).setup().get();
        ListView rows = rowsOf(reader);
        if (AboutTimeClass.getNowWeekDay() == 7) {
            assertEquals(1, rows.getAdapter().getCount());
            return;
        }
        // the pharmacy counter: its own footer
        Adapter adapter = rows.getAdapter();
        assertEquals("值班藥師", text(adapter.getView(0, null, rows), R.id.doctorName));
        assertEquals("• 本資訊僅供參考之用，實際領藥號順序以現場燈號為準。", text(adapter.getView(1, null, rows), R.id.part2Text));
        // no rows: the closed footer
        Bundle none = new Bundle();
        // callBackFunction gets the keys of a service answer: CommandPool.newRegisterList for the
        // rows by department and newRegisterDeptList for the names. Here the only department holds
        // an empty list.
        HashMap<String, ArrayList<RegisterItem>> empty = new HashMap<>();
        empty.put("所有科別", new ArrayList<>());
        none.putSerializable(CommandPool.newRegisterList, empty);
        // Both names are the all-departments key, so the list names no department beyond the empty
        // one.
        none.putStringArrayList(CommandPool.newRegisterDeptList, new ArrayList<>(Arrays.asList("所有科別", "所有科別")));
        reader.callBackFunction(none);
        assertEquals("• 目前沒有進行中的門診。", text(rows.getAdapter().getView(0, null, rows), R.id.part2Text));
        // a later answer without this department: its old rows go
        none.putStringArrayList(CommandPool.newRegisterDeptList, new ArrayList<>(Arrays.asList("所有科別", "領藥櫃檯")));
        // The counter is named again but the map holds no rows for it, so the adapter is dropped
        // instead of keeping the earlier answer.
        reader.callBackFunction(none);
        assertNull(rows.getAdapter());
    }

    @Test
    public void aPausedServiceStopsAfterTenTicksAndThePagesReturnToTheMenu() throws Exception {
        openMenu();
        // FloorGuide is built while the menu's service is running; the pauses and resumes below
        // decide whether the service stops itself.
        ActivityController<FloorGuide> guide = Robolectric.buildActivity(FloorGuide.class).setup();
        guide.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        guide.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // Five paused seconds followed by eight resumed ones leave the service running, so the
        // resumed time does not complete the count.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
        assertFalse(guide.get().isFinishing());

        guide.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // Eleven paused seconds pass the ten ticks: the service stops itself and the page
        // finishes, leading back to MainMenu.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(guide.get().isFinishing());
        next(guide.get(), MainMenu.class);
    }

    @Test
    public void aServiceStoppedFromOutsideLetsGoOfItsReceiverAndItsTick() throws Exception {
        openMenu();
        // A request with flag 1001 is sent and handled before the service is destroyed, so destroy
        // runs after a request has been served.
        app.sendBroadcast(new Intent(CommandPool.callService).putExtra("Intent.Flag", 1001));
        shadowOf(Looper.getMainLooper()).idle();
        service.destroy();
        // After destroy, no receiver is left for the callService action.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(CommandPool.callService)).isEmpty());
        // With the tick gone, eleven idle seconds bring no self-stop, unlike the paused page
        // above.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void theTeamListOfTheStorageServerIsListedInGroupOrder() throws Exception {
        MainMenu menu = openMenu();
        // Flag 1019 asks for the team list; the menu shows its departments in the second list and
        // shows the sub-button tagged 10071.
        app.sendBroadcast(new Intent(CommandPool.callService).putExtra("Intent.Flag", 1019));
        ListView departments = menu.findViewById(R.id.secondListView);
        waitFor(() -> departments.getAdapter() instanceof MainMenu.ShowTeamDepartmentTable);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < departments.getAdapter().getCount(); i++) {
            names.add((String) departments.getAdapter().getItem(i));
        }
        assertEquals(Arrays.asList("家醫科", "內科", "外科", "小兒科"), names);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.base).findViewWithTag("10071").getVisibility());
        // each doctor by name
        GetTeamList team = new GetTeamList(service.get());
        team.startToGetTeamList(false);
        waitFor(() -> team.getDocList().size() == 6);
        assertEquals("內科主任", team.getDocList().get("王大明").getTitle());
    }

    @Test
    public void aTeamFileThatStopsParsingStillAnswersTheMenu() throws Exception {
        // Two lines of six comma-separated fields. The third field of the second line is not a
        // digit where the first line has 1. The menu still answers, listing only the first line's
        // department.
        FilesStub.team = "王大明,內科,1,內科主任,d001,10\n周骨科,骨科,一,主治醫師,d007,40\n";
        MainMenu menu = openMenu();
        app.sendBroadcast(new Intent(CommandPool.callService).putExtra("Intent.Flag", 1019));
        ListView departments = menu.findViewById(R.id.secondListView);
        waitFor(() -> departments.getAdapter() instanceof MainMenu.ShowTeamDepartmentTable);
        assertEquals("內科", departments.getAdapter().getItem(0));
        assertEquals(1, departments.getAdapter().getCount());
    }
}

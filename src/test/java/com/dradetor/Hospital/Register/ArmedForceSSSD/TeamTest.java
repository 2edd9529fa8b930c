/*
 * Tests of the doctor team screens. The menu tile tagged 1007 shows a second list of departments,
 * and a department's button opens Team, which has one row per doctor. Tagged buttons on a row
 * toggle its memo text. The tests also check that a memo served by FilesStub replaces the bundled
 * one and is written under doctor in the files directory, and that doctor pictures are downloaded
 * there and reused. Rows are bound again through getView to read their state after each click.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetor.Hospital.Register.ArmedForceSSSD.Function.Team;
import com.dradetor.mobile.register.common.libary.CommonFunctionCallBackActivity;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubs.FilesStub;

public class TeamTest extends AppTestBase {

    /**
     * Checks that the department list is visible, then clicks the btm view of the row whose
     * btmText equals the name. An AssertionError means that no row matched.
     */
    private Team openTeam(MainMenu menu, String department) {
        menu.findViewById(R.id.base).findViewWithTag("1007").performClick();
        ListView departments = menu.findViewById(R.id.secondListView);
        assertEquals(View.VISIBLE, departments.getVisibility());
        for (int i = 0; i < departments.getAdapter().getCount(); i++) {
            View row = departments.getAdapter().getView(i, null, departments);
            if (((TextView) row.findViewById(R.id.btmText)).getText().toString().equals(department)) {
                row.findViewById(R.id.btm).performClick();
                return next(menu, Team.class);
            }
        }
        throw new AssertionError("no " + department);
    }

    /**
     * Binds row 0 afresh and returns its memo text, or null when the memo view is not visible.
     */
    private String memo(ListView doctors) {
        TextView memo = doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.memo);
        return memo.getVisibility() == View.VISIBLE ? memo.getText().toString() : null;
    }

    @Test
    public void aDepartmentsDoctorsShowOneOfTheirTextsAtATime() throws Exception {
        Team team = openTeam(openMenu(), "內科");
        ListView doctors = team.findViewById(R.id.base);
        assertEquals(2, doctors.getAdapter().getCount());
        View row = doctors.getAdapter().getView(0, null, doctors);
        assertEquals("王大明", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("內科主任", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals(null, memo(doctors));

        // Clicking 333 shows one text, and clicking 332 replaces it and selects 332. Clicking 332
        // again hides the memo, so at most one text shows.
        row.findViewWithTag("333").performClick();
        assertEquals("高血壓\n心律不整\n心臟衰竭", memo(doctors));
        doctors.getAdapter().getView(0, null, doctors).findViewWithTag("332").performClick();
        assertEquals("示範醫院內科主治醫師\n示範醫院心臟內科主任", memo(doctors));
        assertTrue(doctors.getAdapter().getView(0, null, doctors).findViewWithTag("332").isSelected());
        doctors.getAdapter().getView(0, null, doctors).findViewWithTag("332").performClick();
        assertEquals(null, memo(doctors));
        team.findViewById(R.id.ret).performClick();
        assertTrue(team.isFinishing());
    }

    @Test
    public void theMemoOfTheFilesServerReplacesTheBundledOne() throws Exception {
        // Adds a new department's doctor as the first team entry of the bundled memo.json text.
        // Seeing that department proves that the served memo replaced the bundled one.
        String memo = new String(Files.readAllBytes(Paths.get("stubs/data/memo.json")), StandardCharsets.UTF_8)
                .replace("\"teamlist\": [", "\"teamlist\": [\n    {\"name\": \"周骨科\", \"deptName\": \"骨科\", \"title\": \"主治醫師\", \"pictureID\": \"d007\"},");
        FilesStub.memo = memo;
        MainMenu menu = openMenu();
        // Waits until the shared memo list groups a team under the new department, then checks
        // both files written under doctor.
        waitFor(() -> CommonFunctionCallBackActivity.share.getMemoList.getTeamItemListByDept().containsKey("骨科"));
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "doctor/memo.txt").toPath()),
                StandardCharsets.UTF_8).contains("周骨科"));
        assertTrue(new File(app.getFilesDir(), "doctor/healthlist.txt").exists());
        ListView doctors = openTeam(menu, "骨科").findViewById(R.id.base);
        assertEquals("周骨科", ((TextView) doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aPictureIsDownloadedIntoTheCacheAndReadFromThere() throws Exception {
        ListView doctors = openTeam(openMenu(), "小兒科").findViewById(R.id.base);
        // the row on screen: the storage server's picture replaces the placeholder
        ImageView shown = doctors.getChildAt(0).findViewById(R.id.picture);
        // Width 120 tells the downloaded picture apart from the placeholder, and d004.jpg must
        // then be on disk.
        waitFor(() -> shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 120);
        assertTrue(new File(app.getFilesDir(), "doctor/d004.jpg").exists());
        // bound again: from the cache
        ImageView again = doctors.getAdapter().getView(0, null, doctors).findViewById(R.id.picture);
        assertEquals(120, ((BitmapDrawable) again.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aRecycledRowKeepsThePictureOfTheDoctorItNowShows() throws Exception {
        ListView doctors = openTeam(openMenu(), "內科").findViewById(R.id.base);
        File first = new File(app.getFilesDir(), "doctor/d001.jpg");
        File second = new File(app.getFilesDir(), "doctor/d002.jpg");
        // Both pictures must be on disk and given time to finish before the first is deleted,
        // which forces a new download for row 0.
        waitFor(() -> first.length() > 0 && second.length() > 0);
        Thread.sleep(300);
        assertTrue(first.delete());
        // a row starts 王大明's download, then shows 李小華 from the cache before it ends
        View row = doctors.getAdapter().getView(0, null, doctors);
        // Passing row as convertView reuses it for position 1, whose picture comes from the cache
        // while position 0's download runs.
        row = doctors.getAdapter().getView(1, row, doctors);
        ImageView picture = row.findViewById(R.id.picture);
        Bitmap cached = ((BitmapDrawable) picture.getDrawable()).getBitmap();
        waitFor(() -> first.length() > 0);
        Thread.sleep(300);
        waitFor(() -> true);
        // Once the first file is written again, the reused row must still hold position 1's cached
        // bitmap and not the late download.
        assertSame(cached, ((BitmapDrawable) picture.getDrawable()).getBitmap());
    }
}

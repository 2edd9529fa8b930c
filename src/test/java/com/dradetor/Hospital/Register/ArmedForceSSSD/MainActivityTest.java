/*
 * Drives MainActivity's identity and privacy form through four cases: the first start, a patient
 * found and stored, the refusal of each bad field or an unknown patient, and skipping the form.
 * start() sets the activity up before createStartedService runs. The tests then press dialog
 * buttons one after another, as each confirmation leads to the next step. The privacy flag in the
 * common preferences decides whether the form is shown, and the UserInfo preferences hold the
 * checked patient.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.dradetor.mobile.register.common.libary.data.UserInfo;
import com.dradetor.mobile.register.common.libary.subfunction.InputHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainActivityTest extends AppTestBase {

    /**
     * MainActivity is set up first; the inherited createStartedService call comes after, and the
     * first test expects service to be set once it returns.
     */
    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        createStartedService();
        return main;
    }

    private String privacy() {
        // Returns "0" while the flag has never been written; it reads "1" once the notice is
        // accepted or skipped, and "0" again after the menu's reset.
        return app.getSharedPreferences("common", Context.MODE_PRIVATE).getString("privacy", "0");
    }

    @Test
    public void firstStartUnpacksTheDoctorFilesAndShowsTheIdentityForm() {
        MainActivity main = start();

        // After the first start, the doctor folder in the app's files holds memo.txt.
        assertTrue(new File(app.getFilesDir(), "doctor/memo.txt").exists());
        assertNotNull(service);
        View base = main.findViewById(R.id.base);
        // Buttons of the form, found by tag inside the base view; a failure message names the
        // missing tag.
        for (String tag : new String[]{"1001", "1002", "1003", "1004", "1005", "1011", "1012"}) {
            assertNotNull(tag, base.findViewWithTag(tag));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.privaceView).getVisibility());
    }

    @Test
    public void aKnownPatientIsCheckedStoredAndSentToTheMenu() throws Exception {
        MainActivity main = start();
        // A lower-case ID, which is stored upper-case below; year 69 is in the short form the form
        // asks for, since a four-digit year is refused in the next test.
        fill(main, "a123456789", "69", "5", "20");
        main.findViewById(R.id.base).findViewWithTag("1011").performClick();
        // no password: the reminder first, then the check with the hospital
        assertTrue(message(dialog()).contains("設定密碼"));
        press(AlertDialog.BUTTON_NEGATIVE);
        // The hospital check answers later, so the test waits for the welcome text.
        waitFor(() -> message(dialog()).contains("歡迎使用本系統"));

        assertTrue(message(dialog()).startsWith("王◎明 您好"));
        // The user is saved as one string under key user, which UserInfo parses back; the name is
        // the one the check returned.
        UserInfo user = new UserInfo(app.getSharedPreferences("UserInfo", 0).getString("user", " "));
        assertEquals("A123456789", user.getUserID());
        assertEquals(69, user.getBirthday_Year());
        assertEquals(5, user.getBirthday_Month());
        assertEquals(20, user.getBirthday_Day());
        assertEquals("王◎明", user.getUserName());
        assertTrue(user.isLegal());
        // The password field was left empty, which is why the reminder came first.
        assertFalse(user.isHavePassword());

        // Accepting the privacy notice sets the flag to 1 and leads on to MainMenu.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("1", privacy());
        next(main, MainMenu.class);
    }

    @Test
    public void eachWrongFieldAndAnUnknownPatientStopTheCheck() throws Exception {
        MainActivity main = start();
        // Each case holds ID, year, month and day, then the message expected. Only one field is
        // wrong in each, and a year with a decimal point is refused like a four-digit year.
        String[][] cases = {
                {"A12345678", "69", "5", "20", "身分證不正確，請再確認一次"},
                {"A123456789", "1980", "5", "20", "請輸入國曆年份，勿使用西元年或是空白"},
                {"A123456789", "79.5", "5", "20", "請輸入國曆年份，勿使用西元年或是空白"},
                {"A123456789", "69", "13", "20", "月份輸入不正確"},
                {"A123456789", "69", "5", "32", "日期輸入不正確"},
        };
        assertRefused(main, "1011", cases);
        // the library's input dialogs take digits only
        Button field = new Button(main);
        // The input dialog writes its result into the view it is given, here a plain Button tagged
        // like the year field.
        field.setTag("1002");
        new InputHelper(main).inputDataDialog(field, "   請輸入出生年   ");
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).append("7a9");
        press(AlertDialog.BUTTON_POSITIVE);
        // Letters typed into either dialog are dropped: 7a9 becomes 79, and 1b2 becomes 12.
        assertEquals("79", field.getText().toString());
        new InputHelper(main).inputCheckCodeDialog(field, "   請輸入驗證碼   ", InputType.TYPE_CLASS_NUMBER, null);
        ((EditText) dialog().findViewById(R.id.editTextDialogUserInput)).append("1b2");
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("12", field.getText().toString());
        // a password set in the form skips the reminder; the hospital doesn't know this birth date
        fill(main, "A123456789", "69", "5", "21");
        // Tag 1005 is the password field.
        type(main.findViewById(R.id.base).findViewWithTag("1005"), "1234");
        main.findViewById(R.id.base).findViewWithTag("1011").performClick();
        waitFor(() -> message(dialog()).startsWith("查無此病患資料"));

        // A refused patient leaves no stored user and starts no next activity.
        assertNull(app.getSharedPreferences("UserInfo", 0).getString("user", null));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void skippingHidesTheFormOnTheNextStartUntilTheMenuResetsIt() throws Exception {
        MainActivity main = start();
        // Tag 1006 hides the privacy view at once, and accepting through tag 1012 still writes 1.
        main.findViewById(R.id.base).findViewWithTag("1006").performClick();
        assertEquals(View.GONE, main.findViewById(R.id.privaceView).getVisibility());
        main.findViewById(R.id.base).findViewWithTag("1012").performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("1", privacy());
        MainMenu menu = next(main, MainMenu.class);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the flag at 1, the next start has no form at all and goes straight to the menu.
        assertNull(again.findViewById(R.id.privaceView));
        next(again, MainMenu.class);

        // The menu first shows the startup notice, which is dismissed before tag 1014 is tapped.
        waitFor(() -> message(dialog()).equals(STARTUP_NOTICE));
        press(AlertDialog.BUTTON_NEUTRAL);
        menu.findViewById(R.id.base).findViewWithTag("1014").performClick();
        press(AlertDialog.BUTTON_NEUTRAL);
        // Tag 1014 and its confirmation put the flag back to 0 and leave a stored user that is no
        // longer legal, so a third start shows the form again.
        assertEquals("0", privacy());
        assertFalse(new UserInfo(app.getSharedPreferences("UserInfo", 0).getString("user", " ")).isLegal());
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, third.findViewById(R.id.privaceView).getVisibility());
    }
}

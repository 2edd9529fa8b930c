package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class MainActivityTest extends AppTestBase {

    @Test
    public void firstStartUnpacksTheDoctorFilesAndShowsTheIdentityForm() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(new File(app.getFilesDir(), "doctor/memo.txt").exists());
        View base = main.findViewById(R.id.base);
        for (String tag : new String[]{"1001", "1002", "1003", "1004", "1005", "1011", "1012"}) {
            assertNotNull(tag, base.findViewWithTag(tag));
        }
        assertEquals(View.VISIBLE, main.findViewById(R.id.privaceView).getVisibility());
    }
}

/*
 * Draws the launcher activity with Robolectric's native graphics at 360 by 640 dp, xhdpi, and
 * writes it as a PNG file.
 */
package com.dradetor.Hospital.Register.ArmedForceSSSD;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (run by ScreenshotMain, not by surefire): the launcher activity in Robolectric, against
 * the stubs, drawn to target/screenshots/main.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenshotCapture extends AppTestBase {

    @Test
    public void launcherScreen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        createStartedService();
        // Drawing waits until service holds a value.
        waitFor(() -> service.get() != null);
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size in pixels, 720 by 1280 at xhdpi's factor
        // of 2.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/main.png");
        // mkdirs creates target/screenshots if it is absent, and compress must report success or
        // the test fails.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("wrote " + out.getAbsolutePath());
    }
}

package com.talnono.vvuser;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app in its host, Robolectric, with the backend replacement
 * running. Android's launcher intent opens the app; this prints what the first screen shows and,
 * where the machine can draw (Robolectric's native graphics, x86_64), saves a screenshot.
 */
public class Start extends AppTestBase {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity_Main main = Robolectric.buildActivity(Activity_Main.class, launch).setup().get();
        settle();
        View root = main.getWindow().getDecorView();
        System.out.println("First screen: " + main.getLocalClassName());
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        if (GraphicsMode.Mode.NATIVE.name().equals(System.getProperty("robolectric.graphicsMode"))) {
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            File file = new File(System.getProperty("screenshot.dir", "target/screenshots"), "start.png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file);
        }
    }
}

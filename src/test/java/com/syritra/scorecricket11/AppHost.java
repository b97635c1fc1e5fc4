package com.syritra.scorecricket11;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches the app's launcher activity under Robolectric, the app's host here, with the
 * Score11 API stand-in running. It runs the main looper until the app settles, follows the
 * activity the app starts, prints that activity's name and visible texts, and saves a screenshot
 * of it as target/screenshot.png. Not a test: run it with mvn test -Dtest=AppHost.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends ScreenTestBase {

    @Test
    public void launch() throws Exception {
        Activity current = launch(SplashActivity.class, new Intent());
        settle(2000);
        Intent next;
        while ((next = shadowOf(current).getNextStartedActivity()) != null) {
            current = launch(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            settle(2000);
        }
        System.out.println("Activity: " + current.getClass().getSimpleName());
        System.out.println("Texts: " + texts(current));

        View root = current.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshot.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }
}

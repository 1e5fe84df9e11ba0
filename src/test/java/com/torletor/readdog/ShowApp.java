/*
 * Drives the main activity through its five bottom tabs under Robolectric, with native graphics on
 * a 360x640dp xhdpi screen. After each tab click it draws whichever activity is then showing into
 * a bitmap and writes it as a PNG. Network access goes through AppTestBase's stub server, which is
 * started before the test runs.
 */
package com.torletor.readdog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torletor.readdog.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): the app under Robolectric against the stub book server, saving a
 * PNG of what each of the five tabs shows under target/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShowApp extends AppTestBase {

    @Test
    public void showTabs() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The two arrays run in parallel: the view for tabs[i] is saved as tab-names[i].png.
        int[] tabs = {R.id.tabHome, R.id.tabCategory, R.id.tabHotSort, R.id.tabShelf, R.id.tabMe};
        String[] names = {"home", "category", "ranking", "shelf", "me"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            Activity shown = main;
            // A tab may start a separate activity instead of switching in place; that activity is
            // then built from the intent and captured instead.
            Intent started = shadowOf(main).getNextStartedActivity();
            if (started != null) {
                shown = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
                        .asSubclass(Activity.class), started).setup().get();
            }
            // Waits a fixed three seconds while idling the main looper, so server replies and
            // images can arrive before the capture.
            long end = System.currentTimeMillis() + 3000;
            waitFor(() -> System.currentTimeMillis() > end);
            save(shown.getWindow().getDecorView(), "target/tab-" + names[i] + ".png");
        }
    }

    private static void save(View root, String path) throws Exception {
        // Uses the decor view's laid-out size, which is non-zero only because the activity was
        // fully set up.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * Adds leads 2 and 3 for Ana on the server and launches the app. It waits for both rows and saves
 * the leads tab, then switches to the badge tab, waits for the QR image and saves that too. NATIVE
 * graphics mode gives real pixels when views draw.
 */
package com.norralix.secla2018;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The start: the app against the stand-in, each tab saved as a PNG under target/ (see README). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host.start();
        Host.scannedElsewhere("QR-BEN-0002");
        Host.scannedElsewhere("QR-EVA-0003");
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        Host.waitFor(() -> Host.rows(activity).size() == 2);
        save(activity, "target/leads.png");
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(1);
        Host.waitFor(() -> ((ImageView) activity.findViewById(R.id.my_badge_qr)).getDrawable() != null);
        save(activity, "target/badge.png");
    }

    private static void save(MainActivity activity, String file) throws Exception {
        // Idles once so pending layout and callbacks finish before drawing.
        Host.waitFor(() -> true);
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream creates no directories, so target/ must exist; PNG ignores the quality
        // argument.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

/*
 * The phone's stand-in: runs the app in Robolectric as a phone would, with Bluetooth on and the
 * analyser stand-in paired (settings analyser.name and analyser.address). It starts MainActivity,
 * runs the app's main looper for phone.seconds seconds (default 3), writes a picture of the window
 * to target/phone.png and prints the texts of the status labels. It does the host's part only:
 * no taps. Run it with the README's start command.
 */
package com.obdavio.phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obdavio.analyser.AnalyserSocket;
import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.tabcomapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Phone {

    @Test
    public void start() throws Exception {
        AnalyserSocket.pair();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        long end = System.currentTimeMillis() + 1000L * Long.getLong("phone.seconds", 3);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(2);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        try (OutputStream png = new FileOutputStream("target/phone.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Window picture: target/phone.png");
        for (int id : new int[]{R.id.t, R.id.s, R.id.connectStatus, R.id.lastCon}) {
            TextView label = (TextView) activity.findViewById(id);
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + label.getText());
        }
    }
}

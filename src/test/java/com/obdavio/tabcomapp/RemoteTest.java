/*
 * Checks the remote page: the analyser's screen frame drawn the right way up, and each button and
 * keypad key sending its key code once. Key requests are picked out of everything the analyser
 * received, so the data, status and screen requests of the link's cycle that arrive in between are
 * skipped.
 */
package com.obdavio.tabcomapp;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.Button;
import android.widget.PopupWindow;

import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.variable.variables;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RemoteTest extends AppTest {

    private static List<Integer> keysSent() {
        List<Integer> keys = new ArrayList<>();
        for (List<Integer> request : received()) {
            // A key request is three bytes starting with 7, and its last byte is the key plus 7
            // kept to one byte; key 0xEB (235) must end with 242.
            if (request.size() == 3 && request.get(0) == 7) {
                assertEquals(request.get(1) + 7 & 0xFF, (int) request.get(2));
                keys.add(request.get(1));
            }
        }
        return keys;
    }

    private static void press(Button button, int code) {
        // The count taken before the click marks where this press's code must appear, so codes
        // from earlier presses are not mistaken for it.
        int before = keysSent().size();
        button.performClick();
        runUntil(() -> keysSent().size() > before);
        assertEquals(button.getText() + " sends its code", code, (int) keysSent().get(before));
    }

    private static void assertColour(int expected, int actual) {
        // Each colour channel may differ by 1, and alpha is not compared.
        assertEquals(Color.red(expected), Color.red(actual), 1);
        assertEquals(Color.green(expected), Color.green(actual), 1);
        assertEquals(Color.blue(expected), Color.blue(actual), 1);
    }

    @Test
    public void screenFrameShowsOnTheRemotePageTheRightWayUp() throws Exception {
        // The LCD's top-left 8 x 8 pixels set, all else clear.
        byte[] frame = new byte[1801];
        for (int row = 0; row < 8; row++) {
            frame[8 + 16 * row] = (byte) 0xFF;
        }
        giveFrame("screen.hex", frame);
        start();
        connect();
        runUntil(() -> RemoteControlFragment.imageView.getDrawable() != null);

        Bitmap screen = ((BitmapDrawable) RemoteControlFragment.imageView.getDrawable()).getBitmap();
        int w = screen.getWidth(), h = screen.getHeight();
        assertEquals(w, h);
        int lcd = Color.parseColor(variables.normalScreenColor);
        // Samples sit 2 % in from the edges and only the top-left one must be black, so an image
        // flipped either way fails on a corner.
        assertColour(Color.BLACK, screen.getPixel(w / 50, h / 50));
        assertColour(lcd, screen.getPixel(w / 50, h - h / 50));
        assertColour(lcd, screen.getPixel(w - w / 50, h / 50));
        assertColour(lcd, screen.getPixel(w / 2, h / 2));
    }

    @Test
    public void eachButtonAndKeypadKeySendsItsCodeOnce() {
        start();
        RemoteControlFragment.btn_keyboard.performClick();
        // Before connecting, a click on the keypad button opens no keypad, so the button stays
        // enabled.
        assertTrue("no keypad before connecting", RemoteControlFragment.btn_keyboard.isEnabled());
        connect();

        Object[][] remote = {{RemoteControlFragment.btn_up, 12}, {RemoteControlFragment.btn_down, 13},
                {RemoteControlFragment.btn_left, 11}, {RemoteControlFragment.btn_right, 10},
                {RemoteControlFragment.btn_ok, 14}, {RemoteControlFragment.btn_store, 17},
                {RemoteControlFragment.btn_data, 16}, {RemoteControlFragment.btn_menu, 15},
                {RemoteControlFragment.btn_clear, 18}, {RemoteControlFragment.btn_print, 20},
                {RemoteControlFragment.btn_s_1, 0xE1}, {RemoteControlFragment.btn_s_2, 0xE2},
                {RemoteControlFragment.btn_s_3, 0xE3}, {RemoteControlFragment.btn_s_4, 0xE4},
                {RemoteControlFragment.btn_s_5, 0xE5}, {RemoteControlFragment.btn_s_6, 0xE6},
                {RemoteControlFragment.btn_s_7, 0xE7}, {RemoteControlFragment.btn_s_8, 0xE8},
                {RemoteControlFragment.btn_s_9, 0xE9}, {RemoteControlFragment.btn_s_10, 0xEA},
                {RemoteControlFragment.btn_s_11, 0xEB}};
        for (Object[] key : remote) {
            press((Button) key[0], (Integer) key[1]);
        }

        // A press while a key is pending is dropped.
        int before = keysSent().size();
        // Two clicks with no looper time between them: only up's 12 must be sent, and down's 13 is
        // dropped.
        RemoteControlFragment.btn_up.performClick();
        RemoteControlFragment.btn_down.performClick();
        run(200);
        assertEquals(List.of(12), keysSent().subList(before, keysSent().size()));

        RemoteControlFragment.btn_keyboard.performClick();
        PopupWindow keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(keypad.isShowing());
        // The keypad button is disabled while the keypad shows, and dismissing the keypad enables
        // it again.
        assertFalse(RemoteControlFragment.btn_keyboard.isEnabled());
        int[][] keys = {{R.id.btn_key_0, 0}, {R.id.btn_key_1, 1}, {R.id.btn_key_2, 2}, {R.id.btn_key_3, 3},
                {R.id.btn_key_4, 4}, {R.id.btn_key_5, 5}, {R.id.btn_key_6, 6}, {R.id.btn_key_7, 7},
                {R.id.btn_key_8, 8}, {R.id.btn_key_9, 9}, {R.id.btn_dot, 19}, {R.id.btn_c, 18}, {R.id.btn_e, 14}};
        for (int[] key : keys) {
            press((Button) keypad.getContentView().findViewById(key[0]), key[1]);
        }
        keypad.getContentView().findViewById(R.id.btn_dismiss).performClick();
        assertFalse(keypad.isShowing());
        assertTrue(RemoteControlFragment.btn_keyboard.isEnabled());
    }
}

/*
 * Checks CSV recording: the file it starts, the lines it adds, what is blocked while it runs, the
 * Wi-Fi and share handling when it stops, and how a lost link is retried and recording resumed in
 * a new file. Tests find files in the recordings folder and count failed connects in the log file,
 * so startRecording empties both before starting.
 */
package com.obdavio.tabcomapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.obdavio.analyser.AnalyserSocket;
import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.function.function;
import com.obdavio.utilities.SampleData;
import com.obdavio.variable.variables;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordTest extends AppTest {

    private static File[] recordings() {
        // The name fields are fixed-width and zero-padded, so sorting by name puts the files in
        // the order of the times in their names.
        File[] files = function.root.listFiles((dir, name) -> name.matches("TabCom-\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.csv"));
        Arrays.sort(files);
        return files;
    }

    private static List<String> lines(File file) throws IOException {
        return Files.readAllLines(file.toPath());
    }

    private static int failedConnects() throws IOException {
        File log = new File(function.logRoot, "log.txt");
        // With limit -1 trailing empty parts are kept, so the part count is one more than the
        // number of matches; a log holding the message twice splits into three parts and gives 2.
        return log.exists() ? new String(Files.readAllBytes(log.toPath())).split("The analyser does not answer", -1).length - 1 : 0;
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void startRecording() {
        // Clearing old files and the log makes recordings()[0] this test's file and starts the
        // retry count from this run.
        for (File old : function.root.exists() ? function.root.listFiles() : new File[0]) old.delete();
        new File(function.logRoot, "log.txt").delete();
        start();
        connect();
        // A frame has arrived before the switch goes on, so the new file already gets a first line
        // of values.
        runUntil(() -> label(R.id.t).equals("12:30:45"));
        MainActivity.aSwitch.setChecked(true);
        assertEquals("Recording started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsALineEveryFiveSecondsFromTheLatestFrameAndSharesTheFile() throws Exception {
        startRecording();
        File file = recordings()[0];
        // Three lines: names, units, then one line of values from the latest frame.
        assertEquals(Arrays.asList("\"O2\";\"CO2\";\"CO\";\"NO\";\"SO2\";", "\"%\";\"%\";\"ppm\";\"ppm\";\"ppm\";",
                "\"20.9\";\"3.5\";\"12\";\"5\";\"3\";"), lines(file));

        // A new frame with O2 at 19.5 %.
        byte[] frame = new byte[643];
        // The frame is built from the default data frame's hex text with one byte changed, then
        // handed to the analyser through giveFrame.
        List<String> hex = Arrays.asList(new String(Files.readAllBytes(new File("stubs/frames/data.hex").toPath())).trim().split("\\s+"));
        for (int i = 0; i < frame.length; i++) frame[i] = (byte) Integer.parseInt(hex.get(i), 16);
        frame[84] = (byte) 195;
        giveFrame("data.hex", frame);
        // 5000 ms is one recording interval, so one more line is expected, with values from the
        // changed frame.
        run(5000);
        assertEquals("\"19.5\";\"3.5\";\"12\";\"5\";\"3\";", lines(file).get(3));
        assertEquals(4, lines(file).size());

        // While recording, Show data and the screen change give the notice.
        drawer(R.id.nav_item_show_data);
        assertEquals("Not available while recording", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        RemoteControlFragment.btn_changeScreen.performClick();
        assertEquals("Not available while recording", ShadowToast.getTextOfLatestToast());

        WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned off before stopping so the check below shows that stopping turned it
        // back on.
        wifi.setWifiEnabled(false);
        MainActivity.aSwitch.setChecked(false);
        assertEquals("Recording saved: " + function.root + " - " + file.getName(), ShadowToast.getTextOfLatestToast());
        assertTrue(wifi.isWifiEnabled());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The chooser wraps a SEND intent whose stream is the recording's path as a file URI.
        assertEquals("file://" + file.getPath(), share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // Over 6000 ms, more than one interval, no line is added once recording has stopped.
        run(6000);
        assertEquals(4, lines(file).size());
    }

    @Test
    public void lostLinkBlanksEverythingRetriesEverySecondAndResumesRecordingIntoANewFile() throws Exception {
        // With OPT9 on the list has a Tgas row, which must read no data after the link is lost.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(variables.OPT9, true).commit();
        startRecording();
        File first = recordings()[0];
        AnalyserSocket.setOn(false);
        runUntil(() -> ReceivingTask.GetTabComStatus() == 1);

        assertEquals("Disconnected", label(R.id.connectStatus));
        assertFalse(RemoteControlFragment.btn_up.isEnabled());
        assertFalse(MainActivity.aSwitch.isEnabled());
        Bitmap screen = ((BitmapDrawable) RemoteControlFragment.imageView.getDrawable()).getBitmap();
        // Every 7th pixel in both directions is sampled to check that the screen image was cleared
        // to white.
        for (int y = 0; y < screen.getHeight(); y += 7) {
            for (int x = 0; x < screen.getWidth(); x += 7) {
                assertEquals(Color.WHITE, screen.getPixel(x, y));
            }
        }
        assertEquals("no data", SampleData.component1.getValue());
        assertEquals("no data", SampleData.component42.getValue());
        assertEquals("no data", SampleData.component45.getValue());
        assertEquals(List.of("Tgas no data -----"), rows());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());

        int lines = lines(first).size();
        int tries = failedConnects();
        // Three seconds of looper time must log three more failed connects, one a second, while
        // the first file gains no lines.
        run(3000);
        assertEquals(tries + 3, failedConnects());
        assertEquals(lines, lines(first).size());

        Thread.sleep(1000);
        AnalyserSocket.setOn(true);
        runUntil(() -> "Connected".equals(label(R.id.connectStatus)));
        assertFalse(progress.isShowing());
        assertTrue(RemoteControlFragment.btn_up.isEnabled());
        // After the reconnect, recording goes on in a second file with its own header instead of
        // appending to the first.
        assertEquals(2, recordings().length);
        File second = recordings()[1];
        assertNotEquals(first, second);
        assertTrue(lines(second).get(0).startsWith("\"O2\";"));
    }

    @Test
    public void exitWhileRecordingEndsTheFile() throws Exception {
        startRecording();
        File file = recordings()[0];
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 4100 ms covers the four-second close delay; after destroy, 6000 ms more must add no line
        // to the file.
        run(4100);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        int lines = lines(file).size();
        run(6000);
        assertEquals(lines, lines(file).size());
    }

    @Test
    public void thirtyFailedRetriesCloseTheDialog() throws Exception {
        startRecording();
        AnalyserSocket.setOn(false);
        runUntil(() -> ReceivingTask.GetTabComStatus() == 1);
        Dialog progress = ShadowDialog.getLatestDialog();
        // After 28 s the dialog still shows; by 30 s it has closed with exactly 30 failed connects
        // logged, and 5 s more adds none.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(28));
        assertTrue(progress.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(progress.isShowing());
        int tries = failedConnects();
        assertEquals(30, tries);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(tries, failedConnects());
    }
}

/*
 * Drives MainActivity through connecting, a failed connect and leaving, checking labels, button
 * states, the saved address, the log and the bytes the analyser received. Each test builds the
 * activity with start() or by hand, then uses AppTest's drawer, device-list and looper helpers,
 * and AppTest's @After hook resets the link and the shared statics between tests.
 */
package com.obdavio.tabcomapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavio.analyser.AnalyserSocket;
import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.function.function;
import com.obdavio.variable.variables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ConnectTest extends AppTest {

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void bluetoothOffAsksFirstThenConnectsThroughTheDeviceList() {
        AnalyserSocket.pair();
        // With the adapter off before setup, the first activity MainActivity starts for a result
        // must be the enable request, with request code 3.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowActivity.IntentForResult enable = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        assertEquals(3, enable.requestCode);
        // Bluetooth is turned on before the OK result is delivered, as it would be after the user
        // agreed.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(enable.intent, Activity.RESULT_OK, null);

        // Back in the device list changes nothing.
        drawer(R.id.nav_item_connect);
        DeviceListActivity list = open(DeviceListActivity.class);
        ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Analyser\n00:12:6F:20:4A:31", devices.getAdapter().getItem(0));
        // Leaving the list with back gives RESULT_CANCELED, so after comeBack no address is
        // stored, lastCon keeps its placeholder and the link status stays 0.
        list.onBackPressed();
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        comeBack(list);
        assertEquals("-----", label(R.id.lastCon));
        assertEquals(0, ReceivingTask.GetTabComStatus());

        connect();
        // A successful connect stores the picked address under variables.macKey and shows it as
        // the last connection.
        assertEquals("00:12:6F:20:4A:31", PreferenceManager.getDefaultSharedPreferences(activity).getString(variables.macKey, null));
        assertEquals("00:12:6F:20:4A:31", label(R.id.lastCon));
        assertEquals("Connected", label(R.id.connectStatus));
        assertTrue(activity.findViewById(R.id.rec).isEnabled());
        assertTrue(RemoteControlFragment.btn_s_11.isEnabled());

        // The request cycle: data, screen, status, screen, screen, then data again.
        runUntil(() -> received().size() >= 6);
        // Each three-byte request ends with the sum of its first two bytes, the rule RemoteTest
        // checks for key requests: 6 + 0 = 6 and 0x11 + 0 = 0x11.
        assertEquals(bytes(6, 0, 6), received().get(0));
        assertEquals(bytes(32, 6, 4, 0, 0, 0, 0x80, 3, 0), received().get(1));
        assertEquals(bytes(0x11, 0, 0x11), received().get(2));
        assertEquals(received().get(1), received().get(3));
        assertEquals(received().get(1), received().get(4));
        assertEquals(bytes(6, 0, 6), received().get(5));
    }

    @Test
    public void connectToAnAnalyserThatIsOffFailsAndIsLogged() throws Exception {
        start();
        // The analyser stops answering after the pairing in start(), so pickDevice reaches a
        // connect attempt that fails.
        AnalyserSocket.setOn(false);
        File log = new File(function.logRoot, "log.txt");
        // Deleting the log first means the texts found below were written by this connect attempt.
        log.delete();
        pickDevice();
        run(100);

        // A failed connect leaves status 1, unlike the 0 seen after only cancelling the device
        // list.
        assertEquals(1, ReceivingTask.GetTabComStatus());
        assertEquals("Disconnected", label(R.id.connectStatus));
        assertFalse(RemoteControlFragment.btn_up.isEnabled());
        assertFalse(activity.findViewById(R.id.rec).isEnabled());
        String logged = new String(Files.readAllBytes(log.toPath()));
        assertTrue(logged, logged.contains("java.io.IOException: The analyser does not answer"));
        assertTrue(logged.contains("at com.obdavio.tabcomapp.ReceivingTask.connection"));
    }

    @Test
    public void backAsksAndYesStopsTheLinkAndClosesAfterFourSeconds() {
        start();
        connect();

        activity.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        run(100);
        assertEquals("Connected", label(R.id.connectStatus));
        assertTrue(RemoteControlFragment.btn_up.isEnabled());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper clock moves 100 ms with no real-time sleeps; the link is already down, yet
        // the activity only finishes after four more seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(0, ReceivingTask.GetTabComStatus());
        assertEquals("Disconnected", label(R.id.connectStatus));
        assertFalse(RemoteControlFragment.btn_up.isEnabled());
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }
}

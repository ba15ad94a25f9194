package com.obdavio.tabcomapp;

import android.app.Activity;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavio.analyser.AnalyserSocket;
import com.obdavio.commands.buttons;
import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.variable.variables;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs MainActivity as the phone does, with the analyser stand-in paired, and gives the tests the
 * user's steps: the drawer, the device list, and time for the link's timer and thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    ShadowActivity.IntentForResult request;

    MainActivity start() {
        AnalyserSocket.pair();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return activity = controller.get();
    }

    /** Runs the main looper for ms of its clock, with real time for ReceiveThread between steps. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void runUntil(BooleanSupplier condition) {
        for (int t = 0; t < 1000 && !condition.getAsBoolean(); t++) {
            run(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    void drawer(int item) {
        ((NavigationView) activity.findViewById(R.id.shitstuff)).getMenu().performIdentifierAction(item, 0);
    }

    /** The user taps the tab at index in the activity's tabs, and its page comes into view. */
    static void tab(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(index).select();
        run(500);
        assertEquals(index, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
    }

    /** The measurement list's rows as shown: "name value unit". */
    List<String> rows() {
        run(50);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.note_recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.value)).getText()
                    + " " + ((TextView) row.findViewById(R.id.unit)).getText());
        }
        return rows;
    }

    /** The user goes to the activity that MainActivity started for a result. */
    <T extends Activity> T open(Class<T> type) {
        request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        controller.pause().stop();
        return Robolectric.buildActivity(type, request.intent).setup().get();
    }

    /** ... and comes back from it with its result, as Android returns to MainActivity. */
    void comeBack(Activity from) {
        controller.restart();
        shadowOf(activity).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        controller.resume();
    }

    /** Drawer Connect, then the first paired device in DeviceListActivity. */
    void pickDevice() {
        drawer(R.id.nav_item_connect);
        DeviceListActivity list = open(DeviceListActivity.class);
        ListView devices = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        devices.performItemClick(null, 0, 0);
        comeBack(list);
    }

    void connect() {
        pickDevice();
        runUntil(() -> ReceivingTask.GetTabComStatus() == 2 && RemoteControlFragment.btn_up.isEnabled());
    }

    /** The requests the analyser received, as lists of unsigned bytes. */
    static List<List<Integer>> received() {
        List<List<Integer>> requests = new ArrayList<>();
        synchronized (AnalyserSocket.received()) {
            for (byte[] request : AnalyserSocket.received()) {
                List<Integer> bytes = new ArrayList<>();
                for (byte b : request) bytes.add(b & 0xFF);
                requests.add(bytes);
            }
        }
        return requests;
    }

    static List<Integer> bytes(Integer... values) {
        return Arrays.asList(values);
    }

    /**
     * Points the analyser at a copy of its default frames in which the named one is replaced.
     */
    static void giveFrame(String name, byte[] frame) throws IOException {
        File folder = Files.createTempDirectory("frames").toFile();
        for (File given : new File("stubs/frames").listFiles()) {
            Files.copy(given.toPath(), new File(folder, given.getName()).toPath());
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : frame) hex.append(String.format("%02x ", b));
        Files.write(new File(folder, name).toPath(), hex.toString().getBytes());
        System.setProperty("analyser.frames", folder.getPath());
    }

    @After
    public void stopLink() {
        System.clearProperty("analyser.frames");
        AnalyserSocket.reset();
        RemoteControlFragment.pg = null;
        if (ReceivingTask.mHandler != null) {
            ReceivingTask.stop();
        }
        variables.Key2Send = buttons.free;
        variables.SpecialAccesRequest = 0;
        variables.SpecialOrder2Send = 0;
        variables.Answer4SpecialOrderReceived = 0;
        MainActivity.showFlag = false;
    }
}

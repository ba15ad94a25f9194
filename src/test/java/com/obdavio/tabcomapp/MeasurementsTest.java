/*
 * Checks the measurement list and the device info page against the analyser's frames: which rows
 * show and their text, the saved drag order, and the sensor labels and options the frames write to
 * the default preferences. Rows are read with AppTest.rows(), which sees only rows the
 * RecyclerView has attached, and frames are awaited through the time label each frame here sets to
 * 12:30:45.
 */
package com.obdavio.tabcomapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdavio.fragments.DeviceInfo;
import com.obdavio.fragments.GasComponentsFragment;
import com.obdavio.variable.variables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MeasurementsTest extends AppTest {

    /**
     * The application's default preferences, so values written here or by a frame are still seen
     * after the activity is rebuilt within the same test.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.note_recycler_view);
    }

    private String label(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Waits for the next data frame. */
    private void dataFrame() {
        ((TextView) activity.findViewById(R.id.t)).setText("");
        // Each frame writes the same time, so the label is cleared first; without that the wait
        // would end at once on an older frame.
        runUntil(() -> label(R.id.t).equals("12:30:45"));
    }

    @Test
    public void dataFrameFillsLabelsSensorsAndTheEnabledRows() {
        // Only OPT9 is on before start, so before connecting the list holds one row, Tgas, with an
        // empty value.
        preferences().edit().putBoolean(variables.OPT9, true).commit();
        start();
        tab(activity, 1);
        assertEquals(List.of("Tgas  -----"), rows());
        connect();
        // The frame's sensor names and options (OPT1, OPT2 and OPT18 on, OPT3 and OPT19 off) are
        // saved at once, but the shown row keeps its old unit until the list is rebuilt.
        dataFrame();

        assertEquals("TC123456", label(R.id.s));
        assertEquals("TC123456", preferences().getString("SERIAL", null));
        assertEquals("O2 (MOX)", preferences().getString("O2", null));
        assertEquals("CO (5F)", preferences().getString("CO", null));
        assertEquals("NO (5NF)", preferences().getString("NO", null));
        assertEquals("SO2", preferences().getString("sensorX", null));
        assertEquals("YYY", preferences().getString("sensorY", null));
        assertEquals("CO2 (5%)", preferences().getString(variables.BL_CO2, null));
        assertEquals("---", preferences().getString(variables.BL_CH4, null));
        assertTrue(preferences().getBoolean(variables.OPT1, false));
        assertTrue(preferences().getBoolean(variables.OPT2, false));
        assertFalse(preferences().getBoolean(variables.OPT3, true));
        assertTrue(preferences().getBoolean(variables.OPT18, false));
        assertFalse(preferences().getBoolean(variables.OPT19, true));
        assertEquals(List.of("Tgas 154 -----"), rows());

        // The sensors and units the frame found show once the list is built again.
        controller.pause().resume();
        // Pausing and resuming rebuilds the list from the saved options, giving five rows on
        // screen and a sixth below it.
        dataFrame();
        assertEquals(List.of("O2 (MOX) 20.9 %", "CO2 (5%) 3.5 %", "Tgas 154  \u00B0C", "CO (5F) 12 ppm",
                "NO (5NF) 5 ppm"), rows().subList(0, 5));
        // One divider of 2 px between the rows, however often the list was built.
        assertEquals(2, list().getChildAt(1).getTop() - list().getChildAt(0).getBottom());
        // The adapter holds six items; scrolling to position 5 attaches the last one so rows() can
        // read it.
        assertEquals(6, list().getAdapter().getItemCount());
        list().scrollToPosition(5);
        assertEquals("SO2 3 ppm", rows().get(rows().size() - 1));
    }

    /** Drags a row by its handle down by dy pixels, a move every 20 ms, while data frames arrive. */
    private void drag(View row, int dy) {
        RecyclerView list = list();
        View handle = row.findViewById(R.id.handle);
        // The touch starts one pixel inside the handle's top-left corner in list coordinates,
        // adding the row's top because the handle's top is relative to its row.
        float x = handle.getLeft() + 1, y = row.getTop() + handle.getTop() + 1;
        long down = SystemClock.uptimeMillis();
        ((TextView) activity.findViewById(R.id.t)).setText("");
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Each move goes 5 px further and then advances the looper 20 ms, so for example dy = 200
        // gives 40 moves over 800 ms of looper time.
        for (int moved = 5; moved <= dy; moved += 5) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y + moved, 0));
            run(20);
        }
        // The time label, cleared before the drag, must be set again, showing that a frame arrived
        // while the row was held.
        assertEquals("12:30:45", label(R.id.t));
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + dy, 0));
        run(500);
    }

    @Test
    public void draggedOrderIsSavedAndSurvivesRebuildsAndARestart() {
        // With these three options on, the list starts as O2, CO2, Tgas, as the checks below and
        // the dragged order imply.
        preferences().edit().putBoolean(variables.OPT1, true).putBoolean(variables.OPT2, true)
                .putBoolean(variables.OPT9, true).commit();
        start();
        tab(activity, 1);
        connect();
        dataFrame();
        assertEquals(3, rows().size());
        assertTrue(rows().get(2).startsWith("Tgas"));

        // O2 dragged from the top to below Tgas.
        drag(list().getChildAt(0), list().getChildAt(2).getBottom() + 5);
        // The new order is kept as an id list in the fragment's own preference file, not in the
        // default preferences.
        assertEquals("[2,9,1]", activity.getSharedPreferences(GasComponentsFragment.PREFERENCE_FILE, Context.MODE_PRIVATE)
                .getString(GasComponentsFragment.LIST_OF_SORTED_DATA_ID, null));

        List<String> dragged = List.of("CO2 (5%) 3.5 %", "Tgas 154  \u00B0C", "O2 (MOX) 20.9 %");
        controller.pause().resume();
        assertEquals(dragged, rows().subList(0, 3));
        // After destroy a new controller builds MainActivity from scratch, so the order can only
        // come from the saved list.
        controller.pause().stop().destroy();
        activity = (controller = Robolectric.buildActivity(MainActivity.class).setup()).get();
        tab(activity, 1);
        assertEquals(dragged, rows().subList(0, 3));
    }

    @Test
    public void showDataOnlyWhileConnectedAndItsColumnsShowInTheList() {
        start();
        tab(activity, 1);
        drawer(R.id.nav_item_show_data);
        // Before connecting, Show data gives this toast and starts no activity.
        assertEquals("Available only while connected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        connect();
        dataFrame();

        drawer(R.id.nav_item_show_data);
        DataPreference choose = open(DataPreference.class);
        run(50);
        // The chooser lists 45 preferences; position 8 carries the title of chemicalCompounds
        // entry 9, and ticking it turns on OPT9 so the Tgas row appears.
        assertEquals(45, choose.getListView().getCount());
        assertEquals(MainActivity.chemicalCompounds.get(9), ((android.preference.Preference) choose.getListView().getItemAtPosition(8)).getTitle().toString());
        choose.getListView().performItemClick(null, 8, 0);
        assertTrue(preferences().getBoolean(variables.OPT9, false));
        // finish() comes before comeBack so that the chooser's result code and intent are set when
        // MainActivity receives them.
        choose.finish();
        comeBack(choose);

        dataFrame();
        List<String> rows = rows();
        assertTrue(rows.toString(), rows.contains("Tgas 154  \u00B0C"));
    }

    @Test
    public void deviceInfoShowsValuesSetInGeneralParametersAndThoseOfTheFrames() {
        start();
        tab(activity, 2);
        activity.findViewById(R.id.parameters).performClick();
        GeneralParameters parameters = open(GeneralParameters.class);
        run(50);
        // Position 6 is the Sensor Y preference; the click opens its edit dialog, and the positive
        // button saves the typed text.
        parameters.getListView().performItemClick(null, 6, 0);
        EditTextPreference sensorY = (EditTextPreference) parameters.getListView().getItemAtPosition(6);
        assertEquals("Sensor Y", sensorY.getTitle().toString());
        sensorY.getEditText().setText("H2S (custom)");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        parameters.finish();
        comeBack(parameters);
        // The page shows the value typed in General parameters as soon as MainActivity is back.
        assertEquals("H2S (custom)", DeviceInfo.txt_ySens.getText().toString());

        // The frames store the analyser's own labels, shown when the page comes back.
        connect();
        dataFrame();
        controller.pause().resume();
        // After a frame the analyser's own labels replace the typed one, so the Y sensor now reads
        // YYY and the address is the one picked when connecting.
        assertEquals("TC123456", DeviceInfo.txt_serial_number.getText().toString());
        assertEquals("00:12:6F:20:4A:31", DeviceInfo.txt_btAddr.getText().toString());
        assertEquals("O2 (MOX)", DeviceInfo.txt_oxygenSens.getText().toString());
        assertEquals("CO (5F)", DeviceInfo.txt_carbonSens.getText().toString());
        assertEquals("NO (5NF)", DeviceInfo.txt_nitricSens.getText().toString());
        assertEquals("SO2", DeviceInfo.txt_xSens.getText().toString());
        assertEquals("YYY", DeviceInfo.txt_ySens.getText().toString());
        assertEquals("ZZZ", DeviceInfo.txt_zSens.getText().toString());
        assertEquals("CO2 (5%)", DeviceInfo.txt_CO2IR_Sens.getText().toString());
        assertEquals("---", DeviceInfo.txt_CH4IR_Sens.getText().toString());
        assertEquals("---", DeviceInfo.txt_VOC_Sens.getText().toString());
        assertEquals("---", DeviceInfo.txt_TCD_Sens.getText().toString());
    }
}

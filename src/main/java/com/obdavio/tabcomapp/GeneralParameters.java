/*
 * Builds a preference screen of fifteen text fields from two parallel arrays, key i with title i.
 * Android's preference framework stores each edit as a string under its key.
 */
package com.obdavio.tabcomapp;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.obdavio.variable.variables;

/**
 * Edits the stored device values that the device info page shows.
 */
public class GeneralParameters extends PreferenceActivity {

    /**
     * Must match titles in length and order. A longer keys array throws
     * ArrayIndexOutOfBoundsException in onCreate, and a shorter one leaves the last titles out.
     * The BL_* values are read once, when this class loads, so later changes to them don't reach
     * this screen.
     */
    private static final String[] keys = {"SERIAL", variables.macKey, variables.BL_O2, variables.BL_CO,
            variables.BL_NO, "sensorX", "sensorY", "sensorZ", "sensorU", variables.BL_VOC, variables.BL_TCD,
            variables.BL_COir, variables.BL_CO2, variables.BL_CH4, variables.BL_NO2ir};

    private static final int[] titles = {R.string.serial_number, R.string.bt_address, R.string.oxygen_sensor,
            R.string.carbon_sensor, R.string.nitric_sensor, R.string.x_sensor, R.string.y_sensor,
            R.string.z_sensor, R.string.u_sensor, R.string.voc_sensor, R.string.tcd_sensor,
            R.string.co_ir_sensor, R.string.co2_ir_sensor, R.string.ch4_ir_sensor, R.string.no2_ir_sensor};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // Runs over keys.length, so keys decides how many fields appear.
        for (int i = 0; i < keys.length; i++) {
            EditTextPreference value = new EditTextPreference(this);
            value.setKey(keys[i]);
            value.setTitle(titles[i]);
            screen.addPreference(value);
        }
        setPreferenceScreen(screen);
    }
}

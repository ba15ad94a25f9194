/*
 * Builds the preference screen in code, with no XML: one check box for each OPTn key, in order,
 * each titled from MainActivity.chemicalCompounds. Android's preference framework saves each
 * toggle as a boolean under its key, where the rest of the app reads it.
 */
package com.obdavio.tabcomapp;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.obdavio.variable.variables;

/**
 * One check box a column: OPTn turns column n on or off in the measurement list and in the CSV.
 */
public class DataPreference extends PreferenceActivity {

    // Column n, labelled by entry n of MainActivity.chemicalCompounds
    private static final String[] columns = {
            variables.OPT1, variables.OPT2, variables.OPT3, variables.OPT4, variables.OPT5,
            variables.OPT6, variables.OPT7, variables.OPT8, variables.OPT9, variables.OPT10,
            variables.OPT11, variables.OPT12, variables.OPT13, variables.OPT14, variables.OPT15,
            variables.OPT16, variables.OPT17, variables.OPT18, variables.OPT19, variables.OPT20,
            variables.OPT21, variables.OPT22, variables.OPT23, variables.OPT24, variables.OPT25,
            variables.OPT26, variables.OPT27, variables.OPT28, variables.OPT29, variables.OPT30,
            variables.OPT31, variables.OPT32, variables.OPT33, variables.OPT34, variables.OPT35,
            variables.OPT36, variables.OPT37, variables.OPT38, variables.OPT39, variables.OPT40,
            variables.OPT41, variables.OPT42, variables.OPT43, variables.OPT44, variables.OPT45};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(this);
        // n counts from 1 so that the title is entry n. OPT1 sits at columns[0] and takes
        // chemicalCompounds.get(1), so entry 0 never becomes a title, and the list needs at least
        // 46 entries.
        for (int n = 1; n <= columns.length; n++) {
            CheckBoxPreference column = new CheckBoxPreference(this);
            column.setKey(columns[n - 1]);
            column.setTitle(MainActivity.chemicalCompounds.get(n));
            screen.addPreference(column);
        }
        // The screen is set only after all 45 boxes are added.
        setPreferenceScreen(screen);
    }
}

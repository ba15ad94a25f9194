/*
 * Builds the ordered list of gas components to display, keeping only the entries whose flag is on.
 * Each call to addSampleComponents empties one static list, creates fresh Components objects with
 * ids 1 to 45, and appends each entry whose GasComponentsFragment flag is set, in id order. Names
 * come either from MainActivity.getStringPref or directly from variables constants, and every unit
 * comes from getStringPref under a per-id key. The list and the component fields are static, and
 * every call overwrites them, so the flags have to be set before the call for the result to
 * reflect them.
 */
package com.obdavio.utilities;

import com.obdavio.fragments.GasComponentsFragment;
import com.obdavio.tabcomapp.Components;
import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.variable.variables;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static members, so every caller shares the same list and the same component objects.
 */
public class SampleData {
    /**
     * addSampleComponents returns this list by reference. A caller that keeps the reference will
     * see it emptied and refilled on the next call; it is not a separate snapshot.
     */
    public static List<Components> components = new ArrayList<>();

    /**
     * Field componentN holds the object built for id N by the latest call. It is replaced on every
     * call whether or not its flag put it into the list, so a field can point at an object that is
     * absent from components.
     */
    public static Components component1;
    public static Components component2;
    public static Components component3;
    public static Components component4;
    public static Components component5;
    public static Components component6;
    public static Components component7;
    public static Components component8;
    public static Components component9;
    public static Components component10;
    public static Components component11;
    public static Components component12;
    public static Components component13;
    public static Components component14;
    public static Components component15;
    public static Components component16;
    public static Components component17;
    public static Components component18;
    public static Components component19;
    public static Components component20;
    public static Components component21;
    public static Components component22;
    public static Components component23;
    public static Components component24;
    public static Components component25;
    public static Components component26;
    public static Components component27;
    public static Components component28;
    public static Components component29;
    public static Components component30;
    public static Components component31;
    public static Components component32;
    public static Components component33;
    public static Components component34;
    public static Components component35;
    public static Components component36;
    public static Components component37;
    public static Components component38;
    public static Components component39;
    public static Components component40;
    public static Components component41;
    public static Components component42;
    public static Components component43;
    public static Components component44;
    public static Components component45;
    /**
     * Returns the shared list holding only the enabled entries, ordered by id. Example: with only
     * v1, v47 and v45 true, the result is component1, component16, component45. Positions 0, 1 and
     * 2 then no longer match ids 1, 16 and 45, so code that needs an entry's id has to read it
     * from the object, not derive it from the position.
     */
    public static List<Components> addSampleComponents() {
        // Clearing first limits the result to this call's flags. Without it, each call would
        // append to whatever earlier calls left, and the same ids would appear more than once.
        components.clear();

        // Every block repeats the same steps: create a new object, set the id to N, set a name,
        // read the unit under key unitN, then add the object if its flag is true.
        component1 = new Components();
        component1.setId(1L);
        // The name is read under key O2, with variables.BL_O2 as the second argument. Blocks for
        // ids 4 to 15 instead set a variables constant directly, so getStringPref is never
        // consulted for their names.
        component1.setName(MainActivity.getStringPref("O2", variables.BL_O2));
        // Units use a separate key for each id, unit1 through unit45, and each passes the same
        // second argument, "-----".
        component1.setUnit(MainActivity.getStringPref("unit1","-----"));
        // Flags are read only at this moment. Changing a GasComponentsFragment flag afterwards has
        // no effect on the list until the method is called again.
        if (GasComponentsFragment.v1) {
            components.add(component1);
        }else {
            components.remove(component1);
        }

        component2 = new Components();
        component2.setId(2L);
        // Same pattern as id 1, using key CO2 and variables.BL_CO2.
        component2.setName(MainActivity.getStringPref("CO2", variables.BL_CO2));
        component2.setUnit(MainActivity.getStringPref("unit2","-----"));
        if (GasComponentsFragment.v2) {
            components.add(component2);
        }else {
            components.remove(component2);
        }

        component3 = new Components();
        component3.setId(3L);
        // Key CHx is used only here, with variables.BL_CHx as the second argument.
        component3.setName(MainActivity.getStringPref("CHx", variables.BL_CHx));
        component3.setUnit(MainActivity.getStringPref("unit3","-----"));
        if (GasComponentsFragment.v3) {
            components.add(component3);
        }else {
            components.remove(component3);
        }

        component4 = new Components();
        component4.setId(4L);
        // Fixed name taken directly from variables. Changing this label means editing the
        // constant; no getStringPref key exists for it.
        component4.setName(variables.BL_SL);
        component4.setUnit(MainActivity.getStringPref("unit4","-----"));
        if (GasComponentsFragment.v4) {
            components.add(component4);
        }else {
            components.remove(component4);
        }

        component5 = new Components();
        component5.setId(5L);
        component5.setName(variables.BL_SCO);
        component5.setUnit(MainActivity.getStringPref("unit5","-----"));
        if (GasComponentsFragment.v5) {
            components.add(component5);
        }else {
            components.remove(component5);
        }

        component6 = new Components();
        component6.setId(6L);
        component6.setName(variables.BL_ETA);
        component6.setUnit(MainActivity.getStringPref("unit6","-----"));
        if (GasComponentsFragment.v6) {
            components.add(component6);
        }else {
            components.remove(component6);
        }

        component7 = new Components();
        component7.setId(7L);
        component7.setName(variables.BL_LAM);
        component7.setUnit(MainActivity.getStringPref("unit7","-----"));
        if (GasComponentsFragment.v7) {
            components.add(component7);
        }else {
            components.remove(component7);
        }

        component8 = new Components();
        component8.setId(8L);
        component8.setName(variables.BL_DewPoint);
        component8.setUnit(MainActivity.getStringPref("unit8","-----"));
        if (GasComponentsFragment.v8) {
            components.add(component8);
        }else {
            components.remove(component8);
        }

        component9 = new Components();
        component9.setId(9L);
        // Ids 9 to 14 all take fixed constants as names, while their units still go through
        // getStringPref like every other id.
        component9.setName(variables.BL_Tgas);
        component9.setUnit(MainActivity.getStringPref("unit9","-----"));
        if (GasComponentsFragment.v9) {
            components.add(component9);
        }else {
            components.remove(component9);
        }

        component10 = new Components();
        component10.setId(10L);
        component10.setName(variables.BL_Tamb);
        component10.setUnit(MainActivity.getStringPref("unit10","-----"));
        if (GasComponentsFragment.v10) {
            components.add(component10);
        }else {
            components.remove(component10);
        }

        component11 = new Components();
        component11.setId(11L);
        component11.setName(variables.BL_T1);
        component11.setUnit(MainActivity.getStringPref("unit11","-----"));
        if (GasComponentsFragment.v11) {
            components.add(component11);
        }else {
            components.remove(component11);
        }

        component12 = new Components();
        component12.setId(12L);
        component12.setName(variables.BL_T2);
        component12.setUnit(MainActivity.getStringPref("unit12","-----"));
        if (GasComponentsFragment.v12) {
            components.add(component12);
        }else {
            components.remove(component12);
        }

        component13 = new Components();
        component13.setId(13L);
        component13.setName(variables.BL_T3);
        component13.setUnit(MainActivity.getStringPref("unit13","-----"));
        if (GasComponentsFragment.v13) {
            components.add(component13);
        }else {
            components.remove(component13);
        }

        component14 = new Components();
        component14.setId(14L);
        component14.setName(variables.BL_T4);
        component14.setUnit(MainActivity.getStringPref("unit14","-----"));
        if (GasComponentsFragment.v14) {
            components.add(component14);
        }else {
            components.remove(component14);
        }

        component15 = new Components();
        component15.setId(15L);
        // Id 15 is the last entry in the first run of fixed-name entries that began at id 4.
        component15.setName(variables.BL_PRESS);
        component15.setUnit(MainActivity.getStringPref("unit15","-----"));
        if (GasComponentsFragment.v15) {
            components.add(component15);
        }else {
            components.remove(component15);
        }

        component16 = new Components();
        component16.setId(16L);
        // Key CO is shared with ids 25 and 32, and all three pass variables.BL_CO. The three
        // entries therefore get their names from identical lookups, even though each unit uses its
        // own key.
        component16.setName(MainActivity.getStringPref("CO", variables.BL_CO));
        component16.setUnit(MainActivity.getStringPref("unit16","-----"));
        // Two flags control this one entry: either v16 or v47 adds it, and v47 has no block of its
        // own. If both flags are true the object is still added only once, because the condition
        // is a single test.
        if (GasComponentsFragment.v16|| GasComponentsFragment.v47) {
            components.add(component16);
        }else {
            components.remove(component16);
        }

        component17 = new Components();
        component17.setId(17L);
        // Key NO is also used by ids 26 and 33, each with the same second argument,
        // variables.BL_NO.
        component17.setName(MainActivity.getStringPref("NO", variables.BL_NO));
        component17.setUnit(MainActivity.getStringPref("unit17","-----"));
        if (GasComponentsFragment.v17) {
            components.add(component17);
        }else {
            components.remove(component17);
        }

        component18 = new Components();
        component18.setId(18L);
        // Key sensorX is shared with ids 27 and 34, but the second argument differs: BL_XXX here,
        // BL_XXXm for 27 and BL_XXXrel for 34. The same pattern holds for sensorY (ids 19, 28,
        // 35), sensorZ (ids 20, 29, 36) and sensorU (ids 21, 30, 38).
        component18.setName(MainActivity.getStringPref("sensorX", variables.BL_XXX));
        component18.setUnit(MainActivity.getStringPref("unit18","-----"));
        if (GasComponentsFragment.v18) {
            components.add(component18);
        }else {
            components.remove(component18);
        }

        component19 = new Components();
        component19.setId(19L);
        // Key sensorY, first of three uses; 28 and 35 pass the m and rel variants of the constant.
        component19.setName(MainActivity.getStringPref("sensorY", variables.BL_YYY));
        component19.setUnit(MainActivity.getStringPref("unit19","-----"));
        if (GasComponentsFragment.v19) {
            components.add(component19);
        }else {
            components.remove(component19);
        }

        component20 = new Components();
        component20.setId(20L);
        // Key sensorZ, first of three uses; 29 and 36 pass the m and rel variants of the constant.
        component20.setName(MainActivity.getStringPref("sensorZ", variables.BL_ZZZ));
        component20.setUnit(MainActivity.getStringPref("unit20","-----"));
        if (GasComponentsFragment.v20) {
            components.add(component20);
        }else {
            components.remove(component20);
        }

        component21 = new Components();
        component21.setId(21L);
        // Key sensorU, first of three uses; 30 and 38 pass the m and rel variants of the constant.
        component21.setName(MainActivity.getStringPref("sensorU", variables.BL_UUU));
        component21.setUnit(MainActivity.getStringPref("unit21","-----"));
        if (GasComponentsFragment.v21) {
            components.add(component21);
        }else {
            components.remove(component21);
        }

        component22 = new Components();
        component22.setId(22L);
        // Key VOC is used only by this id.
        component22.setName(MainActivity.getStringPref("VOC", variables.BL_VOC));
        component22.setUnit(MainActivity.getStringPref("unit22","-----"));
        if (GasComponentsFragment.v22) {
            components.add(component22);
        }else {
            components.remove(component22);
        }

        component23 = new Components();
        component23.setId(23L);
        // Ids 23 and 31 both take their name from variables.BL_NO2. When both flags are set, the
        // list holds two entries with the same name, distinguished only by id and unit key.
        component23.setName(variables.BL_NO2);
        component23.setUnit(MainActivity.getStringPref("unit23","-----"));
        if (GasComponentsFragment.v23) {
            components.add(component23);
        }else {
            components.remove(component23);
        }

        component24 = new Components();
        component24.setId(24L);
        // Fixed name BL_NOxm; its counterparts are BL_NOxrel at id 37 and BL_NOx at id 45.
        component24.setName(variables.BL_NOxm);
        component24.setUnit(MainActivity.getStringPref("unit24","-----"));
        if (GasComponentsFragment.v24) {
            components.add(component24);
        }else {
            components.remove(component24);
        }

        component25= new Components();
        component25.setId(25L);
        // Second use of key CO (see id 16). Unlike id 16, only flag v25 controls this entry.
        component25.setName(MainActivity.getStringPref("CO", variables.BL_CO));
        component25.setUnit(MainActivity.getStringPref("unit25","-----"));
        if (GasComponentsFragment.v25) {
            components.add(component25);
        }else {
            components.remove(component25);
        }

        component26 = new Components();
        component26.setId(26L);
        // Second use of key NO, with the same second argument as id 17.
        component26.setName(MainActivity.getStringPref("NO", variables.BL_NO));
        component26.setUnit(MainActivity.getStringPref("unit26","-----"));
        if (GasComponentsFragment.v26) {
            components.add(component26);
        }else {
            components.remove(component26);
        }

        component27 = new Components();
        component27.setId(27L);
        // Shares key sensorX with ids 18 and 34 but passes BL_XXXm.
        component27.setName(MainActivity.getStringPref("sensorX", variables.BL_XXXm));
        component27.setUnit(MainActivity.getStringPref("unit27","-----"));
        if (GasComponentsFragment.v27) {
            components.add(component27);
        }else {
            components.remove(component27);
        }

        component28 = new Components();
        component28.setId(28L);
        // Shares key sensorY with ids 19 and 35 but passes BL_YYYm.
        component28.setName(MainActivity.getStringPref("sensorY", variables.BL_YYYm));
        component28.setUnit(MainActivity.getStringPref("unit28","-----"));
        if (GasComponentsFragment.v28) {
            components.add(component28);
        }else {
            components.remove(component28);
        }

        component29 = new Components();
        component29.setId(29L);
        component29.setName(MainActivity.getStringPref("sensorZ", variables.BL_ZZZm));
        component29.setUnit(MainActivity.getStringPref("unit29","-----"));
        if (GasComponentsFragment.v29) {
            components.add(component29);
        }else {
            components.remove(component29);
        }

        component30 = new Components();
        component30.setId(30L);
        // Shares key sensorU with ids 21 and 38 but passes BL_UUUm.
        component30.setName(MainActivity.getStringPref("sensorU", variables.BL_UUUm));
        component30.setUnit(MainActivity.getStringPref("unit30","-----"));
        if (GasComponentsFragment.v30) {
            components.add(component30);
        }else {
            components.remove(component30);
        }

        component31 = new Components();
        component31.setId(31L);
        // Same fixed name as id 23; only flag v31 decides whether this entry appears.
        component31.setName(variables.BL_NO2);
        component31.setUnit(MainActivity.getStringPref("unit31","-----"));
        if (GasComponentsFragment.v31) {
            components.add(component31);
        }else {
            components.remove(component31);
        }

        component32 = new Components();
        component32.setId(32L);
        // Third use of key CO, alongside ids 16 and 25.
        component32.setName(MainActivity.getStringPref("CO", variables.BL_CO));
        component32.setUnit(MainActivity.getStringPref("unit32","-----"));
        if (GasComponentsFragment.v32) {
            components.add(component32);
        }else {
            components.remove(component32);
        }

        component33 = new Components();
        component33.setId(33L);
        // Third use of key NO, alongside ids 17 and 26.
        component33.setName(MainActivity.getStringPref("NO", variables.BL_NO));
        component33.setUnit(MainActivity.getStringPref("unit33","-----"));
        if (GasComponentsFragment.v33) {
            components.add(component33);
        }else {
            components.remove(component33);
        }

        component34 = new Components();
        component34.setId(34L);
        // Shares key sensorX with ids 18 and 27 but passes BL_XXXrel.
        component34.setName(MainActivity.getStringPref("sensorX", variables.BL_XXXrel));
        component34.setUnit(MainActivity.getStringPref("unit34","-----"));
        if (GasComponentsFragment.v34) {
            components.add(component34);
        }else {
            components.remove(component34);
        }

        component35 = new Components();
        component35.setId(35L);
        component35.setName(MainActivity.getStringPref("sensorY", variables.BL_YYYrel));
        component35.setUnit(MainActivity.getStringPref("unit35","-----"));
        if (GasComponentsFragment.v35) {
            components.add(component35);
        }else {
            components.remove(component35);
        }

        component36 = new Components();
        component36.setId(36L);
        // Shares key sensorZ with ids 20 and 29 but passes BL_ZZZrel.
        component36.setName(MainActivity.getStringPref("sensorZ", variables.BL_ZZZrel));
        component36.setUnit(MainActivity.getStringPref("unit36","-----"));
        if (GasComponentsFragment.v36) {
            components.add(component36);
        }else {
            components.remove(component36);
        }

        component37 = new Components();
        component37.setId(37L);
        // Id 37 uses the constant BL_NOxrel directly, unlike ids 34 to 36 and 38 around it, which
        // go through getStringPref.
        component37.setName(variables.BL_NOxrel);
        component37.setUnit(MainActivity.getStringPref("unit37","-----"));
        if (GasComponentsFragment.v37) {
            components.add(component37);
        }else {
            components.remove(component37);
        }

        component38= new Components();
        component38.setId(38L);
        // Shares key sensorU with ids 21 and 30 but passes BL_UUUrel. This is the last name that
        // getStringPref supplies; ids 39 to 45 all use fixed constants.
        component38.setName(MainActivity.getStringPref("sensorU", variables.BL_UUUrel));
        component38.setUnit(MainActivity.getStringPref("unit38","-----"));
        if (GasComponentsFragment.v38) {
            components.add(component38);
        }else {
            components.remove(component38);
        }

        component39 = new Components();
        component39.setId(39L);
        // Fixed constant BL_NO2rel, the counterpart of the BL_NO2 name used by ids 23 and 31.
        component39.setName(variables.BL_NO2rel);
        component39.setUnit(MainActivity.getStringPref("unit39","-----"));
        if (GasComponentsFragment.v39) {
            components.add(component39);
        }else {
            components.remove(component39);
        }

        component40 = new Components();
        component40.setId(40L);
        // Ids 40 to 45 all set their names directly from variables constants.
        component40.setName(variables.BL_UI1);
        component40.setUnit(MainActivity.getStringPref("unit40","-----"));
        if (GasComponentsFragment.v40) {
            components.add(component40);
        }else {
            components.remove(component40);
        }

        component41 = new Components();
        component41.setId(41L);
        component41.setName(variables.BL_UI2);
        component41.setUnit(MainActivity.getStringPref("unit41","-----"));
        if (GasComponentsFragment.v41) {
            components.add(component41);
        }else {
            components.remove(component41);
        }

        component42 = new Components();
        component42.setId(42L);
        // Key unit42 supplies the unit, the same as every other id.
        component42.setName(variables.BL_H2);
        component42.setUnit(MainActivity.getStringPref("unit42","-----"));
        if (GasComponentsFragment.v42) {
            components.add(component42);
        }else {
            components.remove(component42);
        }

        component43 = new Components();
        component43.setId(43L);
        component43.setName(variables.BL_N2O);
        component43.setUnit(MainActivity.getStringPref("unit43","-----"));
        // Either v43 or v48 adds this entry. Like v47 for id 16, v48 has no block of its own, so
        // the 47 flags read in this method feed 45 entries.
        if (GasComponentsFragment.v43|| GasComponentsFragment.v48) {
            components.add(component43);
        }else {
            components.remove(component43);
        }

        component44 = new Components();
        component44.setId(44L);
        // Fixed name BL_Pabs; only flag v44 controls this entry.
        component44.setName(variables.BL_Pabs);
        component44.setUnit(MainActivity.getStringPref("unit44","-----"));
        if (GasComponentsFragment.v44) {
            components.add(component44);
        }else {
            components.remove(component44);
        }

        component45 = new Components();
        component45.setId(45L);
        // Id 45 is the last block, so the returned list holds between 0 and 45 entries.
        component45.setName(variables.BL_NOx);
        component45.setUnit(MainActivity.getStringPref("unit45","-----"));
        if (GasComponentsFragment.v45) {
            components.add(component45);
        }else {
            components.remove(component45);
        }

        // Returns the static list itself, not a copy. Adding to or removing from the returned list
        // also changes SampleData.components until the next call clears it.
        return components;
    }

}

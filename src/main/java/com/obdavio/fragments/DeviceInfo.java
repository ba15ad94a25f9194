/*
 * Shows stored device details (a serial number, a Bluetooth address and sensor fields) by copying
 * strings from the default SharedPreferences into TextViews, with "-----" wherever a key is
 * absent. onCreateView puts the views and the preferences into static fields, then CreateView
 * fills them in. onStart, onResume and onPause call CreateView again, so the text is reread from
 * the preferences at each of those steps. Tapping the parameters layout opens GeneralParameters
 * for a result with request code 0.
 */
package com.obdavio.fragments;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdavio.tabcomapp.GeneralParameters;
import com.obdavio.tabcomapp.R;
import com.obdavio.variable.variables;

public class DeviceInfo extends Fragment {

    /**
     * Static so that the static CreateView can reach them; onCreateView sets them to the views of
     * its latest inflation.
     */
    public static TextView txt_VOC_Sens, txt_TCD_Sens, txt_COIR_Sens, txt_CO2IR_Sens, txt_CH4IR_Sens, txt_NO2ir, txt_carbonSens, txt_nitricSens;
    public static TextView txt_xSens, txt_ySens, txt_zSens, txt_uSens, txt_oxygenSens, txt_serial_number, txt_btAddr;

    static LinearLayout parameters;
    /**
     * Set in onCreateView before the first CreateView call; if CreateView ran before that, it
     * would throw a NullPointerException.
     */
    private static SharedPreferences preferences;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.device_info, null);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        parameters = (LinearLayout) rootView.findViewById(R.id.parameters);
        txt_serial_number = (TextView) rootView.findViewById(R.id.txt_serial_number);
        txt_btAddr = (TextView) rootView.findViewById(R.id.txt_btAddr);
        txt_oxygenSens = (TextView) rootView.findViewById(R.id.txt_oxygenSens);
        txt_carbonSens = (TextView) rootView.findViewById(R.id.txt_carbonSens);
        txt_nitricSens = (TextView) rootView.findViewById(R.id.txt_nitricSens);
        txt_xSens = (TextView) rootView.findViewById(R.id.txt_xSens);
        txt_ySens = (TextView) rootView.findViewById(R.id.txt_ySens);
        txt_zSens = (TextView) rootView.findViewById(R.id.txt_zSens);
        txt_uSens = (TextView) rootView.findViewById(R.id.txt_uSens);
        txt_VOC_Sens = (TextView) rootView.findViewById(R.id.txt_VOC_Sens);
        txt_TCD_Sens = (TextView) rootView.findViewById(R.id.txt_TCD_Sens);
        txt_COIR_Sens = (TextView) rootView.findViewById(R.id.txt_COIR_Sens);
        txt_CO2IR_Sens = (TextView) rootView.findViewById(R.id.txt_CO2IR_Sens);
        txt_CH4IR_Sens = (TextView) rootView.findViewById(R.id.txt_CH4IR_Sens);
        txt_NO2ir = (TextView) rootView.findViewById(R.id.txt_NO2ir);


        parameters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getActivity(), GeneralParameters.class);
                // When GeneralParameters finishes, this fragment's onStart and onResume run again,
                // so values it saved show up on return.
                startActivityForResult(i, 0);
            }
        });

        CreateView();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        CreateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        CreateView();
    }

    @Override
    public void onPause() {
        super.onPause();
        CreateView();
    }

    /**
     * Overwrites each TextView from its key on every call, so running it repeatedly is harmless;
     * getString throws ClassCastException if a key holds a non-string value.
     */
    private static void CreateView() {

        txt_serial_number.setText(preferences.getString("SERIAL", "-----"));
        txt_btAddr.setText(preferences.getString(variables.macKey, "-----"));

        txt_oxygenSens.setText(preferences.getString(variables.BL_O2, "-----"));
        txt_carbonSens.setText(preferences.getString(variables.BL_CO, "-----"));
        txt_nitricSens.setText(preferences.getString(variables.BL_NO, "-----"));
        // The four axis sensors use literal keys, while the other fields use key constants from
        // variables.
        txt_xSens.setText(preferences.getString("sensorX", "-----"));
        txt_ySens.setText(preferences.getString("sensorY", "-----"));
        txt_zSens.setText(preferences.getString("sensorZ", "-----"));
        txt_uSens.setText(preferences.getString("sensorU", "-----"));

        txt_VOC_Sens.setText(preferences.getString(variables.BL_VOC, "-----"));
        txt_TCD_Sens.setText(preferences.getString(variables.BL_TCD, "-----"));
        txt_COIR_Sens.setText(preferences.getString(variables.BL_COir, "-----"));
        txt_CO2IR_Sens.setText(preferences.getString(variables.BL_CO2, "-----"));
        txt_CH4IR_Sens.setText(preferences.getString(variables.BL_CH4, "-----"));
        txt_NO2ir.setText(preferences.getString(variables.BL_NO2ir, "-----"));

    }
}

package com.obdavio.screenFragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obdavio.function.function;
import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.tabcomapp.R;

/**
 * One of the analyser's screen layouts: the live screen, then one spinner a line over
 * MainActivity.chemicalCompounds, each set from the line's stored choice.
 */
public abstract class ScreenFragment extends Fragment {

    private final String[] keys;
    private ImageView screen;

    ScreenFragment(String... keys) {
        this.keys = keys;
    }

    /**
     * Hands the screen's image to the subclass's static dataScreen and tells MainActivity whether
     * the handler is to draw on it.
     */
    abstract void attach(ImageView screen, Boolean active);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.data_screen, container, false);
        screen = (ImageView) view.findViewById(R.id.dataScreen);
        LinearLayout lines = (LinearLayout) view.findViewById(R.id.lines);
        for (String key : keys) {
            Spinner spinner = new Spinner(getActivity());
            spinner.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, MainActivity.chemicalCompounds));
            function.loadSpValue(key, spinner);
            lines.addView(spinner);
        }
        attach(screen, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        attach(screen, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        attach(screen, false);
    }
}

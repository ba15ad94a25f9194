package com.obdavio.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdavio.tabcomapp.R;

/**
 * The main window's pages: remote control, measurements and device info, one tab each.
 */
public class TabFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tabs, container, false);
        // MainActivity's handler reaches every page through its static fields, so all three are
        // kept created, not only the one shown and its neighbour.
        PagesAdapter.setUp(view, getChildFragmentManager(), getResources().getStringArray(R.array.pages),
                new RemoteControlFragment(), new GasComponentsFragment(), new DeviceInfo())
                .setOffscreenPageLimit(2);
        return view;
    }
}

/*
 * Starts MainActivity with a saved MAC address and no connection. It then checks the drawer
 * labels, the status labels and that the views of all three TabFragment pages already hang in the
 * activity window.
 */
package com.obdavio.tabcomapp;

import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdavio.fragments.DeviceInfo;
import com.obdavio.fragments.GasComponentsFragment;
import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.variable.variables;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

public class StartTest extends AppTest {

    @Test
    public void opensWithDrawerLabelsAndAllThreePages() {
        // commit stores the address at once, before start, so both the last-connection label and
        // DeviceInfo can show it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(variables.macKey, "00:12:6F:20:4A:31").commit();
        start();

        assertEquals(DrawerLayout.class, activity.findViewById(R.id.drawerLayout).getClass());
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.shitstuff);
        assertEquals("Connect", drawer.getMenu().findItem(R.id.nav_item_connect).getTitle().toString());
        assertEquals("Show data", drawer.getMenu().findItem(R.id.nav_item_show_data).getTitle().toString());

        // With no connection, the label shows dashes, the status reads Disconnected and the rec
        // view is disabled.
        assertEquals("-----", ((TextView) activity.findViewById(R.id.s)).getText().toString());
        assertEquals("00:12:6F:20:4A:31", ((TextView) activity.findViewById(R.id.lastCon)).getText().toString());
        assertEquals("Disconnected", ((TextView) activity.findViewById(R.id.connectStatus)).getText().toString());
        assertFalse(activity.findViewById(R.id.rec).isEnabled());

        // The three pages of TabFragment are all in this window from the start.
        View window = activity.getWindow().getDecorView();
        // getRootView returning the decor view proves a page's view is attached to this window,
        // not just created.
        assertSame(window, RemoteControlFragment.imageView.getRootView());
        // btn_up must be disabled while disconnected.
        assertFalse(RemoteControlFragment.btn_up.isEnabled());
        // The gas page's list must use the very adapter object held in
        // GasComponentsFragment.mAdapter.
        assertSame(GasComponentsFragment.mAdapter, ((RecyclerView) activity.findViewById(R.id.note_recycler_view)).getAdapter());
        assertSame(window, DeviceInfo.txt_btAddr.getRootView());
        assertEquals("00:12:6F:20:4A:31", DeviceInfo.txt_btAddr.getText().toString());
    }
}

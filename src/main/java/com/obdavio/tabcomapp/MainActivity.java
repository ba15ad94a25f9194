/*
 * Runs the main screen of a Bluetooth client for a measuring device. It makes sure Bluetooth is
 * on, starts a ReceivingTask that reports through mHandler, and connects to the device picked in
 * DeviceListActivity. mHandler turns incoming messages into device-screen images, connection
 * state, 45 decoded measurement values, sensor labels and spinner settings, most of them kept in
 * static fields and the default SharedPreferences. While the record switch is on, a runnable on
 * the static mTimer appends a CSV row every 5 seconds; the OPT flags saved in preferences choose
 * its columns. A dropped link stops recording, redials the saved address once a second for up to
 * 30 tries, and resumes recording if the switch is still on.
 */
package com.obdavio.tabcomapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.obdavio.fragments.GasComponentsFragment;
import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.fragments.TabFragment;
import com.obdavio.function.function;
import com.obdavio.screenFragments.firstScreen;
import com.obdavio.screenFragments.fourthScreen;
import com.obdavio.screenFragments.secondScreen;
import com.obdavio.screenFragments.thirdScreen;
import com.obdavio.utilities.SampleData;
import com.obdavio.variable.variables;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    private Intent intent;
    /**
     * Header views: deviceTime and deviceSerial show the clock and serial from the latest
     * measurement frame, connectionStatus shows the link state, and macAddr shows the last saved
     * device address.
     */
    private TextView deviceTime, deviceSerial, connectionStatus, macAddr;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Default SharedPreferences, assigned in onCreate. The static helpers header, unit,
     * measurement, getStringPref and loadValue all read through this field, so calling any of them
     * before onCreate throws a NullPointerException.
     */
    public static SharedPreferences preferences;
    private WifiManager wifiManager;
    /**
     * Payload of the last single-value message (what 5), kept whole here; val below holds
     * function.ByteToInt of its first byte. Both are public static, so other classes can read
     * them.
     */
    public static byte[] value;
    /**
     * Clock text taken from bytes 8 to 15 of the latest measurement frame.
     */
    private static String time;
    /**
     * Created once Bluetooth is on, either by turnOnBluetooth or after the enable request returns.
     * onActivityResult and tryConnect call connection on it directly, so it must exist before a
     * device is picked or a reconnect starts.
     */
    private ReceivingTask receivingTask = null;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Address returned by DeviceListActivity. tryConnect keeps it here so it can redial the same
     * device after a drop.
     */
    private String MAC;
    /**
     * Progress dialog shown while reconnecting after status 255. tryConnect dismisses it on
     * success or after the 30th attempt.
     */
    private ProgressDialog pg;
    /**
     * Reconnect attempts made in the current retry loop. tryConnect resets it to 0 whenever the
     * loop ends.
     */
    private int count = 0;
    public static int val;
    /**
     * Colour ints parsed once in onCreate: lColorCode for extra-large screens, mColorCode for
     * large, nColorCode for normal and small. screenSize holds the SCREENLAYOUT_SIZE_* bucket and
     * is read again for every screen frame.
     */
    private int nColorCode, mColorCode, lColorCode, screenSize;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private FragmentManager mFragmentManager;
    private FragmentTransaction mFragmentTransaction;
    /**
     * isMsgShow follows the record switch. The four *ScreenActive flags decide which screen
     * fragments get each frame in handler case 1; this class reads them but never sets them true.
     */
    public static Boolean isMsgShow = false, firstScreenActive = false, secondScreenActive = false, thirdScreenActive = false, fourthScreenActive = false;
    /**
     * True only after the last status message reported a connection (arg1 2). The Show data menu
     * item opens DataPreference only while it is true.
     */
    public static Boolean showFlag = false;
    /**
     * Record switch. tryConnect checks it to decide whether to resume recording, and
     * ButtonsEnabled enables it only while connected.
     */
    public static Switch aSwitch;
    /**
     * file is the CSV name made by each StartWritingData call. loc is function.root, a slash and
     * that name; it is built when recording stops and is handed to the share intent.
     */
    private static String loc, file;
    /**
     * isHeader makes the first write of a file include the header line. isAlive keeps the 5-second
     * write chain going, and StopWritingData clears it.
     */
    private static Boolean isHeader, isAlive;
    /**
     * Keeps tryConnect reposting itself. DismissTryConnect clears it, so the loop ends after the
     * run in progress.
     */
    private Boolean flag;
    /**
     * Device serial from bytes 24 to 31 of the latest measurement frame. It is also saved under
     * SERIAL, so it can be shown before any frame arrives.
     */
    public static String serial;
    /**
     * Spinner label lists built once in onCreate. Each has a '-----' entry at index 0, so real
     * entries start at index 1; several names come from sensor labels saved in preferences.
     */
    public static List<String> chemicalCompounds, Compounds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps only the size bits of screenLayout, such as SCREENLAYOUT_SIZE_LARGE. The other
        // bits of that field hold unrelated layout flags.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        alertDialogBuilder = new AlertDialog.Builder(this);

        deviceTime = (TextView) findViewById(R.id.t);
        deviceSerial = (TextView) findViewById(R.id.s);
        connectionStatus = (TextView) findViewById(R.id.connectStatus);
        connectionStatus.setTypeface(null, Typeface.BOLD);

        macAddr = (TextView) findViewById(R.id.lastCon);

        // The drawer and the navigation menu inside it.
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        mNavigationView = (NavigationView) findViewById(R.id.shitstuff);
        // The support FragmentManager owns the tab content shown in containerView.
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        // Puts a new TabFragment in containerView every time the activity is created, so a
        // recreated activity starts again from the tab view.
        mFragmentTransaction.replace(R.id.containerView, new TabFragment()).commit();

        // Drawer menu handling. Connect opens DeviceListActivity with request 1, and
        // onActivityResult turns its result into a connection. Show data opens DataPreference with
        // request 2 while connected, or shows a toast otherwise.
        mNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes first, whichever item was picked.
                mDrawerLayout.closeDrawers();
                if (menuItem.getItemId() == R.id.nav_item_connect) {
                    Intent serverIntent = new Intent(getApplicationContext(), DeviceListActivity.class);
                    // The picked address comes back in onActivityResult under request code 1.
                    startActivityForResult(serverIntent, 1);
                }

                if (menuItem.getItemId() == R.id.nav_item_show_data) {
                    // showFlag is true only between a connected status and the next disconnected
                    // one.
                    if (showFlag)
                        startActivityForResult(new Intent(getApplicationContext(), DataPreference.class), 2);
                    else
                        showToast(getString(R.string.available), Toast.LENGTH_LONG);
                }

                // This check sits outside both item checks, so the recording notice follows every
                // pick, not only Show data.
                if (isMsgShow)
                    showToast(getString(R.string.recording), Toast.LENGTH_SHORT);

                // Returning false leaves the item unmarked, so no drawer entry stays highlighted
                // after a pick.
                return false;
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Links the toolbar's drawer icon to mDrawerLayout. Both label arguments use the app name.
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar, R.string.app_name, R.string.app_name);
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // Makes the icon match the drawer's current open or closed state.
        mDrawerToggle.syncState();

        aSwitch = (Switch) findViewById(R.id.rec);
        // Turning the switch on starts a new CSV file at once. Turning it off stops the write
        // chain, reports the file path, switches Wi-Fi on if it is off, and opens the share
        // chooser for the file.
        aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Show data gives the recording notice while the switch is on.
                isMsgShow = isChecked;
                if (isChecked) {
                    // The first row, with its header, is written during this call. Later rows
                    // follow every 5 seconds.
                    StartWritingData(WritingData, true);
                    showToast(getString(R.string.export_started), Toast.LENGTH_LONG);
                } else {
                    // Stops the write chain before loc is built. file still names the file just
                    // written, because only StartWritingData changes it.
                    StopWritingData(WritingData, false);
                    // The toast shows the folder and the file name separated by ' - '. The shared
                    // path below joins them with '/'.
                    showToast(getString(R.string.successful_export)+": " + function.root + " - " + file, Toast.LENGTH_LONG);
                    loc = function.root + "/" + file;
                    // Both branches share the same file. The only difference is that Wi-Fi is
                    // switched on first when it is off.
                    if (!wifiManager.isWifiEnabled()) {
                        wifiManager.setWifiEnabled(true);
                        SharedFile(loc);
                    } else {
                        SharedFile(loc);
                    }
                }
            }
        });

        // A boolean resource decides whether this layout is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Color.parseColor throws IllegalArgumentException for text it cannot read, so these
        // variables fields must hold valid colour strings such as #RRGGBB.
        nColorCode = Color.parseColor(variables.normalScreenColor);
        mColorCode = Color.parseColor(variables.mediumScreenColor);
        lColorCode = Color.parseColor(variables.largeScreenColor);

        // This must come before the getStringPref calls below and before any static CSV builder
        // runs, since they all read this static field.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Used only when recording stops, to turn Wi-Fi on before sharing.
        wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        // Runs after the views are looked up, because it writes into deviceSerial and macAddr.
        LoadPreferences();

        // Entries that depend on the fitted sensor read the label saved by the sensor checks, with
        // a variables default when nothing is saved yet. The labels are read only here, so sensor
        // changes found in later frames show up only when the activity is created again.
        chemicalCompounds = new ArrayList<String>();
        chemicalCompounds.add("-----");
        // Reads the label OxygenSensorCheck saved under O2.
        chemicalCompounds.add(getStringPref("O2", variables.BL_O2) + " [%]");
        chemicalCompounds.add("CO2 [%]");
        chemicalCompounds.add(getStringPref("CHx", variables.BL_CHx) + " [%]");
        chemicalCompounds.add(variables.BL_SL + " [%]");
        chemicalCompounds.add(variables.BL_SCO + " [%]");
        chemicalCompounds.add(variables.BL_ETA + " [%]");
        chemicalCompounds.add(variables.BL_LAM + " [_]");
        chemicalCompounds.add(variables.BL_DewPoint + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_Tgas + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_Tamb + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_T1 + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_T2 + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_T3 + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_T4 + " [\u00B0C]");
        chemicalCompounds.add(variables.BL_PRESS + "  [hPa]");
        chemicalCompounds.add(getStringPref("CO", variables.BL_CO) + " [ppm]");
        chemicalCompounds.add(getStringPref("NO", variables.BL_NO) + " [ppm]");
        // The X, Y, Z and U entries use the keys sensorX to sensorU that SensorXYZUcheck writes.
        chemicalCompounds.add(getStringPref("sensorX", variables.BL_XXX) + " [ppm]");
        chemicalCompounds.add(getStringPref("sensorY", variables.BL_YYY) + " [ppm]");
        chemicalCompounds.add(getStringPref("sensorZ", variables.BL_ZZZ) + " [ppm]");
        chemicalCompounds.add(getStringPref("sensorU", variables.BL_UUU) + " [ppm]");
        chemicalCompounds.add("VOC [ppm]");
        chemicalCompounds.add(variables.BL_NO2 + " [ppm]");
        chemicalCompounds.add(variables.BL_NOxm + " [mg/m3]");
        chemicalCompounds.add(getStringPref("CO", variables.BL_CO) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("NO", variables.BL_NO) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("sensorX", variables.BL_XXXm) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("sensorY", variables.BL_YYYm) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("sensorZ", variables.BL_ZZZm) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("sensorU", variables.BL_UUUm) + " [mg/m3]");
        chemicalCompounds.add(variables.BL_NO2 + " [mg/m3]");
        chemicalCompounds.add(getStringPref("CO", variables.BL_CO) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("NO", variables.BL_NO) + " [mg/m3]");
        // These entries read keys XXX, YYY, ZZZ and UUU. SensorXYZUcheck does not write those
        // keys, so the variables default is used unless something else has saved them.
        chemicalCompounds.add(getStringPref("XXX", variables.BL_XXXrel) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("YYY", variables.BL_YYYrel) + " [mg/m3]");
        chemicalCompounds.add(getStringPref("ZZZ", variables.BL_ZZZrel) + " [mg/m3]");
        chemicalCompounds.add(variables.BL_NOxrel + " [mg/m3]");
        chemicalCompounds.add(getStringPref("UUU", variables.BL_UUUrel) + " [mg/m3]");
        chemicalCompounds.add(variables.BL_NO2rel + " [mg/m3]");
        chemicalCompounds.add(variables.BL_UI1 + " [V]");
        chemicalCompounds.add(variables.BL_UI2 + " [V]");
        chemicalCompounds.add("H2 [%]");
        chemicalCompounds.add(variables.BL_N2O + " [%]");
        chemicalCompounds.add(variables.BL_Pabs + " [hPa]");
        chemicalCompounds.add(variables.BL_NOx + " [ppm]");

        // Shorter list of the concentration labels in ppm, with the same '-----' first entry and
        // the same use of saved sensor names.
        Compounds = new ArrayList<>();
        Compounds.add("-----");
        Compounds.add(getStringPref("CO", variables.BL_CO) + " [ppm]");
        Compounds.add(getStringPref("NO", variables.BL_NO) + " [ppm]");
        Compounds.add(getStringPref("sensorX", variables.BL_XXX) + " [ppm]");
        Compounds.add(getStringPref("sensorY", variables.BL_YYY) + " [ppm]");
        Compounds.add(getStringPref("sensorZ", variables.BL_ZZZ) + " [ppm]");
        Compounds.add(getStringPref("sensorU", variables.BL_UUU) + " [ppm]");
        Compounds.add(variables.BL_VOC + " [ppm]");
        Compounds.add(variables.BL_NO2 + " [ppm]");
        Compounds.add(variables.BL_NOx + " [ppm]");
    }// End of onCreate method

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, so Bluetooth is checked again each time the activity becomes
        // visible.
        turnOnBluetooth();
    }// End of onStart method

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the serial and address views with values saved while another screen was in
        // front. A device picked in DeviceListActivity is saved in onActivityResult, which runs
        // before this.
        LoadPreferences();
    }// End of onResume method

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The writer runs on a static handler, so it would outlive the activity.
        StopWritingData(WritingData, false);
    }// End of onDestroy method

    @Override
    protected void onPause() {
        super.onPause();
    }// End of onPause method

    /**
     * If Bluetooth is off, asks the user to turn it on with request code 3 and leaves creating the
     * receiver to onActivityResult. If it is on, creates the ReceivingTask only when none exists,
     * so repeated onStart calls keep the same one.
     */
    public void turnOnBluetooth(){
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            this.startActivityForResult(enableBT, 3);
        } else if (receivingTask == null)
            receivingTask = new ReceivingTask(getApplicationContext(), mHandler);
    }

    /**
     * Turns the adapter off directly, without asking the user.
     */
    private void turnOffBluetooth() {
        bluetoothAdapter.disable();
    }

    /**
     * Stops the receiver only when its status isn't 0, the status the handler treats as
     * disconnected, and only if a task was ever created. The stop call is static on ReceivingTask.
     */
    private void stopThread() {
        if (ReceivingTask.GetTabComStatus() != 0)
            if (receivingTask != null)
                ReceivingTask.stop();
    }

    public void SharedFile(String location) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("text/*");
        i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + location));
        // The chooser is titled 'Shared via...' and lists every app that can receive the stream.
        startActivity(Intent.createChooser(i, "Shared via..."));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // Bluetooth enable request
            case 3:
                // Only an accepted prompt creates the receiver. If the user declines, Bluetooth
                // stays off and the next onStart asks again.
                if (resultCode == Activity.RESULT_OK)
                    receivingTask = new ReceivingTask(getApplicationContext(), mHandler);
                break;

            // Device chosen in DeviceListActivity
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    // The address is saved before connecting, so LoadPreferences shows it on
                    // resume. It is also kept in MAC, so tryConnect can redial it after a drop.
                    MAC = data.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                    SavePreferences(variables.macKey, MAC);
                    // The connection result arrives later as a status message (what 7) on
                    // mHandler.
                    receivingTask.connection(MAC);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.exit))
                .setMessage(getString(R.string.question))
                .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The progress dialog goes up before the receiver is stopped and stays
                        // until the timer below finishes.
                        final ProgressDialog progressDialog = ProgressDialog.show(MainActivity.this, "", getString(R.string.close));
                        stopThread();
                        // The activity finishes 4000 ms after confirmation. The 1000 ms ticks do
                        // nothing, so this is only a fixed delay.
                        CountDownTimer t = new CountDownTimer(4000, 1000) {
                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                progressDialog.dismiss();
                                finish();
                            }
                        };
                        t.start();
                    }
                })
                .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // No leaves the activity and any connection as they were.
                        dialog.cancel();
                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }// End of onBackPressed method

    /**
     * Built in a field initialiser, so the handler is tied to the looper of the thread that
     * creates the activity, the main thread in Android. All the view updates below run there.
     * ReceivingTask receives it in its constructor.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what codes 1, 7, 2, 5 and 6 are handled. Any other code is ignored.
            switch (msg.what) {

                // Device screen image
                case 1:
                    // The frame bytes and the transfer table go to function.DeviceScreen, which
                    // builds the bitmap. The blank frame in status 255 uses the same table.
                    byte[] lcd_normal = (byte[]) msg.obj;
                    int[] transfer = {1800, 7, 6, 5, 4, 3, 2, 1, 0};
                    Bitmap lcd_data = function.DeviceScreen(lcd_normal, transfer);
                    // Read again for every frame, so a configuration change picks the matching
                    // size straight away.
                    screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
                    // Size bucket to square side and colour: XLARGE gets 896 px with lColorCode,
                    // LARGE 640 with mColorCode, NORMAL 512 and SMALL 384 with nColorCode. SMALL
                    // updates only the remote-control view. Any other bucket draws nothing.
                    // createScaledBitmap with filter false keeps sharp pixel edges.
                    switch (screenSize) {
                        case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                            RemoteControlFragment.imageView.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 896, 896, false), lColorCode));
                            // Each active screen fragment gets its own freshly scaled and
                            // recoloured copy. Inactive ones keep their last image.
                            if (firstScreenActive)
                                firstScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 896, 896, false), lColorCode));
                            if (secondScreenActive)
                                secondScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 896, 896, false), lColorCode));
                            if (thirdScreenActive)
                                thirdScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 896, 896, false), lColorCode));
                            if (fourthScreenActive)
                                fourthScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 896, 896, false), lColorCode));
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_LARGE:
                            RemoteControlFragment.imageView.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 640, 640, false), mColorCode));
                            if (firstScreenActive)
                                firstScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 640, 640, false), mColorCode));
                            if (secondScreenActive)
                                secondScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 640, 640, false), mColorCode));
                            if (thirdScreenActive)
                                thirdScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 640, 640, false), mColorCode));
                            if (fourthScreenActive)
                                fourthScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 640, 640, false), mColorCode));
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                            RemoteControlFragment.imageView.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 512, 512, false), nColorCode));
                            if (firstScreenActive)
                                firstScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 512, 512, false), nColorCode));
                            if (secondScreenActive)
                                secondScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 512, 512, false), nColorCode));
                            if (thirdScreenActive)
                                thirdScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 512, 512, false), nColorCode));
                            if (fourthScreenActive)
                                fourthScreen.dataScreen.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 512, 512, false), nColorCode));
                            break;
                        case Configuration.SCREENLAYOUT_SIZE_SMALL:
                            // Small screens show the frame only in the remote-control view; the
                            // four screen fragments are not updated.
                            RemoteControlFragment.imageView.setImageBitmap(function.changeImageColor(Bitmap.createScaledBitmap(lcd_data, 384, 384, false), nColorCode));
                            break;
                    }
                    break;

                // Connection status
                case 7:
                    // arg1 carries the link state. Values other than 2, 0, 254 and 255 change
                    // nothing.
                    switch (msg.arg1) {
                        case 2:
                            // Connected: enables the remote buttons and the record switch, and
                            // lets the Show data menu open.
                            ButtonsEnabled(true);
                            showFlag = true;
                            connectionStatus.setText(getString(R.string.connected));
                            break;
                        case 0:
                            // Disconnected: disables the buttons and the switch and closes off
                            // Show data, but leaves any recording running.
                            ButtonsEnabled(false);
                            showFlag = false;
                            connectionStatus.setText(getString(R.string.disconnected));
                            break;
                        // Handled like 0, and also passes the nullpointer string to
                        // function.textValue.
                        case 254:
                            ButtonsEnabled(false);
                            showFlag = false;
                            connectionStatus.setText(getString(R.string.disconnected));
                            function.textValue(getString(R.string.nullpointer));
                            break;
                        // Lost link. The receiver is stopped, the remote view is blanked,
                        // recording stops and the retry loop starts behind a progress dialog that
                        // tryConnect dismisses.
                        case 255:
                            ButtonsEnabled(false);
                            showFlag = false;
                            connectionStatus.setText(getString(R.string.disconnected));
                            stopThread();

                            // A zeroed frame is drawn through the same DeviceScreen path as a real
                            // one. It is set unscaled and not recoloured, and only on the
                            // remote-control view.
                            byte[] emptyScreen = new byte[1801];
                            Arrays.fill(emptyScreen, (byte) 0);
                            int[] s = {1800, 7, 6, 5, 4, 3, 2, 1, 0};
                            Bitmap bmp = function.DeviceScreen(emptyScreen, s);
                            RemoteControlFragment.imageView.setImageBitmap(bmp);
                            function.textValue(getString(R.string.nullpointer));

                            // pg is kept in a field so tryConnect can dismiss it from its own
                            // runs.
                            pg = ProgressDialog.show(MainActivity.this, "", getString(R.string.lost_connect) + "\n" + getString(R.string.renew_connect));
                            // Recording is stopped before the retries begin. If the link returns
                            // with the switch on, tryConnect opens a fresh file, so a drop splits
                            // a recording into two CSV files.
                            StopWritingData(WritingData, false);
                            StartTryConnect(tryConnect, true);
                            break;
                    }
                    break;

                // Measurement data
                case 2:
                    // Measurement frame. The highest index read is 611, so the array must hold at
                    // least 612 bytes or this case throws ArrayIndexOutOfBoundsException. Values
                    // land in static variables fields, units and sensor labels in preferences, and
                    // the gas list is refreshed at the end.
                    byte[] incomingMessage = (byte[]) msg.obj;
                    /*
                     * Device Time
                     */
                    time = function.TextBlock(incomingMessage[8], incomingMessage[9], incomingMessage[10], incomingMessage[11], incomingMessage[12],
                            incomingMessage[13], incomingMessage[14], incomingMessage[15]);
                    // The same text is kept in the static time field.
                    deviceTime.setText(time);
					/*
					 * Device Serial Number
					 */
                    serial = function.TextBlock(incomingMessage[24], incomingMessage[25], incomingMessage[26], incomingMessage[27], incomingMessage[28],
                            incomingMessage[29], incomingMessage[30], incomingMessage[31]);
                    deviceSerial.setText(serial);

                    // Saved so LoadPreferences can show the last serial before any frame arrives
                    // in a later session.
                    SavePreferences("SERIAL", serial);
					/*
					 * Sensors type selection
					 */
                    OxygenSensorCheck(function.ByteToInt(incomingMessage[32]));

                    CarbonOxideSensorCheck(function.ByteToInt(incomingMessage[33]));

                    NitricSensorCheck(function.ByteToInt(incomingMessage[34]));

                    // The four SensorXYZUcheck calls save under sensorX to sensorU, set OPT18 to
                    // OPT21, and use XXX to UUU as the empty-slot label.
                    SensorXYZUcheck(function.ByteToInt(incomingMessage[35]), "sensorX", variables.OPT18, "XXX");

                    SensorXYZUcheck(function.ByteToInt(incomingMessage[36]), "sensorY", variables.OPT19, "YYY");

                    SensorXYZUcheck(function.ByteToInt(incomingMessage[37]), "sensorZ", variables.OPT20, "ZZZ");

                    SensorXYZUcheck(function.ByteToInt(incomingMessage[38]), "sensorU", variables.OPT21, "UUU");

                    // For IR sensors the label text is also passed as the preference key, so the
                    // saved name is stored under a key such as variables.BL_CO2.
                    SensorIRcheck(function.ByteToInt(incomingMessage[40]), variables.BL_CO2, variables.BL_CO2, variables.OPT2);

                    SensorIRcheck(function.ByteToInt(incomingMessage[41]), variables.BL_CH4, variables.BL_CH4, variables.OPT3);

                    // VOCsensor sets OPT22 and TCDsensor sets OPT42; both are columns in the CSV
                    // builders.
                    VOCsensor(function.ByteToInt(incomingMessage[45]));

                    TCDsensor(function.ByteToInt(incomingMessage[47]));

                    SensorIRcheck(function.ByteToInt(incomingMessage[49]), variables.BL_COir, variables.BL_COir, variables.OPT47);

                    SensorIRcheck(function.ByteToInt(incomingMessage[50]), variables.BL_NO2ir, variables.BL_NO2ir, variables.OPT48);
					/*
					 * Calculated Parameters
					 */
                    variables.txtBlock1 = function.DoubleDataBlock(incomingMessage[85], incomingMessage[84], incomingMessage[88], incomingMessage[89], incomingMessage[91], incomingMessage[90]);
                    variables.txtUnit1 = function.UnitCheck(incomingMessage[88]);
                    // Units are saved as unit1 to unit45, and unit() reads them when a CSV row is
                    // written. The values stay in variables for measurement().
                    SavePreferences("unit1", variables.txtUnit1);

                    variables.txtBlock2 = function.DoubleDataBlock(incomingMessage[95], incomingMessage[94], incomingMessage[98], incomingMessage[99], incomingMessage[101], incomingMessage[100]);
                    variables.txtUnit2 = function.UnitCheck(incomingMessage[98]);
                    SavePreferences("unit2", variables.txtUnit2);

                    // Block numbers don't follow offset order; block 3 starts at 514 while block
                    // 16 starts at 104. The block number, not the offset, decides the CSV column
                    // and the SampleData slot.
                    variables.txtBlock3 = function.IntegerDataBlock(incomingMessage[515], incomingMessage[514], incomingMessage[518], incomingMessage[519], incomingMessage[521], incomingMessage[520]);
                    variables.txtUnit3 = function.UnitCheck(incomingMessage[518]);
                    SavePreferences("unit3", variables.txtUnit3);

                    variables.txtBlock4 = function.IntegerDataBlock(incomingMessage[445], incomingMessage[444], incomingMessage[448], incomingMessage[449], incomingMessage[451], incomingMessage[450]);
                    variables.txtUnit4 = function.UnitCheck(incomingMessage[448]);
                    SavePreferences("unit4", variables.txtUnit4);

                    variables.txtBlock5 = function.IntegerDataBlock(incomingMessage[455], incomingMessage[454], incomingMessage[458], incomingMessage[459], incomingMessage[461], incomingMessage[460]);
                    variables.txtUnit5 = function.UnitCheck(incomingMessage[458]);
                    SavePreferences("unit5", variables.txtUnit5);

                    variables.txtBlock6 = function.IntegerDataBlock(incomingMessage[475], incomingMessage[474], incomingMessage[478], incomingMessage[479], incomingMessage[481], incomingMessage[480]);
                    variables.txtUnit6 = function.UnitCheck(incomingMessage[478]);
                    SavePreferences("unit6", variables.txtUnit6);

                    variables.txtBlock7 = function.IntegerDataBlock(incomingMessage[485], incomingMessage[484], incomingMessage[488], incomingMessage[489], incomingMessage[491], incomingMessage[490]);
                    variables.txtUnit7 = function.UnitCheck(incomingMessage[488]);
                    SavePreferences("unit7", variables.txtUnit7);

                    variables.txtBlock8 = function.IntegerDataBlock(incomingMessage[605], incomingMessage[604], incomingMessage[608], incomingMessage[609], incomingMessage[611], incomingMessage[610]);
                    variables.txtUnit8 = function.UnitCheck(incomingMessage[608]);
                    SavePreferences("unit8", variables.txtUnit8);

                    variables.txtBlock9 = function.IntegerDataBlock(incomingMessage[355], incomingMessage[354], incomingMessage[358], incomingMessage[359], incomingMessage[361], incomingMessage[360]);
                    variables.txtUnit9 = function.UnitCheck(incomingMessage[358]);
                    SavePreferences("unit9", variables.txtUnit9);

                    variables.txtBlock10 = function.IntegerDataBlock(incomingMessage[365], incomingMessage[364], incomingMessage[368], incomingMessage[369], incomingMessage[371], incomingMessage[370]);
                    variables.txtUnit10 = function.UnitCheck(incomingMessage[368]);
                    SavePreferences("unit10", variables.txtUnit10);

                    variables.txtBlock11 = function.IntegerDataBlock(incomingMessage[375], incomingMessage[374], incomingMessage[378], incomingMessage[379], incomingMessage[381], incomingMessage[380]);
                    variables.txtUnit11 = function.UnitCheck(incomingMessage[378]);
                    SavePreferences("unit11", variables.txtUnit11);

                    variables.txtBlock12 = function.IntegerDataBlock(incomingMessage[385], incomingMessage[384], incomingMessage[388], incomingMessage[389], incomingMessage[391], incomingMessage[390]);
                    variables.txtUnit12 = function.UnitCheck(incomingMessage[388]);
                    SavePreferences("unit12", variables.txtUnit12);

                    variables.txtBlock13 = function.IntegerDataBlock(incomingMessage[395], incomingMessage[394], incomingMessage[398], incomingMessage[399], incomingMessage[401], incomingMessage[400]);
                    variables.txtUnit13 = function.UnitCheck(incomingMessage[398]);
                    SavePreferences("unit13", variables.txtUnit13);

                    variables.txtBlock14 = function.IntegerDataBlock(incomingMessage[405], incomingMessage[404], incomingMessage[408], incomingMessage[409], incomingMessage[411], incomingMessage[410]);
                    variables.txtUnit14 = function.UnitCheck(incomingMessage[408]);
                    SavePreferences("unit14", variables.txtUnit14);

                    variables.txtBlock15 = function.IntegerDataBlock(incomingMessage[435], incomingMessage[434], incomingMessage[438], incomingMessage[439], incomingMessage[441], incomingMessage[440]);
                    variables.txtUnit15 = function.UnitCheck(incomingMessage[438]);
                    SavePreferences("unit15", variables.txtUnit15);

                    variables.txtBlock16 = function.IntegerDataBlock(incomingMessage[105], incomingMessage[104], incomingMessage[108], incomingMessage[109], incomingMessage[111], incomingMessage[110]);
                    variables.txtUnit16 = function.UnitCheck(incomingMessage[108]);
                    SavePreferences("unit16", variables.txtUnit16);

                    variables.txtBlock17 = function.IntegerDataBlock(incomingMessage[115], incomingMessage[114], incomingMessage[118], incomingMessage[119], incomingMessage[121], incomingMessage[120]);
                    variables.txtUnit17 = function.UnitCheck(incomingMessage[118]);
                    SavePreferences("unit17", variables.txtUnit17);

                    variables.txtBlock18 = function.IntegerDataBlock(incomingMessage[125], incomingMessage[124], incomingMessage[128], incomingMessage[129], incomingMessage[131], incomingMessage[130]);
                    variables.txtUnit18 = function.UnitCheck(incomingMessage[128]);
                    SavePreferences("unit18", variables.txtUnit18);

                    variables.txtBlock19 = function.IntegerDataBlock(incomingMessage[135], incomingMessage[134], incomingMessage[138], incomingMessage[139], incomingMessage[141], incomingMessage[140]);
                    variables.txtUnit19 = function.UnitCheck(incomingMessage[138]);
                    SavePreferences("unit19", variables.txtUnit19);

                    variables.txtBlock20 = function.IntegerDataBlock(incomingMessage[145], incomingMessage[144], incomingMessage[148], incomingMessage[149], incomingMessage[151], incomingMessage[150]);
                    variables.txtUnit20 = function.UnitCheck(incomingMessage[148]);
                    SavePreferences("unit20", variables.txtUnit20);

                    variables.txtBlock21 = function.IntegerDataBlock(incomingMessage[565], incomingMessage[564], incomingMessage[568], incomingMessage[569], incomingMessage[571], incomingMessage[570]);
                    variables.txtUnit21 = function.UnitCheck(incomingMessage[568]);
                    SavePreferences("unit21", variables.txtUnit21);

                    variables.txtBlock22 = function.IntegerDataBlock(incomingMessage[505], incomingMessage[504], incomingMessage[508], incomingMessage[509], incomingMessage[511], incomingMessage[510]);
                    variables.txtUnit22 = function.UnitCheck(incomingMessage[508]);
                    SavePreferences("unit22", variables.txtUnit22);

                    // Uses the same offsets as block 21, so both columns carry the same value and
                    // unit.
                    variables.txtBlock23 = function.IntegerDataBlock(incomingMessage[565], incomingMessage[564], incomingMessage[568], incomingMessage[569], incomingMessage[571], incomingMessage[570]);
                    variables.txtUnit23 = function.UnitCheck(incomingMessage[568]);
                    SavePreferences("unit23", variables.txtUnit23);

                    variables.txtBlock24 = function.IntegerDataBlock(incomingMessage[215], incomingMessage[214], incomingMessage[218], incomingMessage[219], incomingMessage[221], incomingMessage[220]);
                    variables.txtUnit24 = function.UnitCheck(incomingMessage[218]);
                    SavePreferences("unit24", variables.txtUnit24);

                    variables.txtBlock25 = function.IntegerDataBlock(incomingMessage[165], incomingMessage[164], incomingMessage[168], incomingMessage[169], incomingMessage[171], incomingMessage[170]);
                    variables.txtUnit25 = function.UnitCheck(incomingMessage[168]);
                    SavePreferences("unit25", variables.txtUnit25);

                    variables.txtBlock26 = function.IntegerDataBlock(incomingMessage[175], incomingMessage[174], incomingMessage[178], incomingMessage[179], incomingMessage[181], incomingMessage[180]);
                    variables.txtUnit26 = function.UnitCheck(incomingMessage[178]);
                    SavePreferences("unit26", variables.txtUnit26);

                    variables.txtBlock27 = function.IntegerDataBlock(incomingMessage[185], incomingMessage[184], incomingMessage[188], incomingMessage[189], incomingMessage[191], incomingMessage[190]);
                    variables.txtUnit27 = function.UnitCheck(incomingMessage[188]);
                    SavePreferences("unit27", variables.txtUnit27);

                    variables.txtBlock28 = function.IntegerDataBlock(incomingMessage[195], incomingMessage[194], incomingMessage[198], incomingMessage[199], incomingMessage[201], incomingMessage[200]);
                    variables.txtUnit28 = function.UnitCheck(incomingMessage[198]);
                    SavePreferences("unit28", variables.txtUnit28);

                    variables.txtBlock29 = function.IntegerDataBlock(incomingMessage[205], incomingMessage[204], incomingMessage[208], incomingMessage[209], incomingMessage[211], incomingMessage[210]);
                    variables.txtUnit29 = function.UnitCheck(incomingMessage[208]);
                    SavePreferences("unit29", variables.txtUnit29);

                    variables.txtBlock30 = function.IntegerDataBlock(incomingMessage[575], incomingMessage[574], incomingMessage[578], incomingMessage[579], incomingMessage[581], incomingMessage[580]);
                    variables.txtUnit30 = function.UnitCheck(incomingMessage[578]);
                    SavePreferences("unit30", variables.txtUnit30);

                    // Uses the same offsets as block 30.
                    variables.txtBlock31 = function.IntegerDataBlock(incomingMessage[575], incomingMessage[574], incomingMessage[578], incomingMessage[579], incomingMessage[581], incomingMessage[580]);
                    variables.txtUnit31 = function.UnitCheck(incomingMessage[578]);
                    SavePreferences("unit31", variables.txtUnit31);

                    variables.txtBlock32 = function.IntegerDataBlock(incomingMessage[225], incomingMessage[224], incomingMessage[228], incomingMessage[229], incomingMessage[231], incomingMessage[230]);
                    variables.txtUnit32 = function.UnitCheck(incomingMessage[228]);
                    SavePreferences("unit32", variables.txtUnit32);

                    variables.txtBlock33 = function.IntegerDataBlock(incomingMessage[235], incomingMessage[234], incomingMessage[238], incomingMessage[239], incomingMessage[241], incomingMessage[240]);
                    variables.txtUnit33 = function.UnitCheck(incomingMessage[238]);
                    SavePreferences("unit33", variables.txtUnit33);

                    variables.txtBlock34 = function.IntegerDataBlock(incomingMessage[245], incomingMessage[244], incomingMessage[248], incomingMessage[249], incomingMessage[251], incomingMessage[250]);
                    variables.txtUnit34 = function.UnitCheck(incomingMessage[248]);
                    SavePreferences("unit34", variables.txtUnit34);

                    variables.txtBlock35 = function.IntegerDataBlock(incomingMessage[255], incomingMessage[254], incomingMessage[258], incomingMessage[259], incomingMessage[261], incomingMessage[260]);
                    variables.txtUnit35 = function.UnitCheck(incomingMessage[258]);
                    SavePreferences("unit35", variables.txtUnit35);

                    variables.txtBlock36 = function.IntegerDataBlock(incomingMessage[265], incomingMessage[264], incomingMessage[268], incomingMessage[269], incomingMessage[271], incomingMessage[270]);
                    variables.txtUnit36 = function.UnitCheck(incomingMessage[268]);
                    SavePreferences("unit36", variables.txtUnit36);

                    variables.txtBlock37 = function.IntegerDataBlock(incomingMessage[275], incomingMessage[274], incomingMessage[278], incomingMessage[279], incomingMessage[281], incomingMessage[280]);
                    variables.txtUnit37 = function.UnitCheck(incomingMessage[278]);
                    SavePreferences("unit37", variables.txtUnit37);

                    variables.txtBlock38 = function.IntegerDataBlock(incomingMessage[585], incomingMessage[584], incomingMessage[588], incomingMessage[589], incomingMessage[591], incomingMessage[590]);
                    variables.txtUnit38 = function.UnitCheck(incomingMessage[588]);
                    SavePreferences("unit38", variables.txtUnit38);

                    // Uses the same offsets as block 38.
                    variables.txtBlock39 = function.IntegerDataBlock(incomingMessage[585], incomingMessage[584], incomingMessage[588], incomingMessage[589], incomingMessage[591], incomingMessage[590]);
                    variables.txtUnit39 = function.UnitCheck(incomingMessage[588]);
                    SavePreferences("unit39", variables.txtUnit39);

                    variables.txtBlock40 = function.IntegerDataBlock(incomingMessage[415], incomingMessage[414], incomingMessage[418], incomingMessage[419], incomingMessage[421], incomingMessage[420]);
                    variables.txtUnit40 = function.UnitCheck(incomingMessage[418]);
                    SavePreferences("unit40", variables.txtUnit40);

                    variables.txtBlock41 = function.IntegerDataBlock(incomingMessage[425], incomingMessage[424], incomingMessage[428], incomingMessage[429], incomingMessage[431], incomingMessage[430]);
                    variables.txtUnit41 = function.UnitCheck(incomingMessage[428]);
                    SavePreferences("unit41", variables.txtUnit41);

                    variables.txtBlock42 = function.IntegerDataBlock(incomingMessage[525], incomingMessage[524], incomingMessage[528], incomingMessage[529], incomingMessage[531], incomingMessage[530]);
                    variables.txtUnit42 = function.UnitCheck(incomingMessage[528]);
                    SavePreferences("unit42", variables.txtUnit42);

                    variables.txtBlock43 = function.IntegerDataBlock(incomingMessage[535], incomingMessage[534], incomingMessage[538], incomingMessage[539], incomingMessage[541], incomingMessage[540]);
                    variables.txtUnit43 = function.UnitCheck(incomingMessage[538]);
                    SavePreferences("unit43", variables.txtUnit43);

                    variables.txtBlock44 = function.IntegerDataBlock(incomingMessage[545], incomingMessage[544], incomingMessage[548], incomingMessage[549], incomingMessage[551], incomingMessage[550]);
                    variables.txtUnit44 = function.UnitCheck(incomingMessage[548]);
                    SavePreferences("unit44", variables.txtUnit44);

                    variables.txtBlock45 = function.IntegerDataBlock(incomingMessage[155], incomingMessage[154], incomingMessage[158], incomingMessage[159], incomingMessage[161], incomingMessage[160]);
                    variables.txtUnit45 = function.UnitCheck(incomingMessage[158]);
                    SavePreferences("unit45", variables.txtUnit45);

                    // Copies every block into SampleData in block order, so componentN gets
                    // txtBlockN.
                    SampleData.component1.setValue(variables.txtBlock1);
                    SampleData.component2.setValue(variables.txtBlock2);
                    SampleData.component3.setValue(variables.txtBlock3);
                    SampleData.component4.setValue(variables.txtBlock4);
                    SampleData.component5.setValue(variables.txtBlock5);
                    SampleData.component6.setValue(variables.txtBlock6);
                    SampleData.component7.setValue(variables.txtBlock7);
                    SampleData.component8.setValue(variables.txtBlock8);
                    SampleData.component9.setValue(variables.txtBlock9);
                    SampleData.component10.setValue(variables.txtBlock10);
                    SampleData.component11.setValue(variables.txtBlock11);
                    SampleData.component12.setValue(variables.txtBlock12);
                    SampleData.component13.setValue(variables.txtBlock13);
                    SampleData.component14.setValue(variables.txtBlock14);
                    SampleData.component15.setValue(variables.txtBlock15);
                    SampleData.component16.setValue(variables.txtBlock16);
                    SampleData.component17.setValue(variables.txtBlock17);
                    SampleData.component18.setValue(variables.txtBlock18);
                    SampleData.component19.setValue(variables.txtBlock19);
                    SampleData.component20.setValue(variables.txtBlock20);
                    SampleData.component21.setValue(variables.txtBlock21);
                    SampleData.component22.setValue(variables.txtBlock22);
                    SampleData.component23.setValue(variables.txtBlock23);
                    SampleData.component24.setValue(variables.txtBlock24);
                    SampleData.component25.setValue(variables.txtBlock25);
                    SampleData.component26.setValue(variables.txtBlock26);
                    SampleData.component27.setValue(variables.txtBlock27);
                    SampleData.component28.setValue(variables.txtBlock28);
                    SampleData.component29.setValue(variables.txtBlock29);
                    SampleData.component30.setValue(variables.txtBlock30);
                    SampleData.component31.setValue(variables.txtBlock31);
                    SampleData.component32.setValue(variables.txtBlock32);
                    SampleData.component33.setValue(variables.txtBlock33);
                    SampleData.component34.setValue(variables.txtBlock34);
                    SampleData.component35.setValue(variables.txtBlock35);
                    SampleData.component36.setValue(variables.txtBlock36);
                    SampleData.component37.setValue(variables.txtBlock37);
                    SampleData.component38.setValue(variables.txtBlock38);
                    SampleData.component39.setValue(variables.txtBlock39);
                    SampleData.component40.setValue(variables.txtBlock40);
                    SampleData.component41.setValue(variables.txtBlock41);
                    SampleData.component42.setValue(variables.txtBlock42);
                    SampleData.component43.setValue(variables.txtBlock43);
                    SampleData.component44.setValue(variables.txtBlock44);
                    SampleData.component45.setValue(variables.txtBlock45);

                    // Redraws the gas list from SampleData. mAdapter is a static field of
                    // GasComponentsFragment used directly here, so it must refer to an adapter
                    // whenever a frame arrives.
                    GasComponentsFragment.mAdapter.notifyDataSetChanged();
                    break;

                // Single value read from the device
                case 5:
                    // Single-value reply. The whole payload stays in value and its first byte,
                    // through ByteToInt, in val; both are public static.
                    value = (byte[]) msg.obj;
                    val = function.ByteToInt(value[0]);
                    break;

                // Device parameters for the spinners
                case 6:
                    // readBuf[52] is the last byte read; the reply is 57 bytes long. Each byteN
                    // variable holds readBuf[N-1].
                    byte[] readBuf = (byte[]) msg.obj;
                    // Only the bytes that feed a spinner are converted. Gaps such as byte18 to
                    // byte20 are skipped.
                    int byte1 = function.ByteToInt(readBuf[0]);
                    int byte9 = function.ByteToInt(readBuf[8]);
                    int byte10 = function.ByteToInt(readBuf[9]);
                    int byte11 = function.ByteToInt(readBuf[10]);
                    int byte12 = function.ByteToInt(readBuf[11]);
                    int byte13 = function.ByteToInt(readBuf[12]);
                    int byte14 = function.ByteToInt(readBuf[13]);
                    int byte15 = function.ByteToInt(readBuf[14]);
                    int byte16 = function.ByteToInt(readBuf[15]);
                    int byte17 = function.ByteToInt(readBuf[16]);
                    int byte21 = function.ByteToInt(readBuf[20]);
                    int byte22 = function.ByteToInt(readBuf[21]);
                    int byte23 = function.ByteToInt(readBuf[22]);
                    int byte24 = function.ByteToInt(readBuf[23]);
                    int byte25 = function.ByteToInt(readBuf[24]);
                    int byte26 = function.ByteToInt(readBuf[25]);
                    int byte27 = function.ByteToInt(readBuf[26]);
                    int byte33 = function.ByteToInt(readBuf[32]);
                    int byte34 = function.ByteToInt(readBuf[33]);
                    int byte35 = function.ByteToInt(readBuf[34]);
                    int byte36 = function.ByteToInt(readBuf[35]);
                    int byte37 = function.ByteToInt(readBuf[36]);
                    int byte38 = function.ByteToInt(readBuf[37]);
                    int byte39 = function.ByteToInt(readBuf[38]);
                    int byte40 = function.ByteToInt(readBuf[39]);
                    int byte41 = function.ByteToInt(readBuf[40]);
                    int byte45 = function.ByteToInt(readBuf[44]);
                    int byte46 = function.ByteToInt(readBuf[45]);
                    int byte47 = function.ByteToInt(readBuf[46]);
                    int byte48 = function.ByteToInt(readBuf[47]);
                    int byte49 = function.ByteToInt(readBuf[48]);
                    int byte50 = function.ByteToInt(readBuf[49]);
                    int byte51 = function.ByteToInt(readBuf[50]);
                    int byte52 = function.ByteToInt(readBuf[51]);
                    int byte53 = function.ByteToInt(readBuf[52]);

                    // Only a reply whose first byte is 32 is stored; any other is dropped. byte9
                    // to byte17, byte21 to byte27, byte33 to byte41 and byte45 to byte53 go to
                    // sp11 to sp19, sp21 to sp27, sp31 to sp39 and sp41 to sp49. For example,
                    // byte21 (readBuf[20]) goes to sp21Key.
                    if (byte1 == 32) {
                        // Each byte goes through function.setSpinnerSelection and is stored as an
                        // int, which loadValue later reads.
                        saveSpinnerSelected(variables.sp11Key, function.setSpinnerSelection(byte9));
                        saveSpinnerSelected(variables.sp12Key, function.setSpinnerSelection(byte10));
                        saveSpinnerSelected(variables.sp13Key, function.setSpinnerSelection(byte11));
                        saveSpinnerSelected(variables.sp14Key, function.setSpinnerSelection(byte12));
                        saveSpinnerSelected(variables.sp15Key, function.setSpinnerSelection(byte13));
                        saveSpinnerSelected(variables.sp16Key, function.setSpinnerSelection(byte14));
                        saveSpinnerSelected(variables.sp17Key, function.setSpinnerSelection(byte15));
                        saveSpinnerSelected(variables.sp18Key, function.setSpinnerSelection(byte16));
                        saveSpinnerSelected(variables.sp19Key, function.setSpinnerSelection(byte17));
                        saveSpinnerSelected(variables.sp21Key, function.setSpinnerSelection(byte21));
                        saveSpinnerSelected(variables.sp22Key, function.setSpinnerSelection(byte22));
                        saveSpinnerSelected(variables.sp23Key, function.setSpinnerSelection(byte23));
                        saveSpinnerSelected(variables.sp24Key, function.setSpinnerSelection(byte24));
                        saveSpinnerSelected(variables.sp25Key, function.setSpinnerSelection(byte25));
                        saveSpinnerSelected(variables.sp26Key, function.setSpinnerSelection(byte26));
                        saveSpinnerSelected(variables.sp27Key, function.setSpinnerSelection(byte27));
                        saveSpinnerSelected(variables.sp31Key, function.setSpinnerSelection(byte33));
                        saveSpinnerSelected(variables.sp32Key, function.setSpinnerSelection(byte34));
                        saveSpinnerSelected(variables.sp33Key, function.setSpinnerSelection(byte35));
                        saveSpinnerSelected(variables.sp34Key, function.setSpinnerSelection(byte36));
                        saveSpinnerSelected(variables.sp35Key, function.setSpinnerSelection(byte37));
                        saveSpinnerSelected(variables.sp36Key, function.setSpinnerSelection(byte38));
                        saveSpinnerSelected(variables.sp37Key, function.setSpinnerSelection(byte39));
                        saveSpinnerSelected(variables.sp38Key, function.setSpinnerSelection(byte40));
                        saveSpinnerSelected(variables.sp39Key, function.setSpinnerSelection(byte41));
                        saveSpinnerSelected(variables.sp41Key, function.setSpinnerSelection(byte45));
                        saveSpinnerSelected(variables.sp42Key, function.setSpinnerSelection(byte46));
                        saveSpinnerSelected(variables.sp43Key, function.setSpinnerSelection(byte47));
                        saveSpinnerSelected(variables.sp44Key, function.setSpinnerSelection(byte48));
                        saveSpinnerSelected(variables.sp45Key, function.setSpinnerSelection(byte49));
                        saveSpinnerSelected(variables.sp46Key, function.setSpinnerSelection(byte50));
                        saveSpinnerSelected(variables.sp47Key, function.setSpinnerSelection(byte51));
                        saveSpinnerSelected(variables.sp48Key, function.setSpinnerSelection(byte52));
                        saveSpinnerSelected(variables.sp49Key, function.setSpinnerSelection(byte53));
                    }
                    break;
            }
        }
    };

    public void showToast(String msg, int length) {
        // Shows the toast through the application object rather than the activity.
        Toast.makeText(getApplication(), msg, length).show();
    }

    /**
     * Builds the CSV header line from the OPT1 to OPT45 flags, in the same order as unit() and
     * measurement(). Keep the three lists aligned, or headings, units and values end up in the
     * wrong columns. Each call gives function.setText the option flag, the builder, a label and
     * ';'.
     */
    private static String header() {
        StringBuilder header = new StringBuilder();

        function.setText(preferences.getBoolean(variables.OPT1, false), header, variables.BL_O2, ";");
        function.setText(preferences.getBoolean(variables.OPT2, false), header, variables.BL_CO2, ";");
        function.setText(preferences.getBoolean(variables.OPT3, false), header, variables.BL_CH4, ";");
        function.setText(preferences.getBoolean(variables.OPT4, false), header, variables.BL_SL, ";");
        function.setText(preferences.getBoolean(variables.OPT5, false), header, variables.BL_SCO, ";");
        function.setText(preferences.getBoolean(variables.OPT6, false), header, variables.BL_ETA, ";");
        function.setText(preferences.getBoolean(variables.OPT7, false), header, variables.BL_LAM, ";");
        function.setText(preferences.getBoolean(variables.OPT8, false), header, variables.BL_DewPoint, ";");
        function.setText(preferences.getBoolean(variables.OPT9, false), header, variables.BL_Tgas, ";");
        function.setText(preferences.getBoolean(variables.OPT10, false), header, variables.BL_Tamb, ";");
        function.setText(preferences.getBoolean(variables.OPT11, false), header, variables.BL_T1, ";");
        function.setText(preferences.getBoolean(variables.OPT12, false), header, variables.BL_T2, ";");
        function.setText(preferences.getBoolean(variables.OPT13, false), header, variables.BL_T3, ";");
        function.setText(preferences.getBoolean(variables.OPT14, false), header, variables.BL_T4, ";");
        function.setText(preferences.getBoolean(variables.OPT15, false), header, variables.BL_PRESS, ";");
        function.setText(preferences.getBoolean(variables.OPT16, false), header, variables.BL_CO, ";");
        function.setText(preferences.getBoolean(variables.OPT17, false), header, variables.BL_NO, ";");
        // For the X, Y, Z and U slots the heading is the name SensorXYZUcheck saved under sensorX
        // to sensorU, or a variables default if nothing is saved.
        function.setText(preferences.getBoolean(variables.OPT18, false), header, getStringPref("sensorX", variables.BL_XXX), ";");
        function.setText(preferences.getBoolean(variables.OPT19, false), header, getStringPref("sensorY", variables.BL_YYY), ";");
        function.setText(preferences.getBoolean(variables.OPT20, false), header, getStringPref("sensorZ", variables.BL_ZZZ), ";");
        function.setText(preferences.getBoolean(variables.OPT21, false), header, getStringPref("sensorU", variables.BL_UUU), ";");
        function.setText(preferences.getBoolean(variables.OPT22, false), header, variables.BL_VOC, ";");
        function.setText(preferences.getBoolean(variables.OPT23, false), header, variables.BL_NO2, ";");
        function.setText(preferences.getBoolean(variables.OPT24, false), header, variables.BL_NOxm, ";");
        function.setText(preferences.getBoolean(variables.OPT25, false), header, variables.BL_COm, ";");
        function.setText(preferences.getBoolean(variables.OPT26, false), header, variables.BL_NOm, ";");
        function.setText(preferences.getBoolean(variables.OPT27, false), header, getStringPref("sensorX", variables.BL_XXX), ";");
        function.setText(preferences.getBoolean(variables.OPT28, false), header, getStringPref("sensorY", variables.BL_YYY), ";");
        function.setText(preferences.getBoolean(variables.OPT29, false), header, getStringPref("sensorZ", variables.BL_ZZZ), ";");
        function.setText(preferences.getBoolean(variables.OPT30, false), header, getStringPref("sensorU", variables.BL_UUU), ";");
        function.setText(preferences.getBoolean(variables.OPT31, false), header, variables.BL_NO2m, ";");
        function.setText(preferences.getBoolean(variables.OPT32, false), header, variables.BL_COrel, ";");
        function.setText(preferences.getBoolean(variables.OPT33, false), header, variables.BL_NOrel, ";");
        function.setText(preferences.getBoolean(variables.OPT34, false), header, getStringPref("sensorX", variables.BL_XXX), ";");
        function.setText(preferences.getBoolean(variables.OPT35, false), header, getStringPref("sensorY", variables.BL_YYY), ";");
        function.setText(preferences.getBoolean(variables.OPT36, false), header, getStringPref("sensorZ", variables.BL_ZZZ), ";");
        function.setText(preferences.getBoolean(variables.OPT37, false), header, variables.BL_NOxrel, ";");
        function.setText(preferences.getBoolean(variables.OPT38, false), header, getStringPref("sensorU", variables.BL_UUU), ";");
        function.setText(preferences.getBoolean(variables.OPT39, false), header, variables.BL_NO2rel, ";");
        function.setText(preferences.getBoolean(variables.OPT40, false), header, variables.BL_UI1, ";");
        function.setText(preferences.getBoolean(variables.OPT41, false), header, variables.BL_UI2, ";");
        function.setText(preferences.getBoolean(variables.OPT42, false), header, variables.BL_H2, ";");
        function.setText(preferences.getBoolean(variables.OPT43, false), header, variables.BL_N2O, ";");
        function.setText(preferences.getBoolean(variables.OPT44, false), header, variables.BL_Pabs, ";");
        function.setText(preferences.getBoolean(variables.OPT45, false), header, variables.BL_NOx, ";");

        // Rebuilt on every write, but only used while isHeader is true.
        return header.toString();
    }// End of header method

    /**
     * Row of values: txtBlockN under OPTn, from the fields that handler case 2 last filled. If no
     * new frame has arrived since the last write, the same values are written again.
     */
    private static String measurement() {
        StringBuilder measurement = new StringBuilder();

        function.setText(preferences.getBoolean(variables.OPT1, false), measurement, variables.txtBlock1, ";");
        function.setText(preferences.getBoolean(variables.OPT2, false), measurement, variables.txtBlock2, ";");
        function.setText(preferences.getBoolean(variables.OPT3, false), measurement, variables.txtBlock3, ";");
        function.setText(preferences.getBoolean(variables.OPT4, false), measurement, variables.txtBlock4, ";");
        function.setText(preferences.getBoolean(variables.OPT5, false), measurement, variables.txtBlock5, ";");
        function.setText(preferences.getBoolean(variables.OPT6, false), measurement, variables.txtBlock6, ";");
        function.setText(preferences.getBoolean(variables.OPT7, false), measurement, variables.txtBlock7, ";");
        function.setText(preferences.getBoolean(variables.OPT8, false), measurement, variables.txtBlock8, ";");
        function.setText(preferences.getBoolean(variables.OPT9, false), measurement, variables.txtBlock9, ";");
        function.setText(preferences.getBoolean(variables.OPT10, false), measurement, variables.txtBlock10, ";");
        function.setText(preferences.getBoolean(variables.OPT11, false), measurement, variables.txtBlock11, ";");
        function.setText(preferences.getBoolean(variables.OPT12, false), measurement, variables.txtBlock12, ";");
        function.setText(preferences.getBoolean(variables.OPT13, false), measurement, variables.txtBlock13, ";");
        function.setText(preferences.getBoolean(variables.OPT14, false), measurement, variables.txtBlock14, ";");
        function.setText(preferences.getBoolean(variables.OPT15, false), measurement, variables.txtBlock15, ";");
        function.setText(preferences.getBoolean(variables.OPT16, false), measurement, variables.txtBlock16, ";");
        function.setText(preferences.getBoolean(variables.OPT17, false), measurement, variables.txtBlock17, ";");
        function.setText(preferences.getBoolean(variables.OPT18, false), measurement, variables.txtBlock18, ";");
        function.setText(preferences.getBoolean(variables.OPT19, false), measurement, variables.txtBlock19, ";");
        function.setText(preferences.getBoolean(variables.OPT20, false), measurement, variables.txtBlock20, ";");
        function.setText(preferences.getBoolean(variables.OPT21, false), measurement, variables.txtBlock21, ";");
        function.setText(preferences.getBoolean(variables.OPT22, false), measurement, variables.txtBlock22, ";");
        function.setText(preferences.getBoolean(variables.OPT23, false), measurement, variables.txtBlock23, ";");
        function.setText(preferences.getBoolean(variables.OPT24, false), measurement, variables.txtBlock24, ";");
        function.setText(preferences.getBoolean(variables.OPT25, false), measurement, variables.txtBlock25, ";");
        function.setText(preferences.getBoolean(variables.OPT26, false), measurement, variables.txtBlock26, ";");
        function.setText(preferences.getBoolean(variables.OPT27, false), measurement, variables.txtBlock27, ";");
        function.setText(preferences.getBoolean(variables.OPT28, false), measurement, variables.txtBlock28, ";");
        function.setText(preferences.getBoolean(variables.OPT29, false), measurement, variables.txtBlock29, ";");
        function.setText(preferences.getBoolean(variables.OPT30, false), measurement, variables.txtBlock30, ";");
        function.setText(preferences.getBoolean(variables.OPT31, false), measurement, variables.txtBlock31, ";");
        function.setText(preferences.getBoolean(variables.OPT32, false), measurement, variables.txtBlock32, ";");
        function.setText(preferences.getBoolean(variables.OPT33, false), measurement, variables.txtBlock33, ";");
        function.setText(preferences.getBoolean(variables.OPT34, false), measurement, variables.txtBlock34, ";");
        function.setText(preferences.getBoolean(variables.OPT35, false), measurement, variables.txtBlock35, ";");
        function.setText(preferences.getBoolean(variables.OPT36, false), measurement, variables.txtBlock36, ";");
        function.setText(preferences.getBoolean(variables.OPT37, false), measurement, variables.txtBlock37, ";");
        function.setText(preferences.getBoolean(variables.OPT38, false), measurement, variables.txtBlock38, ";");
        function.setText(preferences.getBoolean(variables.OPT39, false), measurement, variables.txtBlock39, ";");
        function.setText(preferences.getBoolean(variables.OPT40, false), measurement, variables.txtBlock40, ";");
        function.setText(preferences.getBoolean(variables.OPT41, false), measurement, variables.txtBlock41, ";");
        function.setText(preferences.getBoolean(variables.OPT42, false), measurement, variables.txtBlock42, ";");
        function.setText(preferences.getBoolean(variables.OPT43, false), measurement, variables.txtBlock43, ";");
        function.setText(preferences.getBoolean(variables.OPT44, false), measurement, variables.txtBlock44, ";");
        function.setText(preferences.getBoolean(variables.OPT45, false), measurement, variables.txtBlock45, ";");

        return measurement.toString();
    }// End of measurement method

    /**
     * Units row: unitN as saved by the measurement handler, or '-----' when nothing has been saved
     * under that key.
     */
    private static String unit() {
        StringBuilder unit = new StringBuilder();

        function.setText(preferences.getBoolean(variables.OPT1, false), unit, getStringPref("unit1", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT2, false), unit, getStringPref("unit2", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT3, false), unit, getStringPref("unit3", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT4, false), unit, getStringPref("unit4", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT5, false), unit, getStringPref("unit5", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT6, false), unit, getStringPref("unit6", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT7, false), unit, getStringPref("unit7", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT8, false), unit, getStringPref("unit8", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT9, false), unit, getStringPref("unit9", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT10, false), unit, getStringPref("unit10", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT11, false), unit, getStringPref("unit11", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT12, false), unit, getStringPref("unit12", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT13, false), unit, getStringPref("unit13", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT14, false), unit, getStringPref("unit14", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT15, false), unit, getStringPref("unit15", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT16, false), unit, getStringPref("unit16", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT17, false), unit, getStringPref("unit17", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT18, false), unit, getStringPref("unit18", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT19, false), unit, getStringPref("unit19", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT20, false), unit, getStringPref("unit20", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT21, false), unit, getStringPref("unit21", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT22, false), unit, getStringPref("unit22", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT23, false), unit, getStringPref("unit23", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT24, false), unit, getStringPref("unit24", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT25, false), unit, getStringPref("unit25", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT26, false), unit, getStringPref("unit26", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT27, false), unit, getStringPref("unit27", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT28, false), unit, getStringPref("unit28", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT29, false), unit, getStringPref("unit29", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT30, false), unit, getStringPref("unit30", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT31, false), unit, getStringPref("unit31", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT32, false), unit, getStringPref("unit32", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT33, false), unit, getStringPref("unit33", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT34, false), unit, getStringPref("unit34", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT35, false), unit, getStringPref("unit35", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT36, false), unit, getStringPref("unit36", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT37, false), unit, getStringPref("unit37", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT38, false), unit, getStringPref("unit38", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT39, false), unit, getStringPref("unit39", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT40, false), unit, getStringPref("unit40", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT41, false), unit, getStringPref("unit41", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT42, false), unit, getStringPref("unit42", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT43, false), unit, getStringPref("unit43", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT44, false), unit, getStringPref("unit44", "-----"), ";");
        function.setText(preferences.getBoolean(variables.OPT45, false), unit, getStringPref("unit45", "-----"), ";");

        return unit.toString();
    }// End of unit method

    /**
     * Sets a new file name from the current time in the pattern TabCom-yyyy-MM-dd_HH-mm-ss.csv,
     * marks the header as pending, and runs the task at once. That run writes the first row and
     * schedules the next. Each call starts its own repost chain, so a running chain should be
     * stopped first; the switch and tryConnect both do this.
     */
    public static void StartWritingData(Runnable task, Boolean flag) {
        // The name has one-second resolution, so two starts within the same second give the same
        // name.
        file = "TabCom-" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date()) + ".csv";
        isHeader = true;
        isAlive = flag;
        task.run();
    }

    /**
     * Clearing isAlive and removing the pending post together end the chain. Without the removal,
     * a post already queued would still run once, but it would see isAlive false and do nothing.
     */
    public static void StopWritingData(Runnable task, Boolean flag) {
        isAlive = flag;
        mTimer.removeCallbacks(task);
    }

    /**
     * Sets flag, then runs the first attempt immediately on the calling thread. The task reposts
     * itself while flag stays true.
     */
    private void StartTryConnect(Runnable task, Boolean f) {
        flag = f;
        task.run();
    }

    /**
     * tryConnect calls this from inside its own run, before its repost check. Clearing flag is
     * what stops the next post; removeCallbacks alone would not, because the repost comes later in
     * the same run.
     */
    private void DismissTryConnect(Runnable task, Boolean f) {
        flag = f;
        mTimer.removeCallbacks(task);
    }

    /**
     * Static handler created when the class is initialised, on that thread's looper. It drives
     * both the 5-second CSV writes and the 1-second reconnect tries.
     */
    private static Handler mTimer = new Handler();

    /**
     * Writes one row per run. function.TextToFile gets the file name, the header, the units, the
     * values and whether the header is still pending. The task reposts every 5000 ms while
     * isAlive, so a minute of recording gives about twelve rows, the first at the moment recording
     * starts.
     */
    public static Runnable WritingData = new Runnable() {
        @Override
        public void run() {
            if (isAlive) {
                function.TextToFile(file, header(), unit(), measurement(), isHeader);
                // Cleared after the first write, so later rows of the same file carry no header.
                isHeader = false;
                mTimer.postDelayed(this, 5000);
            }
        }
    };

    /**
     * One reconnect attempt per run to the saved MAC, 1000 ms apart. After the 30th attempt, about
     * 30 seconds, it gives up and dismisses the dialog. When the status reads 2 it stops, restarts
     * recording if the switch is on, and dismisses the dialog.
     */
    private Runnable tryConnect = new Runnable() {
        @Override
        public void run() {
            // The count goes up before the attempt, so the first run counts as 1 and the 30th run
            // is the last.
            count++;
            receivingTask.connection(MAC);
            // This check comes before the status check, so a link that comes up on the 30th try
            // still reaches the success branch. The dialog is then dismissed by both branches.
            if (count == 30) {
                DismissTryConnect(tryConnect, false);
                count = 0;
                pg.dismiss();
            }

            // 2 = connected
            if (ReceivingTask.GetTabComStatus() == 2) {
                DismissTryConnect(tryConnect, false);
                // Disabling the switch during the drop leaves its checked state unchanged, so a
                // recording that was on is resumed here. It resumes in a new file with its own
                // header, because StartWritingData picks a fresh name.
                if (aSwitch.isChecked()) {
                    StartWritingData(WritingData, true);
                    showToast(getString(R.string.export_started), Toast.LENGTH_LONG);
                }
                count = 0;
                pg.dismiss();
            }

            // flag is false once either branch above has run, so the loop ends here without
            // another post.
            if (flag)
                mTimer.postDelayed(this, 1000);
        }
    };

    /**
     * Turns the remote-control buttons and the record switch on or off together. The buttons are
     * static fields of RemoteControlFragment, so its views must exist when a status message
     * arrives.
     */
    private void ButtonsEnabled(boolean flag) {
        RemoteControlFragment.btn_data.setEnabled(flag);
        RemoteControlFragment.btn_down.setEnabled(flag);
        RemoteControlFragment.btn_left.setEnabled(flag);
        RemoteControlFragment.btn_menu.setEnabled(flag);
        RemoteControlFragment.btn_ok.setEnabled(flag);
        RemoteControlFragment.btn_right.setEnabled(flag);
        RemoteControlFragment.btn_store.setEnabled(flag);
        RemoteControlFragment.btn_up.setEnabled(flag);
        RemoteControlFragment.btn_clear.setEnabled(flag);
        RemoteControlFragment.btn_print.setEnabled(flag);
        RemoteControlFragment.btn_changeScreen.setEnabled(flag);
        RemoteControlFragment.btn_s_1.setEnabled(flag);
        RemoteControlFragment.btn_s_2.setEnabled(flag);
        RemoteControlFragment.btn_s_3.setEnabled(flag);
        RemoteControlFragment.btn_s_4.setEnabled(flag);
        RemoteControlFragment.btn_s_5.setEnabled(flag);
        RemoteControlFragment.btn_s_6.setEnabled(flag);
        RemoteControlFragment.btn_s_7.setEnabled(flag);
        RemoteControlFragment.btn_s_8.setEnabled(flag);
        RemoteControlFragment.btn_s_9.setEnabled(flag);
        RemoteControlFragment.btn_s_10.setEnabled(flag);
        RemoteControlFragment.btn_s_11.setEnabled(flag);
        // setEnabled doesn't change the checked state; a disabled switch keeps showing whether
        // recording was on.
        aSwitch.setEnabled(flag);
    }

    /**
     * Codes 0 to 3 are handled. Code 0 saves '-----' under O2 and clears OPT1; codes 1 to 3 save
     * the O2 label with a suffix and set OPT1. Any other code changes nothing, so the previous
     * label and flag stay.
     */
    private void OxygenSensorCheck(int sensor) {
        String txtO2;
        switch (sensor) {
            case 0:
                txtO2 = "-----";
                SavePreferences("O2", txtO2);
                SaveBoolPreferences(variables.OPT1, false);
                break;
            case 1:
                txtO2 = variables.BL_O2 + " (5FO)";
                SavePreferences("O2", txtO2);
                SaveBoolPreferences(variables.OPT1, true);
                break;
            case 2:
                txtO2 = variables.BL_O2 + " (MOX)";
                SavePreferences("O2", txtO2);
                SaveBoolPreferences(variables.OPT1, true);
                break;
            case 3:
                txtO2 = variables.BL_O2 + " (A2)";
                SavePreferences("O2", txtO2);
                SaveBoolPreferences(variables.OPT1, true);
                break;
        }
    }

    /**
     * Same scheme for codes 0, 4, 5 and 6, saved under CO with OPT16. The labels for 4 to 6 match
     * those in SensorXYZUcheck.
     */
    private void CarbonOxideSensorCheck(int sensor) {
        String txtCarbon;
        switch (sensor) {
            case 0:
                txtCarbon = "-----";
                SavePreferences("CO", txtCarbon);
                SaveBoolPreferences(variables.OPT16, false);
                break;
            case 4:
                txtCarbon = variables.BL_CO + " (A3 EDO)";
                SavePreferences("CO", txtCarbon);
                SaveBoolPreferences(variables.OPT16, true);
                break;
            case 5:
                txtCarbon = variables.BL_CO + " (5F)";
                SavePreferences("CO", txtCarbon);
                SaveBoolPreferences(variables.OPT16, true);
                break;
            case 6:
                txtCarbon = variables.BL_CO + " (5MF)";
                SavePreferences("CO", txtCarbon);
                SaveBoolPreferences(variables.OPT16, true);
                break;
        }
    }

    /**
     * Shared by the X, Y, Z and U slots. key is the preference name, option the OPT flag, and type
     * the label stored for an empty slot. Code 0 saves type and clears the flag. Codes 1 to 17
     * each save a label and set the flag, including 8 and 17, whose labels name no gas. Codes
     * above 17 leave the old values in place.
     */
    private void SensorXYZUcheck(int sensor, String key, String option, String type) {
        String txtSensor;
        switch (sensor) {
            case 0:
                txtSensor = type;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, false);
                break;
            case 1:
                // Codes 1 to 3 give the same labels as OxygenSensorCheck, and codes 4 to 6 the
                // same as CarbonOxideSensorCheck.
                txtSensor = variables.BL_O2 + " (5FO)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 2:
                txtSensor = variables.BL_O2 + " (MOX)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 3:
                txtSensor = variables.BL_O2 + " (A2)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 4:
                txtSensor = variables.BL_CO + " (A3 EDO)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 5:
                txtSensor = variables.BL_CO + " (5F)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 6:
                txtSensor = variables.BL_CO + " (5MF)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 7:
                txtSensor = variables.BL_CO + " (5NF)";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 8:
                txtSensor = "?????";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 9:
                txtSensor = variables.BL_SO2;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 10:
                txtSensor = variables.BL_H2S;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 11:
                txtSensor = variables.BL_Cl2;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 12:
                txtSensor = variables.BL_H2;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 13:
                txtSensor = variables.BL_NH3;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 14:
                txtSensor = variables.BL_HCl;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 15:
                txtSensor = variables.BL_NO2;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 16:
                txtSensor = variables.BL_CxHy;
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
            case 17:
                txtSensor = "-----";
                SavePreferences(key, txtSensor);
                SaveBoolPreferences(option, true);
                break;
        }
    }

    /**
     * block is the name used in the label, key the preference name, and option the OPT flag; every
     * call passes the same string for block and key. Code 0 saves '---' and clears the flag. Any
     * other code is split into bits: bits 7 to 4 give zakres, which picks the text in the label,
     * and bit 3 must be set for a label to be built.
     */
    private void SensorIRcheck(int sensor, String block, String key, String option) {
        int i = 0, zakres;
        int[] bin = new int[8];
        String typeSensor = "";
        String _nazwaZakresu = "";

        if (sensor == 0) {
            typeSensor = "---";
            SavePreferences(key, typeSensor);
            SaveBoolPreferences(option, false);
        } else {
            // Fills bin lowest bit first; for example, 41 = 0b00101001 gives bin[0]=1, bin[3]=1
            // and bin[5]=1. The array has eight slots, enough for codes up to 255.
            for (; sensor > 0; sensor /= 2, i++) {
                bin[i] = sensor % 2;
            }
            // zakres is read from bits 7, 6, 5 and 4, highest first. For 41 they read 0010, which
            // parses to 2 and picks '1000ppm'. Values 0 and 12 to 15 match no case and leave
            // _nazwaZakresu as it was set at the start.
            zakres = Integer.parseInt("" + bin[7] + bin[6] + bin[5] + bin[4], 2);
            switch (zakres) {
                case 1:
                    _nazwaZakresu = "500ppm";
                    break;
                case 2:
                    _nazwaZakresu = "1000ppm";
                    break;
                case 3:
                    _nazwaZakresu = "2500ppm";
                    break;
                case 4:
                    _nazwaZakresu = "5000ppm";
                    break;
                case 5:
                    _nazwaZakresu = "10000ppm";
                    break;
                case 6:
                    _nazwaZakresu = "25000";
                    break;
                case 7:
                    _nazwaZakresu = "5%";
                    break;
                case 8:
                    _nazwaZakresu = "10%";
                    break;
                case 9:
                    _nazwaZakresu = "25%";
                    break;
                case 10:
                    _nazwaZakresu = "50%";
                    break;
                case 11:
                    _nazwaZakresu = "100%";
                    break;
            }
            // Bit 3 with bit 0 set gives 'name (text)'; bit 3 with bit 0 clear gives the same
            // label ending in '!'. For example, 41 gives ' (1000ppm)' and 40 gives ' (1000ppm)!'.
            // With bit 3 clear, neither line applies, so the label set at the start is saved, yet
            // the flag is still set.
            if (bin[3] == 1 && bin[0] == 1)
                typeSensor = block + " (" + _nazwaZakresu + ")";
            if (bin[3] == 1 && bin[0] == 0)
                typeSensor = block + " (" + _nazwaZakresu + ")!";

            SavePreferences(key, typeSensor);
            SaveBoolPreferences(option, true);
        }
    }

    /**
     * Only codes 0 and 7 are handled. Code 0 saves 'NO' and clears OPT17; code 7 saves the NO
     * label with a (5NF) suffix and sets OPT17. Other codes leave both as they were.
     */
    private void NitricSensorCheck(int sensor) {
        String nitric;
        switch (sensor) {
            case 0:
                nitric = "NO";
                SavePreferences("NO", nitric);
                SaveBoolPreferences(variables.OPT17, false);
                break;
            case 7:
                nitric = variables.BL_NO + " (5NF)";
                SavePreferences("NO", nitric);
                SaveBoolPreferences(variables.OPT17, true);
                break;
        }
    }

    /**
     * Code 45 marks the sensor present and 255 marks it absent; both save under the BL_VOC label
     * used as the key, together with OPT22. Any other code leaves them unchanged.
     */
    private void VOCsensor(int sensor) {
        String VOC;
        switch (sensor) {
            case 45:
                VOC = variables.BL_VOC;
                SavePreferences(variables.BL_VOC, VOC);
                SaveBoolPreferences(variables.OPT22, true);
                break;
            case 255:
                VOC = "---";
                SavePreferences(variables.BL_VOC, VOC);
                SaveBoolPreferences(variables.OPT22, false);
                break;
        }
    }

    /**
     * Codes 0 and 255 clear OPT42 and code 44 sets it. Unlike the other checks, the label is saved
     * under BL_TCD for every code, so an unknown code stores the initial label while OPT42 keeps
     * its old value.
     */
    private void TCDsensor(int sensor) {
        String TCD = "";
        switch (sensor) {
            case 0:
                TCD = "---";
                SaveBoolPreferences(variables.OPT42, false);
                break;
            case 44:
                TCD = "TCD H2";
                SaveBoolPreferences(variables.OPT42, true);
                break;
            case 255:
                TCD = "---";
                SaveBoolPreferences(variables.OPT42, false);
                break;
        }
        SavePreferences(variables.BL_TCD, TCD);
    }

    /* Save and Load preferences */
    private void SavePreferences(String key, String value) {
        // Uses a local lookup of the default preferences, the same file the static field reads.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes to storage before it returns, on the main thread here. A single
        // measurement frame calls this and SaveBoolPreferences dozens of times.
        editor.commit();
    }

    private void LoadPreferences() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // '-----' is shown when no device has been picked or no serial has been saved yet.
        String strSavedMac = preferences.getString(variables.macKey, "-----");
        String strSavedSerial = preferences.getString("SERIAL", "-----");

        deviceSerial.setText(strSavedSerial);
        macAddr.setText(strSavedMac);
    }

    private void SaveBoolPreferences(String key, Boolean flag) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        // The OPT flags stored here decide which columns header(), unit() and measurement() write.
        editor.putBoolean(key, flag);
        editor.commit();
    }

    public static String getStringPref(String key, String value) {
        // Returns the saved string, or value when the key is absent. It uses the static
        // preferences field, so it needs onCreate to have run first.
        return preferences.getString(key, value);
    }

    // this is where we save the item selected of our spinners
    private void saveSpinnerSelected(String key, int value) {
        // Uses the application context, which resolves to the same default preferences file as the
        // other helpers.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        // Stored as ints under the sp keys from handler case 6.
        editor.putInt(key, value);
        editor.commit();
    } // Here we retrieve the item saved

    public static int loadValue(String key) {
        // Reads a spinner setting saved by handler case 6. 64 comes back when no reply with first
        // byte 32 has stored that key yet.
        return preferences.getInt(key, 64);
    }
}

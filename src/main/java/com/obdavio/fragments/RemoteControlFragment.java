/*
 * Builds a remote-control screen whose buttons each send one button code through
 * function.SendButton, plus a popup numeric keypad and a screen-change request. The screen-change
 * path runs in this order: specialOrder raises the access request and shows a progress dialog,
 * then waitChangedStatus polls ReceivingTask until its status is 6. At that point it loads a
 * nine-byte order and restarts waitAnswer. waitAnswer polls for the answer flag and opens
 * ScreenChange, or after 1000 ticks shows an error dialog. The handlers, tick counters, views and
 * progress dialog are static, so all instances share them; onPause and onStop stop both loops and
 * zero both counters.
 */
package com.obdavio.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.obdavio.commands.buttons;
import com.obdavio.commands.orders;
import com.obdavio.function.function;
import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.tabcomapp.R;
import com.obdavio.tabcomapp.ReceivingTask;
import com.obdavio.tabcomapp.ScreenChange;
import com.obdavio.variable.variables;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * The static view fields are overwritten every time onCreateView runs, so they always point at the
 * most recently inflated layout. The two runnables are instance fields and capture this fragment,
 * which they use for getActivity, getString and startActivity.
 */
public class RemoteControlFragment extends Fragment {

    //Objekt ProgressDialog
    public static ProgressDialog pg;
    public static ImageView imageView;

    //Obiekty klasy Handler
    private static Handler mTimer = new Handler();
    /**
     * Separate handlers let each loop be removed on its own with removeCallbacks. Both are created
     * during class initialisation, so they post to the looper of the thread that initialises this
     * class.
     */
    private static Handler awTimer = new Handler();

    //Zmienne
    private static int timer = 0;
    /**
     * timer wraps back to zero at 100 inside waitChangedStatus. aTimer counts toward the 1000-tick
     * error dialog and restarts from zero whenever status 6 is seen.
     */
    private static int aTimer = 0;
    private Boolean _flag = false;
    /**
     * screenSize and deviceOrientation are written only in openPopupWindow, just before they
     * choose the popup position.
     */
    private int screenSize;
    private int deviceOrientation;

    //Obiekty klasy Button
    public static Button btn_keyboard;
    public static Button btn_up;
    public static Button btn_down;
    public static Button btn_ok;
    public static Button btn_left;
    public static Button btn_right;
    public static Button btn_store;
    public static Button btn_data;
    public static Button btn_menu;
    public static Button btn_clear;
    public static Button btn_s_1;
    public static Button btn_s_2;
    public static Button btn_s_3;
    public static Button btn_s_4;
    public static Button btn_s_5;
    public static Button btn_s_6;
    public static Button btn_s_7;
    public static Button btn_s_8;
    public static Button btn_s_9;
    public static Button btn_s_10;
    public static Button btn_s_11;
    public static Button btn_print;
    public static Button btn_changeScreen;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means the layout is inflated without a parent, so layout parameters from
        // container are not applied to the root view.
        View rootView = inflater.inflate(R.layout.remote_control_layout, null);

        imageView = (ImageView) rootView.findViewById(R.id.deviceScreen);

        btn_keyboard = (Button) rootView.findViewById(R.id.btn_keyboard);
        btn_keyboard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The keypad opens only while MainActivity.showFlag is true. Disabling the button
                // stops a second popup from stacking on the first until the popup's dismiss button
                // enables it again.
                if (MainActivity.showFlag) {
                    openPopupWindow();
                    btn_keyboard.setEnabled(false);
                }
            }
        });

        btn_up = (Button) rootView.findViewById(R.id.btn_up);
        btn_up.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.up);
            }
        });

        btn_down = (Button) rootView.findViewById(R.id.btn_down);
        btn_down.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.down);
            }
        });

        btn_ok = (Button) rootView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.enter);
            }
        });

        btn_left = (Button) rootView.findViewById(R.id.btn_left);
        btn_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.left);
            }
        });

        btn_right = (Button) rootView.findViewById(R.id.btn_right);
        btn_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.right);
            }
        });

        btn_store = (Button) rootView.findViewById(R.id.btn_store);
        btn_store.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.store);
            }
        });

        btn_menu = (Button) rootView.findViewById(R.id.btn_menu);
        btn_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.menu);
            }
        });

        btn_data = (Button) rootView.findViewById(R.id.btn_data);
        btn_data.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.data);
            }
        });

        btn_clear = (Button) rootView.findViewById(R.id.btn_clear);
        btn_clear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sends buttons.del, the same code the popup's C key sends.
                function.SendButton(buttons.del);
            }
        });

        // The eleven side buttons map in order to E1H through E9H, then EAH for btn_s_10 and EBH
        // for btn_s_11.
        btn_s_1 = (Button) rootView.findViewById(R.id.btn_s_1);
        btn_s_1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E1H);
            }
        });

        btn_s_2 = (Button) rootView.findViewById(R.id.btn_s_2);
        btn_s_2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E2H);
            }
        });

        btn_s_3 = (Button) rootView.findViewById(R.id.btn_s_3);
        btn_s_3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E3H);
            }
        });

        btn_s_4 = (Button) rootView.findViewById(R.id.btn_s_4);
        btn_s_4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E4H);
            }
        });

        btn_s_5 = (Button) rootView.findViewById(R.id.btn_s_5);
        btn_s_5.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E5H);
            }
        });

        btn_s_6 = (Button) rootView.findViewById(R.id.btn_s_6);
        btn_s_6.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E6H);
            }
        });

        btn_s_7 = (Button) rootView.findViewById(R.id.btn_s_7);
        btn_s_7.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E7H);
            }
        });

        btn_s_8 = (Button) rootView.findViewById(R.id.btn_s_8);
        btn_s_8.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E8H);
            }
        });

        btn_s_9 = (Button) rootView.findViewById(R.id.btn_s_9);
        btn_s_9.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.E9H);
            }
        });

        btn_s_10 = (Button) rootView.findViewById(R.id.btn_s_10);
        btn_s_10.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.EAH);
            }
        });

        btn_s_11 = (Button) rootView.findViewById(R.id.btn_s_11);
        btn_s_11.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.EBH);
            }
        });

        btn_print = (Button) rootView.findViewById(R.id.btn_print);
        btn_print.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                function.SendButton(buttons.print);
            }
        });

        btn_changeScreen = (Button) rootView.findViewById(R.id.btn_changeScreen);
        btn_changeScreen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // While the switch in MainActivity is checked, the click only shows a toast and no
                // special order is started.
                if (MainActivity.aSwitch.isChecked()) {
                    showToast(getString(R.string.recording));
                } else {
                    specialOrder();
                }
            }
        });

        return rootView;
    }


    /**
     * Runs once per tick, reposting itself with a 1 ms delay until the error dialog's cancel
     * button, onPause or onStop removes it.
     * The delay is a minimum, so real ticks are usually longer.
     */
    private Runnable waitChangedStatus = new Runnable() {
        public void run() {
            timer++;

            // Ticks 1 to 99 check the status. Tick 100 resets the counter and skips the check, so
            // one tick in every hundred does no work.
            if (timer == 100) {
                timer = 0;
            } else {
                // Each tick that sees status 6 sets these values again and starts waitAnswer
                // again, so only one waitAnswer chain runs and it counts from the latest order.
                if (ReceivingTask.GetTabComStatus() == 6) {
                    // A fresh nine-byte array is built from the orders constants on every tick
                    // that sees status 6.
                    variables.SpecialOrder = new byte[]{orders.ds_1_1, orders.ds_1_2, orders.ds_1_3, orders.ds_1_4, orders.ds_1_5, orders.ds_1_6, orders.ds_1_7, orders.ds_1_8, orders.ds_1_9};
                    ReceivingTask.SetSpecialOrder2Send(1); // wyslana komenda specjalna
                    ReceivingTask.SetHandlerVar(6);
                    // 57 is passed as-is to SetSpodziewanaDlugoscOdpowiedziSpecial together with
                    // the order.
                    ReceivingTask.SetSpodziewanaDlugoscOdpowiedziSpecial(57);
                    awTimer.removeCallbacks(waitAnswer);
                    aTimer = 0;
                    // Calling run directly performs the first tick at once, so aTimer is already 1
                    // when this returns; that call then posts the next tick itself.
                    waitAnswer.run();
                }
            }

            // The repost happens whether or not status 6 was seen. While the status stays 6,
            // aTimer is set back to 1 on each tick and cannot reach 1000.
            mTimer.postDelayed(this, 1);
        }
    };

    /**
     * Counts ticks while waiting for the answer flag. At tick 1000, at least about one second at 1
     * ms per tick, the error dialog is shown once. Counting is not stopped here; the cancel button
     * stops both loops and resets both counters.
     */
    private Runnable waitAnswer = new Runnable() {
        public void run() {
            aTimer++;

            // Only the tick where aTimer equals exactly 1000 shows the dialog and skips the answer
            // check. From tick 1001 on, the else branch runs again, so an answer that arrives late
            // still opens ScreenChange while the dialog is showing.
            if (aTimer == 1000) {
                // Each visit to this branch builds and shows a new dialog on the fragment's
                // activity.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());

                alertDialogBuilder
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(getString(R.string.error_order))
                        .setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Closes the progress dialog opened in specialOrder, unless onStop
                                // has already closed it, and stops both counts at zero.
                                if (pg != null)
                                    pg.dismiss();
                                // Removing both runnables here stops the status loop as well, so
                                // status 6 can no longer restart waitAnswer after the user
                                // cancels.
                                mTimer.removeCallbacks(waitChangedStatus);
                                awTimer.removeCallbacks(waitAnswer);
                                dialog.cancel();
                                aTimer = 0;
                                timer = 0;
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {
                // The flag is cleared after the menu code is sent and before the activity starts.
                // If SendButton throws, the flag stays 1 and the next tick tries the whole
                // sequence again. Once cleared, later ticks do not launch ScreenChange a second
                // time.
                if (ReceivingTask.GetAnswer4SpecialOrderReceived() == 1) {
                    try {
                        function.SendButton(buttons.menu);
                        ReceivingTask.SetAnswer4SpecialOrderReceived(0);
                        startActivity(new Intent(getActivity(), ScreenChange.class));
                    } catch (Exception e) {
                        // The stack trace is rendered into a string and handed to
                        // function.appendLogFile. The exception is not rethrown, so the loop
                        // carries on.
                        StringWriter _sw = new StringWriter();
                        PrintWriter _pw = new PrintWriter(_sw);
                        e.printStackTrace(_pw);

                        function.appendLogFile(_sw.toString());
                    }
                }
            }

            // Reposts itself on every path, including after the dialog or the screen change. Only
            // the cancel button, onPause and onStop remove it.
            awTimer.postDelayed(this, 1);
        }
    };


    /**
     * Starts a screen-change request and the polling that waits for the device to reach status 6.
     */
    private void specialOrder() {
        // The request flag is raised before the dialog appears and the loop starts, so it is
        // already 1 on the first status check.
        ReceivingTask.SetSpecialAccesRequest(1); // flaga request do specjalnego dostępu
        // The dialog is shown with an empty title and is stored in the static pg, replacing any
        // dialog reference kept from an earlier request.
        pg = ProgressDialog.show(getActivity(), "", getString(R.string.read_data));
        // Back cancels only the progress dialog; the polling loops keep running until the fragment
        // pauses or stops. A second press replaces the status loop instead of adding one.
        pg.setCancelable(true);

        mTimer.removeCallbacks(waitChangedStatus);
        // As with waitAnswer, the first tick runs synchronously here and later ticks come from the
        // handler.
        waitChangedStatus.run();
    }


    /**
     * The loops are stopped before the dialog is handled. pg is cleared only when it is showing; a
     * dialog already closed by Back or the cancel button keeps its reference.
     */
    @Override
    public void onStop() {
        super.onStop();
        aTimer = 0;
        timer = 0;
        // Removing the callbacks matters because each runnable reposts itself with a 1 ms delay
        // and would otherwise keep running after the fragment stops.
        mTimer.removeCallbacks(waitChangedStatus);
        awTimer.removeCallbacks(waitAnswer);

        if (pg != null && pg.isShowing()) {
            pg.dismiss();
            pg = null;
        }
    }

    /**
     * Overrides Fragment.onPause without the annotation. It stops both loops but leaves the
     * progress dialog up; that dialog is closed later in onStop.
     */
    public void onPause() {
        super.onPause();
        timer = 0;
        aTimer = 0;
        mTimer.removeCallbacks(waitChangedStatus);
        awTimer.removeCallbacks(waitAnswer);
    }

    public void showToast(String msg) {
        // getContext supplies the context for the toast, which stays on screen for LENGTH_LONG.
        Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Each call builds a new PopupWindow sized to its content and inflated from the keypad layout.
     * Every key sends one code, and the dismiss button closes the popup and enables btn_keyboard
     * again.
     */
    private void openPopupWindow() {

        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.keyboard_popup_layout, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Button btn_dismiss = (Button) popupView.findViewById(R.id.btn_dismiss);
        btn_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // btn_keyboard is enabled first, then the popup closes; this is the only place in
                // this class that enables btn_keyboard.
                btn_keyboard.setEnabled(true);
                popupWindow.dismiss();
            }
        });
        Button btn_key_0 = (Button) popupView.findViewById(R.id.btn_key_0);
        btn_key_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.zero);
            }
        });
        Button btn_key_1 = (Button) popupView.findViewById(R.id.btn_key_1);
        btn_key_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.one);
            }
        });
        Button btn_key_2 = (Button) popupView.findViewById(R.id.btn_key_2);
        btn_key_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.two);
            }
        });
        Button btn_key_3 = (Button) popupView.findViewById(R.id.btn_key_3);
        btn_key_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.three);
            }
        });
        Button btn_key_4 = (Button) popupView.findViewById(R.id.btn_key_4);
        btn_key_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.four);
            }
        });
        Button btn_key_5 = (Button) popupView.findViewById(R.id.btn_key_5);
        btn_key_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.five);
            }
        });
        Button btn_key_6 = (Button) popupView.findViewById(R.id.btn_key_6);
        btn_key_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.six);
            }
        });
        Button btn_key_7 = (Button) popupView.findViewById(R.id.btn_key_7);
        btn_key_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.seven);
            }
        });
        Button btn_key_8 = (Button) popupView.findViewById(R.id.btn_key_8);
        btn_key_8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.eight);
            }
        });
        Button btn_key_9 = (Button) popupView.findViewById(R.id.btn_key_9);
        btn_key_9.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.nine);
            }
        });
        Button btn_dot = (Button) popupView.findViewById(R.id.btn_dot);
        btn_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                function.SendButton(buttons.dot);
            }
        });
        Button btn_c = (Button) popupView.findViewById(R.id.btn_c);
        btn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // C sends buttons.del, the same code as btn_clear on the main screen.
                function.SendButton(buttons.del);
            }
        });
        Button btn_e = (Button) popupView.findViewById(R.id.btn_e);
        btn_e.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // E sends buttons.enter, the same code as btn_ok.
                function.SendButton(buttons.enter);
            }
        });

        // Masking keeps only the size bits of screenLayout, so the value can be compared directly
        // with the SCREENLAYOUT_SIZE constants.
        screenSize = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        deviceOrientation = getResources().getConfiguration().orientation;
        // Large and extra-large screens share offsets: 50,150 in landscape and 100,300 in
        // portrait, left-aligned. Normal screens use the bottom edge at 50,100 in either
        // orientation, and so do small screens and any other size. For an undefined orientation on
        // large screens, showAtLocation is never called.
        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                switch (deviceOrientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        // btn_keyboard serves only as the parent view whose window the popup
                        // attaches to. The offsets are measured from the side picked by the
                        // gravity; for example, an extra-large screen in portrait places the popup
                        // 100 across and 300 down from the left.
                        popupWindow.showAtLocation(btn_keyboard, Gravity.LEFT, 50, 150);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        popupWindow.showAtLocation(btn_keyboard, Gravity.LEFT, 100, 300);
                        break;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                switch (deviceOrientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        popupWindow.showAtLocation(btn_keyboard, Gravity.LEFT, 50, 150);
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        popupWindow.showAtLocation(btn_keyboard, Gravity.LEFT, 100, 300);
                        break;
                }
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
            // The default label shares the NORMAL case, so a small screen or an undefined size
            // always gets the bottom-edge placement whatever the orientation.
            default:
                popupWindow.showAtLocation(btn_keyboard, Gravity.BOTTOM, 50, 100);
                break;
        }
    }
}

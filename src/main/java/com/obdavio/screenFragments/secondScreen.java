/*
 * Gives ScreenFragment seven line keys, sp21 to sp27, and, through attach, publishes this screen's
 * image and its active flag to MainActivity.
 */
package com.obdavio.screenFragments;

import android.widget.ImageView;

import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.variable.variables;

/**
 * The analyser's screen 2.
 */
public class secondScreen extends ScreenFragment {

    /**
     * Static, so whichever instance called attach last owns it; attach sets it on create, resume
     * and pause.
     */
    public static ImageView dataScreen;

    public secondScreen() {
        super(variables.sp21Key, variables.sp22Key, variables.sp23Key, variables.sp24Key, variables.sp25Key, variables.sp26Key, variables.sp27Key);
    }

    @Override
    void attach(ImageView screen, Boolean active) {
        dataScreen = screen;
        MainActivity.secondScreenActive = active;
    }
}

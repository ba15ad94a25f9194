/*
 * Gives ScreenFragment the nine line keys sp41 to sp49 and, through attach, publishes this
 * screen's image and its active flag to MainActivity.
 */
package com.obdavio.screenFragments;

import android.widget.ImageView;

import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.variable.variables;

/**
 * The analyser's screen 4.
 */
public class fourthScreen extends ScreenFragment {

    /**
     * Static, so whichever instance called attach last owns it; attach sets it on create, resume
     * and pause.
     */
    public static ImageView dataScreen;

    public fourthScreen() {
        super(variables.sp41Key, variables.sp42Key, variables.sp43Key, variables.sp44Key, variables.sp45Key, variables.sp46Key, variables.sp47Key, variables.sp48Key, variables.sp49Key);
    }

    @Override
    void attach(ImageView screen, Boolean active) {
        dataScreen = screen;
        MainActivity.fourthScreenActive = active;
    }
}

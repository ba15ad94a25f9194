/*
 * Gives ScreenFragment the nine line keys sp11 to sp19 and, through attach, publishes this
 * screen's image and its active flag to MainActivity.
 */
package com.obdavio.screenFragments;

import android.widget.ImageView;

import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.variable.variables;

/**
 * The analyser's screen 1.
 */
public class firstScreen extends ScreenFragment {

    /**
     * Static, so whichever instance called attach last owns it; attach sets it on create, resume
     * and pause.
     */
    public static ImageView dataScreen;

    public firstScreen() {
        super(variables.sp11Key, variables.sp12Key, variables.sp13Key, variables.sp14Key, variables.sp15Key, variables.sp16Key, variables.sp17Key, variables.sp18Key, variables.sp19Key);
    }

    @Override
    void attach(ImageView screen, Boolean active) {
        dataScreen = screen;
        MainActivity.firstScreenActive = active;
    }
}

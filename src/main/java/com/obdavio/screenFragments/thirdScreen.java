/*
 * Gives ScreenFragment the nine line keys sp31 to sp39 and, through attach, publishes this
 * screen's image and its active flag to MainActivity.
 */
package com.obdavio.screenFragments;

import android.widget.ImageView;

import com.obdavio.tabcomapp.MainActivity;
import com.obdavio.variable.variables;

/**
 * The analyser's screen 3.
 */
public class thirdScreen extends ScreenFragment {

    /**
     * Static, so whichever instance called attach last owns it; attach sets it on create, resume
     * and pause.
     */
    public static ImageView dataScreen;

    public thirdScreen() {
        super(variables.sp31Key, variables.sp32Key, variables.sp33Key, variables.sp34Key, variables.sp35Key, variables.sp36Key, variables.sp37Key, variables.sp38Key, variables.sp39Key);
    }

    @Override
    void attach(ImageView screen, Boolean active) {
        dataScreen = screen;
        MainActivity.thirdScreenActive = active;
    }
}

/*
 * Drives the change-screen flow of the remote control page through the AnalyserSocket shadow. The
 * first test clicks the button and finds the special order among the written frames, with a key
 * frame after it. It checks the six saved layout values, then opens ScreenChange from the captured
 * intent and reads each page's spinner positions. The other two tests switch the analyser off
 * after the click, then check the resend count, the single error dialog and that its button closes
 * it, also after MainActivity was stopped and restarted.
 */
package com.obdavio.tabcomapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.obdavio.analyser.AnalyserSocket;
import com.obdavio.fragments.RemoteControlFragment;
import com.obdavio.screenFragments.firstScreen;
import com.obdavio.screenFragments.fourthScreen;
import com.obdavio.screenFragments.secondScreen;
import com.obdavio.variable.variables;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreenChangeTest extends AppTest {

    /** The selections of the spinners on a screen page. */
    private static List<Integer> lines(LinearLayout page) {
        List<Integer> lines = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            // Non-spinner children are skipped, so the list holds one position per spinner in
            // child order.
            if (page.getChildAt(i) instanceof Spinner) {
                Spinner line = (Spinner) page.getChildAt(i);
                // Every spinner must show the chemicalCompounds entry at its selected position, so
                // each returned position stands for that compound.
                assertEquals(MainActivity.chemicalCompounds.get(line.getSelectedItemPosition()), line.getSelectedItem());
                lines.add(line.getSelectedItemPosition());
            }
        }
        return lines;
    }

    @Test
    public void specialOrderReadsTheFourLayoutsIntoScreenChange() {
        start();
        connect();
        RemoteControlFragment.btn_changeScreen.performClick();
        assertTrue(RemoteControlFragment.pg.isShowing());
        // peek leaves the intent queued so the next line can still take it; getNextStartedActivity
        // then removes it.
        runUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScreenChange.class.getName(), opened.getComponent().getClassName());

        // The special order, then the menu key.
        int order = received().indexOf(bytes(32, 1, 4, 0, 0, 0xA9, 24, 0, 0));
        // indexOf gives -1 when this exact frame was never written.
        assertTrue(order >= 0);
        // Searching only from the order onward proves the key frame came after it; its last byte
        // is the sum of the first two, 7 + 15 = 22.
        runUntil(() -> received().subList(order, received().size()).contains(bytes(7, 15, 22)));
        assertEquals(1, MainActivity.loadValue(variables.sp11Key));
        assertEquals(16, MainActivity.loadValue(variables.sp13Key));
        assertEquals(0, MainActivity.loadValue(variables.sp19Key));
        assertEquals(26, MainActivity.loadValue(variables.sp22Key));
        assertEquals(24, MainActivity.loadValue(variables.sp31Key));
        assertEquals(15, MainActivity.loadValue(variables.sp41Key));

        // MainActivity is paused and stopped first, as it would be once ScreenChange covers it.
        controller.pause().stop();
        ActivityController<ScreenChange> screens = Robolectric.buildActivity(ScreenChange.class, opened).setup();
        assertTrue(MainActivity.firstScreenActive);
        // The first page has nine spinners and the second seven, checked in page order.
        assertEquals(List.of(1, 2, 16, 17, 0, 0, 0, 0, 0), lines((LinearLayout) firstScreen.dataScreen.getParent()));
        assertEquals(List.of(25, 26, 0, 0, 0, 0, 0), lines((LinearLayout) secondScreen.dataScreen.getParent()));
        // The fourth page is read only after tab 3 is selected.
        tab(screens.get(), 3);
        assertEquals(List.of(15, 0, 0, 0, 0, 0, 0, 0, 0), lines((LinearLayout) fourthScreen.dataScreen.getParent()));

        // The live screen shows on the active screen page.
        runUntil(() -> firstScreen.dataScreen.getDrawable() != null);
        screens.pause();
        assertFalse(MainActivity.firstScreenActive);
    }

    /** The error dialogs that show now. */
    private static List<AlertDialog> errors() {
        List<AlertDialog> errors = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs also keeps dismissed dialogs, hence the isShowing check. The cast
            // also holds for the progress dialog, since ProgressDialog extends AlertDialog.
            // String.valueOf turns a null message into text that never matches.
            if (dialog.isShowing() && "The analyser did not answer.".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                errors.add((AlertDialog) dialog);
            }
        }
        return errors;
    }

    @Test
    public void noAnswerIsResentTwiceAndShowsTheErrorOnceWhoseCancelClosesTheProgress() {
        start();
        connect();
        RemoteControlFragment.btn_changeScreen.performClick();
        // Switched off after the click, the analyser still records each write but answers none.
        AnalyserSocket.setOn(false);
        // The error waits a second for the answer.
        run(500);
        // Half a second in, no error may show yet.
        assertTrue(errors().isEmpty());
        // The order goes out three times, then the link counts as lost.
        runUntil(() -> ReceivingTask.GetTabComStatus() == 1);
        // frequency counts equal elements, so the order must have gone out exactly three times.
        assertEquals(3, Collections.frequency(received(), bytes(32, 1, 4, 0, 0, 0xA9, 24, 0, 0)));

        runUntil(() -> !errors().isEmpty());
        AlertDialog error = errors().get(0);
        assertTrue(RemoteControlFragment.pg.isShowing());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        assertFalse(error.isShowing());
        assertFalse(RemoteControlFragment.pg.isShowing());
        // Cancel ends the wait, so the error does not come back.
        run(1500);
        // A further 1.5 seconds after the click brings no new error and starts no activity.
        assertTrue(errors().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void errorCancelledAfterLeavingTheScreenAndComingBackCloses() {
        start();
        connect();
        RemoteControlFragment.btn_changeScreen.performClick();
        AnalyserSocket.setOn(false);
        runUntil(() -> !errors().isEmpty());
        AlertDialog error = errors().get(0);
        // Stopping MainActivity sets the progress dialog field to null, so the error's button must
        // still work without it.
        controller.pause().stop();
        assertNull(RemoteControlFragment.pg);
        controller.restart().resume();
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(10);
        assertFalse(error.isShowing());
    }
}

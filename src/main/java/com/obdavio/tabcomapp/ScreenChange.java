/*
 * Fills the shared tabs layout with the four screen fragments, titled in order by R.array.screens.
 * While resumed, each fragment's attach publishes its image to MainActivity.
 */
package com.obdavio.tabcomapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.obdavio.fragments.PagesAdapter;
import com.obdavio.screenFragments.firstScreen;
import com.obdavio.screenFragments.fourthScreen;
import com.obdavio.screenFragments.secondScreen;
import com.obdavio.screenFragments.thirdScreen;

/**
 * The analyser's four screen layouts, read by the special order, one tab each.
 */
public class ScreenChange extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabs);
        // android.R.id.content is the frame holding the layout just set, so setContentView must
        // come first for the ViewPager and TabLayout to be found.
        PagesAdapter.setUp(findViewById(android.R.id.content), getSupportFragmentManager(),
                getResources().getStringArray(R.array.screens),
                new firstScreen(), new secondScreen(), new thirdScreen(), new fourthScreen());
    }
}

package com.obdavio.fragments;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdavio.tabcomapp.R;

/**
 * Pages of a tabs layout (a TabLayout over a ViewPager), one tab a page.
 */
public class PagesAdapter extends FragmentPagerAdapter {

    private final Fragment[] pages;
    private final String[] titles;

    private PagesAdapter(FragmentManager manager, String[] titles, Fragment[] pages) {
        super(manager);
        this.titles = titles;
        this.pages = pages;
    }

    /**
     * Puts the pages into the ViewPager of the tabs layout in view and their titles on its tabs.
     */
    public static ViewPager setUp(View view, FragmentManager manager, String[] titles, Fragment... pages) {
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPager.setAdapter(new PagesAdapter(manager, titles, pages));
        ((TabLayout) view.findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        return viewPager;
    }

    @Override
    public Fragment getItem(int position) {
        return pages[position];
    }

    @Override
    public int getCount() {
        return pages.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

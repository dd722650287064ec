// Stand-in for the SlidingMenu library's FragmentActivity base: the window holds one SlidingMenu
// with the layout of setBehindContentView as its menu and the layout of setContentView as content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu mSlidingMenu;

    /**
     * Made on first use, so that window features can still be requested before the first
     * setContentView.
     */
    public SlidingMenu getSlidingMenu() {
        if (mSlidingMenu == null) {
            mSlidingMenu = new SlidingMenu(this);
            super.setContentView(mSlidingMenu);
        }
        return mSlidingMenu;
    }

    @Override
    public void setContentView(int layoutResID) {
        SlidingMenu menu = getSlidingMenu();
        menu.setContent(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    /**
     * Nothing checks that both layouts were set, while the real activity throws an
     * IllegalStateException after onCreate when one is missing.
     */
    public void setBehindContentView(int layoutResID) {
        SlidingMenu menu = getSlidingMenu();
        menu.setMenu(getLayoutInflater().inflate(layoutResID, menu, false));
    }

    public void toggle() {
        getSlidingMenu().toggle();
    }
}

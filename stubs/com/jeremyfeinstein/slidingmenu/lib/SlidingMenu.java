// Stand-in for the SlidingMenu library's menu view: holds the menu (behind) view under the content
// view; while the menu shows, the content is hidden. Swipes are not followed.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private View mContent;
    private View mMenu;
    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_FULLSCREEN;
    private float mFadeDegree;
    private int mBehindOffset;

    public SlidingMenu(Context context) {
        super(context);
    }

    public void setContent(View content) {
        mContent = content;
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View menu) {
        mMenu = menu;
        menu.setVisibility(View.INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The open menu leaves behindOffset pixels free at its right, as the real one shows the
        // content's edge there.
        params.rightMargin = mBehindOffset;
        addView(menu, 0, params);
    }

    /**
     * The mode and fade degree are only stored: the menu always fills the frame and never fades,
     * while the real SlidingMenu opens it on the chosen side and fades it by this degree.
     */
    public void setMode(int mode) {
        mMode = mode;
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    public void setFadeDegree(float fadeDegree) {
        mFadeDegree = fadeDegree;
    }

    public void setBehindOffset(int behindOffset) {
        mBehindOffset = behindOffset;
        if (mMenu != null) {
            LayoutParams params = (LayoutParams) mMenu.getLayoutParams();
            params.rightMargin = behindOffset;
            mMenu.setLayoutParams(params);
        }
    }

    public boolean isMenuShowing() {
        return mMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * The switch happens at once, without the sliding animation of the real showMenu and
     * showContent.
     */
    public void showMenu() {
        mMenu.setVisibility(View.VISIBLE);
        mContent.setVisibility(View.INVISIBLE);
    }

    public void showContent() {
        mContent.setVisibility(View.VISIBLE);
        mMenu.setVisibility(View.INVISIBLE);
    }

    public void toggle() {
        if (isMenuShowing()) {
            showContent();
        } else {
            showMenu();
        }
    }
}

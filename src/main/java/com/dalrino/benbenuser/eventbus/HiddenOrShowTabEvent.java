/*
 * Immutable EventBus message that OrderTabFragment posts at each stage of an order. It tells
 * whether the title and the tabs show, gives the title text, and tells whether the left and right
 * title buttons show.
 */
package com.dalrino.benbenuser.eventbus;

/**
 * 显示或隐藏首页的title和tab
 */
public class HiddenOrShowTabEvent {

    private boolean showTitle;
    private boolean showTab;
    /**
     * Null in the reset that OrderTabFragment posts when it returns to the start.
     */
    private String title;
    private boolean leftShow;
    private boolean rightShow;

    public HiddenOrShowTabEvent(boolean showTitle, boolean showTab, String title, boolean leftShow, boolean rightShow) {
        this.showTitle = showTitle;
        this.showTab = showTab;
        this.title = title;
        this.leftShow = leftShow;
        this.rightShow = rightShow;
    }

    public boolean isShowTitle() {
        return showTitle;
    }

    public boolean isShowTab() {
        return showTab;
    }

    public String getTitle() {
        return title;
    }

    public boolean isLeftShow() {
        return leftShow;
    }

    public boolean isRightShow() {
        return rightShow;
    }
}

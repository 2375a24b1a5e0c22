package com.mellario.classschedule.event;

/**
 * Asks HomeActivity to show a page's title; icon 0 hides the right icon.
 */
public class ChangeTitleEvent {
    private String title;
    private boolean isGone;
    private int icon;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isGone() {
        return isGone;
    }

    public void setIsGone(boolean isGone) {
        this.isGone = isGone;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}

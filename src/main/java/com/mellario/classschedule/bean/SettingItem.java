/*
 * Holds the title and subtitle text of one settings row; after construction only the subtitle can
 * be changed, through setSubTitle.
 */
package com.mellario.classschedule.bean;

/**
 * A child row of the settings list.
 */
public class SettingItem {
    private String title;
    private String subTitle;

    public SettingItem(String title, String subTitle) {
        this.title = title;
        this.subTitle = subTitle;
    }

    public String getTitle() {
        return title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}

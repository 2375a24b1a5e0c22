package com.mellario.classschedule.bean;

/**
 * A row of ScheduleListAdapter: an image, a title and a subtitle.
 */
public interface SimpleListItem {
    int getImageId();

    String getTitle();

    String getSubTitle();
}

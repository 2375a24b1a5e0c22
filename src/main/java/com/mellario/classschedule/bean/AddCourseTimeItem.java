/*
 * Stored LitePal row and Parcelable for one weekly time slot of a course. A slot holds a weekday
 * with a start period and duration, or a weekday with a free-text learn time, and links to its
 * course through courseId. As a list item, its title is the weekday and its subtitle is
 * StringUtil.periods(startTime, duration). It goes through a Parcel field by field in a fixed
 * order, and the private constructor reads that order back.
 */
package com.mellario.classschedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.mellario.classschedule.util.StringUtil;

import org.litepal.crud.DataSupport;

public class AddCourseTimeItem extends DataSupport implements SimpleListItem, Parcelable {


    private String weekDay;
    private int startTime;
    private int duration;
    private int imageId;
    private boolean isAlreadyNotice;
    private String learnTime;
    private int courseId;
    /**
     * writeToParcel does not write this field, so a copy rebuilt from a Parcel has course null.
     */
    private Course course;
    public boolean isAlreadyNotice() {
        return isAlreadyNotice;
    }

    public void setAlreadyNotice(boolean alreadyNotice) {
        isAlreadyNotice = alreadyNotice;
    }

    @Override
    public int getImageId() {
        return imageId;
    }

    @Override
    public String getTitle() {

        return weekDay;
    }

    @Override
    public String getSubTitle() {
        // Items built with the two-argument constructor have startTime and duration at 0, so this
        // gets periods(0, 0).
        return StringUtil.periods(startTime, duration);
    }

    public void setWeekDay(String weekDay) {
        this.weekDay = weekDay;
    }

    public String getWeekDay() {
        return weekDay;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }


    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }


    public int getStartTime() {
        return startTime;
    }

    public Course getCourse() {
        return course;
    }

    public void setCourse(Course course) {
        this.course = course;
    }
    /**
     * 构造函数，两种
     *
     * @param weekDay
     * @param startTime
     * @param duration
     */
    public AddCourseTimeItem(String weekDay, int startTime, int duration, int imageId) {
        this.weekDay = weekDay;
        this.imageId = imageId;
        this.startTime = startTime;
        this.duration = duration;
    }
    /**
     * Leaves startTime, duration, imageId and courseId at 0.
     */
    public AddCourseTimeItem(String weekDay, String learntime) {
        this.weekDay = weekDay;
        this.learnTime = learntime;
    }

    public String getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(String learnTime) {
        this.learnTime = learnTime;
    }

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the private Parcel constructor exactly; adding or moving a
        // field means changing both.
        dest.writeString(this.weekDay);
        dest.writeInt(this.startTime);
        dest.writeInt(this.duration);
        dest.writeInt(this.imageId);
        // The boolean travels as an int, 1 for true and 0 for false, and is read back by comparing
        // with 1.
        dest.writeInt(this.isAlreadyNotice?1:0);
        dest.writeString(this.learnTime);
        dest.writeInt(this.courseId);
    }

    /**
     * Reads weekDay, startTime, duration, imageId, the flag, learnTime and courseId in the order
     * writeToParcel wrote them.
     */
    private AddCourseTimeItem(Parcel source) {
        this.weekDay = source.readString();
        this.startTime = source.readInt();
        this.duration = source.readInt();
        this.imageId = source.readInt();
        this.isAlreadyNotice=source.readInt()==1;
        this.learnTime = source.readString();
        this.courseId = source.readInt();
    }

    public static final Creator<AddCourseTimeItem> CREATOR = new Creator<AddCourseTimeItem>() {
        @Override
        public AddCourseTimeItem createFromParcel(Parcel source) {
            return new AddCourseTimeItem(source);
        }

        @Override
        public AddCourseTimeItem[] newArray(int size) {
            return new AddCourseTimeItem[size];
        }
    };
}

/*
 * Stored course row with a name, comment, color index, notice flag and owning table id, also
 * Parcelable for passing between screens. Two lists of time slots exist: getTimeItems queries the
 * database for AddCourseTimeItem rows whose courseId equals this course's id, while
 * getOldTimeItems returns the in-memory list. That list comes from the constructor, the setter or
 * a Parcel. The Parcel layout is id, name, comment, color index, flag, time items, then table id,
 * and both directions must keep that order.
 */
package com.mellario.classschedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class Course extends DataSupport implements Parcelable {

    private String courseName;
    private String comment;
    private int markColorIndex;
    private List<AddCourseTimeItem> timeItems = new ArrayList<>();
    private boolean isAlreadyNotice;
    /**
     * getTimeItems uses this value as the courseId key, so a course whose id is 0 matches slots
     * with courseId 0.
     */
    private int id;
    private int courseTableId;
    public Course() {
    }
    private Course(Parcel in) {
        this.id = in.readInt();
        this.courseName = in.readString();
        this.comment = in.readString();
        this.markColorIndex = in.readInt();
        this.isAlreadyNotice = in.readInt()==1;
        this.timeItems = new ArrayList<>();
        // writeList stores each slot with its class, and this class loader lets readList rebuild
        // AddCourseTimeItem entries.
        in.readList(this.timeItems,this.getClass().getClassLoader());
        this.courseTableId = in.readInt();
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getOldTimeItems.
     */
    public Course(String courseName, String comment, int markColorIndex, ArrayList<AddCourseTimeItem> timeItems) {
        this.courseName = courseName;
        this.comment = comment;
        this.markColorIndex = markColorIndex;
        this.timeItems = timeItems;
    }

    public void setAlreadyNotice(boolean alreadyNotice) {
        isAlreadyNotice = alreadyNotice;
    }

    public boolean isAlreadyNotice() {
        return isAlreadyNotice;
    }

    public int getId() {
        return id;
    }

    public List<AddCourseTimeItem> getTimeItems() {
        // Runs a new query on each call, ignores the timeItems field, and returns an empty list
        // when no row matches.
        return DataSupport.where("courseId=?", String.valueOf(id)).find(AddCourseTimeItem.class);
    }
    public List<AddCourseTimeItem> getOldTimeItems(){
        return this.timeItems;
    }


    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseName() {
        return courseName;
    }


    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getComment() {
        return comment;
    }


    public void setMarkColorIndex(int markColorIndex) {
        this.markColorIndex = markColorIndex;
    }

    public int getMarkColorIndex() {
        return markColorIndex;
    }


    public void setTimeItems(ArrayList<AddCourseTimeItem> timeItems) {
        this.timeItems = timeItems;
    }

    public int getCourseTableId() {
        return courseTableId;
    }

    public void setCourseTableId(int courseTableId) {
        this.courseTableId = courseTableId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.courseName);
        dest.writeString(this.comment);
        dest.writeInt(this.markColorIndex);
        dest.writeInt(this.isAlreadyNotice?1:0);
        // Writes the in-memory list, not the database rows that getTimeItems returns.
        dest.writeList(this.timeItems);
        dest.writeInt(this.courseTableId);
    }

    public static final Parcelable.Creator<Course> CREATOR = new Parcelable.Creator<Course>() {
        @Override
        public Course createFromParcel(Parcel parcel) {
            return new Course(parcel);
        }

        @Override
        public Course[] newArray(int i) {
            return  new Course[i];
        }
    };


}

/*
 * Stored course table with a name, a type, a nullable selection flag and a cache file path, also
 * Parcelable. getCourseItems loads Course rows from the database by courseTableId on every call.
 * The courseItems field is only filled by the setter or by reading a Parcel, and only
 * writeToParcel reads it. The Parcel layout is id, name, type, flag byte, path, then courses, and
 * the protected constructor reads them back in the same order.
 */
package com.mellario.classschedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * Bean
 * 课程表
 */
public class CourseTable extends DataSupport implements Parcelable {
    private int id;
    private String courseTableName;
    private int tableType;
    /**
     * A boxed Boolean, so it has three states: null, true and false.
     */
    private Boolean isSelected;
    private String cacheFilePath;
    private List<Course> courseItems = new ArrayList<>();

    public CourseTable() {
    }

    public CourseTable(String courseTableName, int tableType, Boolean isSelected) {
        this.courseTableName = courseTableName;
        this.tableType = tableType;
        this.isSelected = isSelected;
    }

    protected CourseTable(Parcel in) {
        this.id = in.readInt();
        this.courseTableName = in.readString();
        this.tableType = in.readInt();
        byte tmpIsSelected = in.readByte();
        // Byte 0 becomes null; any other byte is true only if it equals 1, so the 2 written for
        // false reads back as false.
        this.isSelected = tmpIsSelected == 0 ? null : tmpIsSelected == 1;
        this.cacheFilePath = in.readString();
        // Rebuilds each Course with Course.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        this.courseItems = in.createTypedArrayList(Course.CREATOR);
    }

    public static final Creator<CourseTable> CREATOR = new Creator<CourseTable>() {
        @Override
        public CourseTable createFromParcel(Parcel in) {
            return new CourseTable(in);
        }

        @Override
        public CourseTable[] newArray(int size) {
            return new CourseTable[size];
        }
    };

    /**
     * Returns the row id used as the courseTableId key in getCourseItems.
     */
    public int getCourseTableId() {
        return id;
    }

    public String getCourseTableName() {
        return courseTableName;
    }

    public void setCourseTableName(String courseTableName) {
        this.courseTableName = courseTableName;
    }

    public int getTableType() {
        return tableType;
    }

    public void setTableType(int tableType) {
        this.tableType = tableType;
    }

    public Boolean getSelected() {
        return isSelected;
    }

    public void setSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getCacheFilePath() {
        return cacheFilePath;
    }

    public void setCacheFilePath(String cacheFilePath) {
        this.cacheFilePath = cacheFilePath;
    }

    public List<Course> getCourseItems() {
        // The result does not depend on courseItems; a table with id 0 matches courses whose
        // courseTableId is 0.
        return DataSupport.where("courseTableId=?", String.valueOf(id)).find(Course.class);
    }

    public void setCourseItems(List<Course> courseItems) {
        this.courseItems = courseItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.courseTableName);
        dest.writeInt(this.tableType);
        // null is written as 0, true as 1 and false as 2.
        dest.writeByte((byte) (this.isSelected == null ? 0 : this.isSelected ? 1 : 2));
        dest.writeString(this.cacheFilePath);
        dest.writeTypedList(this.courseItems);
    }
}

/*
 * A LitePal-stored exam that can also be passed between components as a Parcelable. Its time is
 * kept as five int columns rather than an object, with year 0 meaning none; getTime and setTime
 * convert between those columns and a Time. The Parcel constructor and writeToParcel must keep the
 * same field order. update copies the user-editable fields from another exam and leaves the id and
 * both flags as they were.
 */
package com.mellario.classschedule.bean;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * An exam with name, place, colour index and time. The time is stored in its own plain columns;
 * year 0 means no time is set.
 */
public class Exam extends DataSupport implements Parcelable {
    private int id;
    private String name;
    private String place;
    private int colorId;
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private boolean isSelected;
    private boolean isAlreadyNotice;

    public Exam() {
    }

    private Exam(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.place = in.readString();
        this.colorId = in.readInt();
        // Java evaluates arguments left to right, so the five reads fill year, month, day, hour
        // and minute in the order they were written; a non-null Time is built here, so setTime
        // stores them unchanged.
        setTime(new Time(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt()));
        this.isSelected = in.readInt() == 1;
        this.isAlreadyNotice = in.readInt() == 1;
    }

    /**
     * Copies the edited values of another exam into this one.
     */
    public void update(Exam exam) {
        // id, isSelected and isAlreadyNotice are not copied, so this exam keeps its identity and
        // flags.
        this.name = exam.name;
        this.place = exam.place;
        this.colorId = exam.colorId;
        // Copying through getTime and setTime means a source with no time (year 0) clears this
        // exam's time too.
        setTime(exam.getTime());
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public int getColorId() {
        return colorId;
    }

    public void setColorId(int colorId) {
        this.colorId = colorId;
    }

    /**
     * A new Time built from the stored columns, or null when none is set.
     */
    public Time getTime() {
        // Each call builds a fresh Time, so changing the returned object does not change this exam
        // until it is passed to setTime. A stored year of 0 gives null whatever the other columns
        // hold.
        return year == 0 ? null : new Time(year, month, day, hour, minute);
    }

    public void setTime(Time time) {
        // A null time sets all five columns to 0, which getTime then reads back as null.
        this.year = time == null ? 0 : time.getYear();
        this.month = time == null ? 0 : time.getMonth();
        this.day = time == null ? 0 : time.getDay();
        this.hour = time == null ? 0 : time.getHour();
        this.minute = time == null ? 0 : time.getMinute();
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isAlreadyNotice() {
        return isAlreadyNotice;
    }

    public void setAlreadyNotice(boolean alreadyNotice) {
        isAlreadyNotice = alreadyNotice;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order must match the reads in the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.place);
        dest.writeInt(this.colorId);
        dest.writeInt(this.year);
        dest.writeInt(this.month);
        dest.writeInt(this.day);
        dest.writeInt(this.hour);
        dest.writeInt(this.minute);
        // Booleans are written as 1 or 0; the constructor reads only 1 as true.
        dest.writeInt(this.isSelected ? 1 : 0);
        dest.writeInt(this.isAlreadyNotice ? 1 : 0);
    }

    public static final Creator<Exam> CREATOR = new Creator<Exam>() {
        @Override
        public Exam createFromParcel(Parcel source) {
            return new Exam(source);
        }

        @Override
        public Exam[] newArray(int size) {
            return new Exam[size];
        }
    };
}

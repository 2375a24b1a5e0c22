package com.mellario.classschedule.event;

/**
 * The new times of one class period, posted by SelectTimeDialog.
 */
public class ReviseClassTimesEvent {
    private final int[] ints;
    private final int position;

    public ReviseClassTimesEvent(int[] ints, int position) {
        this.ints = ints;
        this.position = position;
    }

    public int[] getInts() {
        return ints;
    }

    public int getPosition() {
        return position;
    }
}

package com.mellario.classschedule.event;

/**
 * Tells the grid that the stored class times changed.
 */
public class UpDataHomeTimeEvent {
}

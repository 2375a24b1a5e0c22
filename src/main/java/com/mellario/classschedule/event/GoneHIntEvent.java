package com.mellario.classschedule.event;

/**
 * Posted on the first start with no course table stored.
 */
public class GoneHIntEvent {
}

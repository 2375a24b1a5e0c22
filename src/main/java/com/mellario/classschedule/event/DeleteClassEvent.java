package com.mellario.classschedule.event;

/**
 * Tells HomeActivity that the course tables' edit mode is over.
 */
public class DeleteClassEvent {
}

package com.mivalio.models;

/**
 * The tasks of one calendar day, handed to the calendar's listener when that day is shown
 * selected.
 */
public class DateTasks {
}

package com.mivalio.listener;

import com.mivalio.models.DateItem;
import com.mivalio.models.DateTasks;

/**
 * The screen behind a calendar grid: it says which day is selected, takes the tasks of a day
 * and loads the history of a tapped day.
 */
public interface CalendarListener {

    boolean isDateSelected(DateItem dateItem);

    void updateCalender(DateTasks dateTasks);

    void getHistory(DateItem dateItem);
}

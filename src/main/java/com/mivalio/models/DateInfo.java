package com.mivalio.models;

/**
 * One cell of the calendar grid: its day, that day's tasks if any, and whether the day belongs
 * to the neighbouring month (a filler cell).
 */
public class DateInfo {

    private DateItem dateItem;
    private DateTasks dateTasks;
    private boolean isExtra;

    public DateItem getDateItem() {
        return dateItem;
    }

    public void setDateItem(DateItem dateItem) {
        this.dateItem = dateItem;
    }

    public DateTasks getDateTasks() {
        return dateTasks;
    }

    public void setIsExtra(boolean isExtra) {
        this.isExtra = isExtra;
    }
}

package com.mivalio.models.taskdetails;

import java.util.ArrayList;
import java.util.List;

/**
 * The tasks returned by the job details call; the first is the one asked for.
 */
public class TaskDetails {

    private List<TaskData> data;

    public List<TaskData> getData() {
        return data;
    }

    public void setData(ArrayList<TaskData> data) {
        this.data = data;
    }
}

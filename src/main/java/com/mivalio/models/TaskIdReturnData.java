package com.mivalio.models;

import java.io.Serializable;

/**
 * A task of an order as the task details screen's tabs need it: its id and whether it is a
 * return task.
 */
public class TaskIdReturnData implements Serializable {

    private int taskId;
    private boolean returnTask;

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public boolean isReturnTask() {
        return returnTask;
    }

    public void setReturnTask(boolean returnTask) {
        this.returnTask = returnTask;
    }
}

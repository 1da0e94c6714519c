/*
 * Holds one task history event as Gson fills it from JSON. All three fields stay raw server
 * strings with getters only and no setters, so nothing in this class parses the creation time.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An event of a task's history, such as "task_assignment" or "state_changed".
 */
public class TaskHistory implements Serializable {

    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;

    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }
}

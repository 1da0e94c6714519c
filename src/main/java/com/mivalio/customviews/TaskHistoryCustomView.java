/*
 * Inflates one history row with the entry's description and its creation time, shown by DateUtils
 * as day, short month, year and 12-hour time with AM/PM; each call builds a new view with no
 * parent for the caller to attach.
 */
package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.taskdetails.TaskHistory;
import com.mivalio.utility.DateUtils;

/**
 * One row of a task's history on the task details screen: what happened and when.
 */
public class TaskHistoryCustomView {

    private final Activity activity;

    public TaskHistoryCustomView(Activity activity) {
        this.activity = activity;
    }

    public View render(TaskHistory taskHistory) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_task_history, null, false);
        ((TextView) view.findViewById(R.id.tvHistoryDescription)).setText(taskHistory.getDescription());
        ((TextView) view.findViewById(R.id.tvHistoryTime)).setText(
                DateUtils.getInstance().parseDateAs(taskHistory.getCreationDatetime(), "dd MMM, yyyy, hh:mm aa"));
        return view;
    }
}

package com.mivalio.customviews;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.models.taskdetails.CustomField;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

/**
 * One text custom field of a task on the task details screen: its label as words ("totalFare"
 * shows as "Total Fare") and its value, a checkbox as yes or no and dates in the app's format.
 */
public class TaskDetailsCustomField {

    private final Activity activity;

    /** The user's data is not needed to render a field. */
    public TaskDetailsCustomField(Activity activity, UserData userData) {
        this.activity = activity;
    }

    public View render(CustomField customField) {
        View view = LayoutInflater.from(activity).inflate(R.layout.item_custom_field, null, false);
        ((TextView) view.findViewById(R.id.tvLabel)).setText(
                Utils.capitaliseWords(Utils.assign(customField.getLabel()).replace('_', ' ').replaceAll("([a-z])([A-Z])", "$1 $2")));
        ((TextView) view.findViewById(R.id.tvValue)).setText(value(customField));
        return view;
    }

    private String value(CustomField customField) {
        String data = customField.getData();
        if (Utils.isEmpty(data)) {
            return "-";
        }
        switch (customField.getDataType()) {
            case "Checkbox":
                return activity.getString("true".equalsIgnoreCase(data) || "1".equals(data) ? R.string.yes_text : R.string.no_text);
            case "Date":
            case "Date-Past":
            case "Date-Future":
            case "Date-Today":
                return DateUtils.getInstance().parseDateAs(data, "dd MMM, yyyy");
            case "Datetime-Past":
            case "Datetime-Future":
            case "Date-Time":
                return DateUtils.getInstance().parseDateAs(data, "dd MMM, yyyy, hh:mm aa");
            default:
                return data;
        }
    }
}

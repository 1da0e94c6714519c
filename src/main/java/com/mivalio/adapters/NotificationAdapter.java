/*
 * Binds each Notification from the caller's list to an item_notification row, filling in its
 * title, message and formatted creation time. The list is kept by reference, so changes the caller
 * makes show up once the caller notifies this adapter.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.models.notificationData.Notification;
import com.mivalio.utility.DateUtils;

import java.util.ArrayList;

/**
 * The customer's notifications, newest as the server orders them: title, message and when it was
 * sent.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

    /**
     * Used only as the context for inflating rows.
     */
    private final Activity activity;
    /**
     * The list is not copied and must not be null, since getItemCount calls size on it. An empty
     * list shows no rows.
     */
    private final ArrayList<Notification> notifications;

    public NotificationAdapter(Activity activity, ArrayList<Notification> notifications) {
        this.activity = activity;
        this.notifications = notifications;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_notification, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Notification notification = notifications.get(position);
        holder.tvNotificationTitle.setText(notification.getTitle());
        holder.tvNotificationMessage.setText(notification.getMessage());
        // The creation time is reformatted as day, short month and year, then the time on a
        // twelve-hour clock with an AM/PM marker.
        holder.tvNotificationDate.setText(DateUtils.getInstance().parseDateAs(notification.getCreationDatetime(), "dd MMM, yyyy, hh:mm aa"));
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up the three text views once per inflated row, so binding does not search the view
     * tree again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvNotificationTitle, tvNotificationMessage, tvNotificationDate;

        ViewHolder(View itemView) {
            super(itemView);
            tvNotificationTitle = itemView.findViewById(R.id.tvNotificationTitle);
            tvNotificationMessage = itemView.findViewById(R.id.tvNotificationMessage);
            tvNotificationDate = itemView.findViewById(R.id.tvNotificationDate);
        }
    }
}

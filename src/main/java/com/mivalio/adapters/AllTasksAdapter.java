/*
 * Shows one row per task group, where each group is a list of tasks. A group with more than one
 * task is split into its pickup task, shown in the row's pickup section, and its other tasks,
 * which go to a nested DeliveryTasksAdapter. The row's status text combines the pickup's status
 * with the statuses of every task in the group. The edit-address and reschedule buttons appear
 * according to the pickup's status and open their screens with the pickup, the non-return
 * deliveries and a return flag. Tapping the row opens task details with the group's task ids, and
 * a one-task group shows an emptied row with no click action.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.ChangeAddressActivity;
import com.mivalio.activity.RescheduleActivity;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.TaskIdReturnData;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.userdata.UserData;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class AllTasksAdapter extends RecyclerView.Adapter<AllTasksAdapter.ViewHolder> {
    private static ClickListener clickListener;
    private Activity activity;
    /**
     * Set in onCreateViewHolder from the parent view and read in onBindViewHolder. This works
     * because RecyclerView always creates a holder before binding it.
     */
    private Context context;
    /**
     * One inner list per row; each inner list holds the tasks of one group.
     */
    private ArrayList<ArrayList<Data>> dataList;
    private final UserData userData;
    /**
     * Recomputed at the start of each edit or reschedule tap, so a value left by an earlier tap on
     * another row is not reused.
     */
    private boolean isReturnTask = false;

    public AllTasksAdapter(Activity activity, ArrayList<ArrayList<Data>> dataList,
                           UserData userData) {
        this.activity = activity;
        this.dataList = dataList;
        this.userData = userData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_view_all_tasks, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // This local name shadows the field, so below, dataList means this row's group. The row
        // click handler reads the field again by the holder's current position.
        ArrayList<Data> dataList = this.dataList.get(position);

        // deliveryList receives every non-pickup task, return tasks included, and feeds both the
        // nested list and the return check. deliveryListWithoutReturn receives only tasks with
        // isReturnTask 0 and is the list passed to the edit and reschedule screens.
        final ArrayList<Data> deliveryList = new ArrayList<>();
        final ArrayList<Data> deliveryListWithoutReturn = new ArrayList<>();
        Data pickupData = null;
        // Only groups with more than one task are bound here; a single-task group shows what a
        // new row shows, so a recycled row is reset to that in the else branch below.
        if (dataList.size() > 1) {
            Utils.setVisibility(View.VISIBLE, holder.vPickUpDeliverDivider);
            Utils.setVisibility(View.VISIBLE, holder.rlPickupTask, holder.vPickupPoint);
            for (int i = 0; i < dataList.size(); i++) {
                // job type 0 is the pickup task
                if (dataList.get(i).getJobType() == Constants.TaskType.PICK_UP.value) {
                    pickupData = dataList.get(i);
                    holder.tvPickupDate.setText(activity.getString(R.string.pick_up) + "\n#" +
                            pickupData.getJobId() + " - " +
                            DateUtils.getInstance().parseDateAs(pickupData.getJobPickupDatetime(),
                                    "dd MMM yyyy, hh:mm aa"));
                    // Line breaks in the address become spaces so the address reads as a single
                    // line.
                    holder.tvPickupAddress.setText(pickupData.getJobPickupAddress()
                            .replaceAll("\n", " "));
                    holder.tvPickupName.setText(context.getString(R.string.sender_name) + " " +
                            pickupData.getJobName());
                    // The OTP line shows only when the OTP is non-zero and the pickup is not
                    // completed; otherwise it is hidden, so a recycled row does not keep it.
                    if (!getOtpText(pickupData.getCustomerTaskOtp()).isEmpty() && !pickupData.isCompleted()) {
                        holder.tvPickupOtp.setText(getOtpText(pickupData.getCustomerTaskOtp()));
                        holder.tvPickupOtp.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvPickupOtp.setVisibility(View.GONE);
                    }
                    holder.vPickupPoint.setBackground(
                            Utils.getTaskStatusPin(activity,
                                    Constants.TaskStatus.getColorRes(pickupData.getJobStatus()))
                    );
                    holder.tvOrderId.setText(activity.getString(R.string.order_id) + " " +
                            pickupData.getUniqueOrderId());
                    // The sub-user id is shown only when the pickup has a customer id, and hidden
                    // otherwise.
                    if (pickupData.getCustomerId() != null) {
                        holder.tvCustomerId.setVisibility(View.VISIBLE);
                        holder.tvCustomerId.setText(activity.getString(R.string.sub_user_id) + " " +
                                pickupData.getCustomerId());
                    } else {
                        holder.tvCustomerId.setVisibility(View.GONE);
                    }

                    // When the pickup has ended in any of these seven statuses, the text depends
                    // on the whole group. The scan stops at the first task that is neither
                    // SUCCESSFUL nor CANCELED and shows in progress; until then, each pass writes
                    // the status of the group's last task. For example, a SUCCESSFUL pickup with a
                    // FAILED delivery gives in progress, while a SUCCESSFUL pickup whose last
                    // delivery is CANCELED gives the canceled text in its color.
                    if (pickupData.getJobStatus() == Constants.TaskStatus.SUCCESSFUL.value || pickupData.getJobStatus() == Constants.TaskStatus.FAILED.value || pickupData.getJobStatus() == Constants.TaskStatus.INCIDENT.value || pickupData.getJobStatus() == Constants.TaskStatus.DECLINED.value || pickupData.getJobStatus() == Constants.TaskStatus.CANCELED.value || pickupData.getJobStatus() == Constants.TaskStatus.DELETED.value || pickupData.getJobStatus() == Constants.TaskStatus.IGNORED.value) {
                        for (int j = 0; j < dataList.size(); j++) {
                            if (dataList.get(j).getJobStatus() != Constants.TaskStatus.SUCCESSFUL.value && dataList.get(j).getJobStatus() != Constants.TaskStatus.CANCELED.value) {
                                holder.tvOrderStatus.setText(context.getString(R.string.in_progress));
                                holder.tvOrderStatus.setTextColor(context.getResources().getColor(R.color.status_in_progress));
                                break;
                            } else {
                                holder.tvOrderStatus.setText(context.getResources().getString(Constants.TaskStatus.getTaskStatusByValue(dataList.get(dataList.size() - 1).getJobStatus(), dataList.get(dataList.size() - 1).getVertical()).passiveResourceId));
                                holder.tvOrderStatus.setTextColor(context.getResources().getColor(Constants.TaskStatus.getColorRes(dataList.get(dataList.size() - 1).getJobStatus())));
                            }
                        }
                    } else {
                        if (Utils.isShowScheduledStatus(activity, pickupData.isJobUnassigned(),
                                pickupData.getCreationDatetime(), pickupData.getJobPickupDatetime(),
                                userData.getData().getFormSettings().get(0).getScheduleOffsetTime(),
                                pickupData.getVertical())) {
                            // When the scheduled check holds, the text is that of the scheduled
                            // status instead of the pickup's status. The color below still
                            // follows the pickup's own status.
                            holder.tvOrderStatus.setText(context.getResources().getString(Constants.TaskStatus.getTaskStatusByValue(Constants.TaskStatus.SCHEDULED.value, pickupData.getVertical()).passiveResourceId));
                        } else {
                            holder.tvOrderStatus.setText(context.getResources().getString(Constants.TaskStatus.getTaskStatusByValue(pickupData.getJobStatus(), pickupData.getVertical()).passiveResourceId));
                        }
                        holder.tvOrderStatus.setTextColor(context.getResources().getColor(Constants.TaskStatus.getColorRes(pickupData.getJobStatus())));
                    }

                    // Address editing is offered only while the pickup is outside those seven
                    // statuses and the job has not already been edited (isJobEdited is not 1).
                    if (pickupData.getJobStatus() != Constants.TaskStatus.SUCCESSFUL.value && pickupData.getJobStatus() != Constants.TaskStatus.FAILED.value && pickupData.getJobStatus() != Constants.TaskStatus.INCIDENT.value && pickupData.getJobStatus() != Constants.TaskStatus.DECLINED.value && pickupData.getJobStatus() != Constants.TaskStatus.CANCELED.value && pickupData.getJobStatus() != Constants.TaskStatus.DELETED.value && pickupData.getJobStatus() != Constants.TaskStatus.IGNORED.value && pickupData.getIsJobEdited() != 1) {
                        holder.tvEditDeliveryAdd.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvEditDeliveryAdd.setVisibility(View.GONE);
                    }
                } else {
                    // Any task whose job type is not pickup counts as a delivery here.
                    deliveryList.add(dataList.get(i));
                    if (dataList.get(i).getIsReturnTask() == 0) {
                        deliveryListWithoutReturn.add(dataList.get(i));
                    }
                }
            }
            // Reschedule is offered only while the pickup is UNASSIGNED, so never for a group
            // without a pickup.
            if (pickupData != null && pickupData.getJobStatus() == Constants.TaskStatus.UNASSIGNED.value) {
                holder.tvReschedule.setVisibility(View.VISIBLE);
            } else {
                holder.tvReschedule.setVisibility(View.GONE);
            }
            // A final copy lets the click handlers capture the pickup. It is null when the group
            // has no pickup task.
            final Data finalPickupData = pickupData;
            holder.tvEditDeliveryAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The flag is true when any delivery, return tasks included, is a return task,
                    // even though return tasks are left out of the list passed on.
                    isReturnTask = false;
                    for (int i = 0; i < deliveryList.size(); i++) {
                        if (deliveryList.get(i).getIsReturnTask() == 1) {
                            isReturnTask = true;
                            break;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Intent intent = new Intent(activity, ChangeAddressActivity.class);
                    intent.putExtra("delivery_list", deliveryListWithoutReturn);
                    intent.putExtra("isReturnTask", isReturnTask);
                    intent.putExtra("pickup_data", finalPickupData);
                    intent.putExtras(bundle);
                    // Edit and reschedule both start for a result with request code 522, so the
                    // result handler receives the same code from either screen.
                    activity.startActivityForResult(intent, 522);
                }
            });

            holder.tvReschedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isReturnTask = false;
                    for (int i = 0; i < deliveryList.size(); i++) {
                        if (deliveryList.get(i).getIsReturnTask() == 1) {
                            isReturnTask = true;
                            break;
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Intent intent = new Intent(activity, RescheduleActivity.class);
                    intent.putExtra("delivery_list", deliveryListWithoutReturn);
                    intent.putExtra("isReturnTask", isReturnTask);
                    intent.putExtra("pickup_data", finalPickupData);
                    intent.putExtras(bundle);
                    activity.startActivityForResult(intent, 522);
                }
            });

            // A new nested adapter is set on every bind, so a recycled row shows this group's
            // deliveries. Freezing the layout afterwards stops the nested list from scrolling
            // inside the row.
            holder.rvDeliveryTasks.setAdapter(new DeliveryTasksAdapter(activity, deliveryList));
            holder.rvDeliveryTasks.setLayoutFrozen(true);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The handler returns early on a repeated tap, as judged by
                    // Utils.preventMultipleClicks. It also returns early when there is no
                    // connection, after showing a dialog asking to try again.
                    if (!Utils.preventMultipleClicks()) {
                        return;
                    }
                    if (!Utils.internetCheck(activity)) {
                        final AlertDialog dialog = new AlertDialog.Builder(activity)
                                .message(activity.getString(R.string.no_internet_try_again))
                                .build();
                        dialog.show();
                        return;
                    }

                    Bundle bundle1 = new Bundle();
                    bundle1.putString("item_id", "task_details_opened");
                    Dependencies.mFirebaseAnalytics.logEvent("task_details_opened", bundle1);

                    Bundle bundle = new Bundle();
                    int jobId = 0;
                    ArrayList<TaskIdReturnData> taskIdReturnDatas = new ArrayList<>();
                    // The group is read by the holder's current position rather than from the
                    // bind-time list. If its first task is not a pickup, the list is reversed in
                    // place, so the stored group keeps the reversed order for later binds and
                    // taps.
                    ArrayList<Data> data = AllTasksAdapter.this.dataList.get(holder.getAdapterPosition());
                    if (data.get(0).getJobType() != Constants.TaskType.PICK_UP.value) {
                        Collections.reverse(data);
                    }
                    // Builds one entry per task holding its id and a return flag. job_id becomes
                    // the pickup's id, or stays 0 when the group has no pickup, and form_id comes
                    // from the first task after any reversal.
                    for (int i = 0; i < data.size(); i++) {
                        TaskIdReturnData taskIdReturnData = new TaskIdReturnData();
                        taskIdReturnData.setTaskId(data.get(i).getJobId());
                        if (data.get(i).getIsReturnTask() == 1) {
                            taskIdReturnData.setReturnTask(true);
                        }
                        if (data.get(i).getJobType() == Constants.TaskType.PICK_UP.value) {
                            jobId = data.get(i).getJobId();
                        }
                        taskIdReturnDatas.add(taskIdReturnData);
                    }
                    bundle.putInt("job_id", jobId);
                    bundle.putSerializable("job_id_array", taskIdReturnDatas);
                    bundle.putSerializable(UserData.class.getName(), userData);
                    bundle.putBoolean("is_only_tracking", false);
                    bundle.putInt("from", 0);
                    bundle.putInt("form_id", data.get(0).getFormId());
                    // Task details open for a result with request code 508.
                    Transition.transitForResult(activity, TaskDetailsActivity.class,
                            508, bundle, false);
                }
            });
        } else {
            // For a single-task group, the pickup views, divider, customer id and both buttons are
            // hidden, and the texts, nested adapter and click action are cleared. This is needed
            // because the holder may have shown a multi-task group before.
            Utils.setVisibility(View.GONE, holder.rlPickupTask, holder.vPickupPoint, holder.vPickUpDeliverDivider,
                    holder.tvCustomerId, holder.tvEditDeliveryAdd, holder.tvReschedule);
            holder.tvOrderId.setText("");
            holder.tvOrderStatus.setText("");
            holder.rvDeliveryTasks.setAdapter(null);
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * An OTP of 0 means there is none and gives an empty string, which hides the OTP view.
     * Otherwise 4821, for example, gives the otp_text string, a space and 4821.
     */
    private String getOtpText(int otp) {
        return otp == 0 ? "" : activity.getString(R.string.otp_text) + " " + String.valueOf(otp);
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        AllTasksAdapter.clickListener = clickListener;
    }

    private interface ClickListener {
        void onItemClick(int position, View v, String tag);
    }

    /**
     * Holds the views of one group row, including the nested delivery list.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout llParent;
        TextView tvPickupName, tvOrderStatus, tvOrderId, tvCustomerId, tvPickupDate,
                tvPickupAddress, tvEditDeliveryAdd, tvPickupOtp, tvReschedule;
        View vPickupPoint, vPickUpDeliverDivider;
        RelativeLayout rlPickupTask;
        RecyclerView rvDeliveryTasks;

        ViewHolder(View itemView) {
            super(itemView);
            llParent = itemView.findViewById(R.id.llParent);
            tvPickupName = itemView.findViewById(R.id.tvPickupName);
            tvOrderStatus = itemView.findViewById(R.id.tvOrderStatus);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvCustomerId = itemView.findViewById(R.id.tvCustomerId);
            vPickupPoint = itemView.findViewById(R.id.vPickupPoint);
            vPickUpDeliverDivider = itemView.findViewById(R.id.vPickUpDeliverDivider);
            rlPickupTask = itemView.findViewById(R.id.rlPickupTask);
            tvPickupDate = itemView.findViewById(R.id.tvPickupDate);
            tvPickupAddress = itemView.findViewById(R.id.tvPickupAddress);
            tvEditDeliveryAdd = itemView.findViewById(R.id.tvEditDeliveryAdd);
            tvReschedule = itemView.findViewById(R.id.tvReschedule);
            tvPickupOtp = itemView.findViewById(R.id.tvPickupOtp);
            rvDeliveryTasks = itemView.findViewById(R.id.rvDeliveryTasks);
            // The layout manager is set once per holder, since the nested list is reused across
            // binds.
            rvDeliveryTasks.setLayoutManager(new LinearLayoutManager(activity));
        }
    }
}

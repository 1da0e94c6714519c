/*
 * RecyclerView adapter that shows delivery tasks in the reverse of the order given. Each row shows
 * a return-or-delivery label with the job id and formatted delivery time, the address on one line,
 * the receiver name, an OTP line while the task is incomplete, and a pin coloured by status. The
 * constructor reverses the list and caches its size, and binding uses that cached size to drop the
 * connecting separator under the last row.
 */
package com.mivalio.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.Constants;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Collections;

public class DeliveryTasksAdapter extends RecyclerView.Adapter<DeliveryTasksAdapter.ViewHolder> {
    private ArrayList<Data> taskList;
    private Context mContext;
    private int listSize;

    public DeliveryTasksAdapter(Context mContext, ArrayList<Data> taskList) {
        this.mContext = mContext;
        this.taskList = taskList;
        // Reverses the passed list itself rather than a copy, so the caller's order flips too;
        // tasks [A, B, C] display as C, B, A.
        Collections.reverse(this.taskList);
        // Cached once here, so the last-row check in binding assumes the list keeps this length
        // afterwards.
        listSize = this.taskList.size();
    }

    @Override
    public DeliveryTasksAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_view_delivery_tasks, parent, false);
        return new DeliveryTasksAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Data data = taskList.get(holder.getAdapterPosition());
        /*If the task is return or delivery*/
        if (data.getJobType() == Constants.TaskType.DELIVERY.value && data.getIsReturnTask() == 1) {
            holder.tvDeliveryDate.setText(mContext.getString(R.string.return_task) + "\n"
                    + "#" + data.getJobId() + " - "
                    + DateUtils.getInstance().parseDateAs(data.getJobDeliveryDatetime(), "dd MMM yyyy, hh:mm aa"));
        } else {
            holder.tvDeliveryDate.setText(mContext.getString(R.string.delivery) + "\n"
                    + "#" + data.getJobId() + " - "
                    + DateUtils.getInstance().parseDateAs(data.getJobDeliveryDatetime(), "dd MMM yyyy, hh:mm aa"));
        }
        // Newlines in the address become spaces so it reads as a single line.
        holder.tvDeliveryAddress.setText(data.getJobAddress().replaceAll("\n", " "));
        holder.tvDeliveryName.setText(mContext.getString(R.string.receiver_name) + " " + data.getJobName());
        /*Show the delivery otp while the task is not completed*/
        if (!getOtpText(data.getCustomerTaskOtp()).isEmpty() && !data.isCompleted()) {
            holder.tvDeliveryOtp.setText(getOtpText(data.getCustomerTaskOtp()));
            holder.tvDeliveryOtp.setVisibility(View.VISIBLE);
        } else {
            holder.tvDeliveryOtp.setVisibility(View.GONE);
        }

        holder.vDeliveryPoint.setBackground(Utils.getTaskStatusPin(mContext, Constants.TaskStatus.getColorRes(data.getJobStatus())));
        /*****************************************
         * Just to hide the vertical separater from the last item
         ***********************************************/
        if (holder.getAdapterPosition() == listSize - 1) {
            holder.vVerticalSeparator.setVisibility(View.GONE);
        } else {
            holder.vVerticalSeparator.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    /**
     * Zero means no OTP and gives an empty string; otherwise an OTP of 4821 gives the localized
     * label, a space, then 4821.
     */
    private String getOtpText(int otp) {
        return otp == 0 ? "" : mContext.getString(R.string.otp_text) + " " + String.valueOf(otp);
    }

    /**
     * Looks up the row's views once per inflated layout, so binding does not search the view tree
     * again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView  tvDeliveryName, tvDeliveryDate,tvDeliveryAddress,tvDeliveryOtp;
        View vVerticalSeparator, vDeliveryPoint;
        RelativeLayout rlDeliveryTask;


        ViewHolder(View itemView) {
            super(itemView);
            tvDeliveryName = itemView.findViewById(R.id.tvDeliveryName);
            vVerticalSeparator = itemView.findViewById(R.id.vSeparator);
            vDeliveryPoint=itemView.findViewById(R.id.vDeliveryPoint);
            rlDeliveryTask=itemView.findViewById(R.id.rlDeliveryTask);
            tvDeliveryDate=itemView.findViewById(R.id.tvDeliveryDate);
            tvDeliveryAddress=itemView.findViewById(R.id.tvDeliveryAddress);
            tvDeliveryOtp=itemView.findViewById(R.id.tvDeliveryOtp);


        }
    }
}

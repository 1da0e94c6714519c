/*
 * Shows cancellation reasons as a list of radio buttons with at most one checked, tracked by the
 * adapter's own position field. Whenever the checked row is bound, its reason text is pushed to
 * the Reason listener, so the host hears about the default choice on first draw and about each new
 * choice after a tap. A tap stores the tapped index and rebinds every row.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.TaskDetailsActivity;
import com.mivalio.appdata.Keys;
import com.mivalio.models.CancellationDatum;

import java.util.List;

public class CancelReasonAdapter extends RecyclerView.Adapter<CancelReasonAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {
    private Activity activity;
    /**
     * Index of the checked reason. Starting at 0 preselects the first reason, so the listener gets
     * it as soon as row 0 is first bound.
     */
    int position = 0;
    TaskDetailsActivity.Reason listner;
    private List<CancellationDatum> dataList;

    public CancelReasonAdapter(Activity activity, List<CancellationDatum> dataList, TaskDetailsActivity.Reason listner) {
        this.activity = activity;
        this.dataList = dataList;
        this.listner = listner;
    }

    @NonNull
    @Override
    public CancelReasonAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_cancel_reason, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CancelReasonAdapter.ViewHolder holder, int pos) {
        holder.tvName.setText(dataList.get(pos).getReason());

        // The else branch must uncheck explicitly, because a recycled holder would otherwise keep
        // the checked state of the row it showed before.
        if (position == pos) {
            holder.tvName.setChecked(true);
            // This runs on every bind of the checked row, so scrolling it back into view sends the
            // same reason again.
            listner.setReason(dataList.get(pos).getReason());
        } else
            holder.tvName.setChecked(false);

        holder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pos is the index captured at bind time. A full refresh is used so that the old
                // checked row, wherever it is, is rebound and cleared.
                position = pos;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private RadioButton tvName;

        ViewHolder(View itemView) {
            super(itemView);
            tvName = (RadioButton) itemView.findViewById(R.id.tvName);
        }
    }
}

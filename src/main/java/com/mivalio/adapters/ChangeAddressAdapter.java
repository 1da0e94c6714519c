/*
 * Lists deliveries, one row each, with a 1-based delivery label, the job address and an editable
 * landmark field. Typing in the landmark field writes the text straight into the matching Data
 * object in the list passed to the constructor, so the caller's list holds the edits. Tapping a
 * row passes its position and the field's current text to
 * ChangeAddressActivity.gotoFavLocationActivity. The host activity must be a
 * ChangeAddressActivity, because the cast is unconditional.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.ChangeAddressActivity;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.plugin.MaterialEditText;

import java.util.ArrayList;

public class ChangeAddressAdapter extends RecyclerView.Adapter<ChangeAddressAdapter.ViewHolder> {
    private Activity activity;
    private ArrayList<Data> mDataArrayList;
    private Context context;

    public ChangeAddressAdapter(Activity activity, ArrayList<Data> mDataArrayList) {
        this.activity = activity;
        this.mDataArrayList = mDataArrayList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        this.context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_view_change_delivery_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Labels add 1 to the adapter position, so position 0 shows "Delivery #1" and "Landmark
        // #1".
        holder.tvAddressLabel.setText("Delivery " + "#" + (holder.getAdapterPosition() + 1));
        holder.tvDeliveryDetailsAddress.setText(mDataArrayList.get(holder.getAdapterPosition()).getJobAddress());
        // The position and landmark text are read at click time, not at bind time. The text comes
        // from the field, so it includes edits even if the model were stale.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ChangeAddressActivity) activity).gotoFavLocationActivity(holder.getAdapterPosition(), holder.etLandmark.getText().toString());
            }
        });
        holder.tvLandmark.setText("Landmark " + "#" + (holder.getAdapterPosition() + 1));
        // At this point the watcher from the previous bind is still attached, so it fires on this
        // setText. Because it looks up getAdapterPosition(), it writes this row's own landmark
        // back into the same item.
        holder.etLandmark.setText(mDataArrayList.get(holder.getAdapterPosition()).getLandmark());
        // Each bind replaces the row's watcher, so the reused field keeps one. It reads
        // getAdapterPosition() when the text changes, so it writes to the row currently shown.
        holder.etLandmark.removeTextChangedListener(holder.landmarkWatcher);
        holder.landmarkWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each keystroke replaces the item's landmark with the whole field text, so the
                // model always matches what is shown.
                mDataArrayList.get(holder.getAdapterPosition()).setLandmark(s.toString());

            }
        };
        holder.etLandmark.addTextChangedListener(holder.landmarkWatcher);
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows, so the direct indexing in onBindViewHolder is never
        // reached without data.
        return mDataArrayList == null ? 0 : mDataArrayList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvAddressLabel;
        private TextView tvDeliveryDetailsAddress;
        private MaterialEditText etLandmark;
        private TextView tvLandmark;
        /** The watcher the last bind added to etLandmark. */
        private TextWatcher landmarkWatcher;

        ViewHolder(View itemView) {
            super(itemView);
            tvAddressLabel = (TextView) itemView.findViewById(R.id.tvAddressLabel);
            tvDeliveryDetailsAddress = (TextView) itemView.findViewById(R.id.tvDeliveryDetailsAddress);
            etLandmark = (MaterialEditText) itemView.findViewById(R.id.etLandmark);
            tvLandmark = (TextView) itemView.findViewById(R.id.tvLandmark);
        }
    }

}

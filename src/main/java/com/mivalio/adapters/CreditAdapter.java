/*
 * Shows wallet history entries as rows with date, amount, status and order id. The status is
 * coloured by whether it contains "CREDIT". A tap on the row's layout sends the row index and the
 * entry's event string to the ClickListener supplied by the host. The adapter keeps no selection
 * or other state beyond the list it was given.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.appdata.Keys;
import com.mivalio.models.WalletHistory;

import java.util.List;

public class CreditAdapter extends RecyclerView.Adapter<CreditAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {
    private Activity activity;
    private List<WalletHistory> walletHistory;
    private  ClickListener clickListener;

    public CreditAdapter(Activity activity, List<WalletHistory> walletHistory, ClickListener clickListener) {
        this.activity = activity;
        this.walletHistory = walletHistory;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CreditAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_credit, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CreditAdapter.ViewHolder holder, int position) {
        // The position is read once here and captured by the click listener. A tap therefore
        // reports the index from the last bind of this holder.
        int adapterPos = holder.getAdapterPosition();

        holder.tvDate.setText(walletHistory.get(adapterPos).getDate());

        // The amount is shown through its toString, with no currency or decimal formatting applied
        // here.
        holder.tvAmount.setText(walletHistory.get(adapterPos).getAmount().toString());

        holder.tvStatus.setText(walletHistory.get(adapterPos).getStatus());

        // Only an order id of exactly "0" is replaced with "-". Any other value, including an
        // empty string, is shown as it is.
        if (walletHistory.get(adapterPos).getOrderId().equals("0")) {
            holder.tvOrderId.setText("-");
        } else {
            holder.tvOrderId.setText(walletHistory.get(adapterPos).getOrderId());
        }

        // This is a case-sensitive substring test: "CREDIT" or "WALLET_CREDIT" get colorPrimary,
        // while "credit" or "DEBIT" get the failure colour. Both branches set a colour so recycled
        // rows do not keep the previous one.
        if (walletHistory.get(adapterPos).getStatus().contains("CREDIT"))
            holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        else
            holder.tvStatus.setTextColor(activity.getResources().getColor(R.color.snackbar_bg_color_failure));

        holder.llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event string is forwarded unchanged, so the host decides what a tap does for
                // each kind of entry.
                clickListener.onItemClick(adapterPos, walletHistory.get(adapterPos).getEvent());
            }
        });
    }

    @Override
    public int getItemCount() {
        return walletHistory.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvOrderId, tvDate, tvAmount, tvStatus;
        private LinearLayout llLayout;

        ViewHolder(View itemView) {
            super(itemView);
            tvOrderId = itemView.findViewById(R.id.tvOrderId);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvAmount = itemView.findViewById(R.id.tvAmount);
            tvStatus = itemView.findViewById(R.id.tvStatus);
            llLayout = itemView.findViewById(R.id.llLayout);
        }
    }

    /**
     * Implemented by the host to react to row taps. It receives the row index and that entry's
     * event value.
     */
    public interface ClickListener {
        void onItemClick(int position, String event);
    }
}

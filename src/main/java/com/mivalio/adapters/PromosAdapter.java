/*
 * Binds each promo code with a tick icon that is shown only when the host is MakePaymentActivity.
 * There, a guarded tap flips the selection so that at most one promo is selected. The chosen
 * promo's access id, promo id, benefit type, value and code are then passed back to that activity,
 * or nulls when a promo is deselected. The taxi build re-prices the fare estimate, and other
 * builds fetch the bill breakdown. The selection is stored in the Promos objects themselves, which
 * are shared with the caller's list.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.models.userdata.Promos;
import com.mivalio.utility.Utils;

import java.util.List;

/**
 * The customer's promos and coupons by code. On the payment screen a tap applies the promo
 * (the bill, or for taxis the fare, is priced again with it) and a tap on the applied one removes
 * it; elsewhere the list only shows them.
 */
public class PromosAdapter extends RecyclerView.Adapter<PromosAdapter.ViewHolder> {

    private final Activity activity;
    /**
     * Held by reference, so the isSelected flags set here are also seen by the caller's list.
     */
    private final List<Promos> promos;

    public PromosAdapter(Activity activity, List<Promos> promos) {
        this.activity = activity;
        this.promos = promos;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_promo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        Promos promo = promos.get(position);
        holder.tvPromoCode.setText(promo.getPromo_code());
        // The tick reflects the flag stored on the promo, and the icon is hidden on every screen
        // but the payment one.
        holder.ivPromoSelected.setImageResource(promo.isSelected ? R.drawable.ic_green_tick : R.drawable.ic_option_empty);
        holder.ivPromoSelected.setVisibility(activity instanceof MakePaymentActivity ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing outside the payment screen or when the click guard refuses them.
                if (activity instanceof MakePaymentActivity && Utils.preventMultipleClicks()) {
                    // The position is read at click time rather than captured at bind time,
                    // because rows may have shifted since this holder was bound.
                    select(holder.getAdapterPosition());
                }
            }
        });
    }

    /** Applies the promo at position, or removes it when it was the applied one. */
    private void select(int position) {
        Promos promo = promos.get(position);
        // The flag is read before all flags are cleared. For example, tapping the promo already
        // ticked gives apply = false, so after clearing no promo is selected.
        boolean apply = !promo.isSelected;
        for (Promos each : promos) {
            each.setSelected(false);
        }
        promo.setSelected(apply);
        MakePaymentActivity payment = (MakePaymentActivity) activity;
        // When a promo is removed, every value passed on is null, so the payment screen prices the
        // order without a promo.
        Integer benefitType = apply ? promo.getBenefit_type() : null;
        Double promoValue = apply ? promo.getPromo_value() : null;
        String code = apply ? promo.getPromo_code() : null;
        payment.setPromoIDnAccessID(apply ? promo.getAccess_id() : null, apply ? promo.getPromo_id() : null);
        if (Utils.isTaxiApp()) {
            payment.setBenefitTypePromoValueToHashmapFareEstimate(benefitType, promoValue, code);
        } else {
            payment.getBillBreakdowns(benefitType, promoValue, code);
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null list as empty.
        return promos == null ? 0 : promos.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvPromoCode;
        final ImageView ivPromoSelected;

        ViewHolder(View itemView) {
            super(itemView);
            tvPromoCode = itemView.findViewById(R.id.tvPromoCode);
            ivPromoSelected = itemView.findViewById(R.id.ivPromoSelected);
        }
    }
}

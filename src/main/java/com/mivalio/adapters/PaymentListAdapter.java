/*
 * Shows a list of payment methods in a RecyclerView and turns taps on each row into a choice made
 * through the hosting activity. onBindViewHolder sets each row's masked number, icon and tick from
 * its Datum, then attaches listeners whose behaviour depends on the host's runtime type. On
 * MakePaymentActivity and EditDeliveryPaymentActivity a tap marks only that row as selectedCard,
 * passes its position and card id to the activity and logs an analytics event. On other hosts the
 * row opens a card details screen and the tick asks to make that method the default. The
 * selectedCard flags on the shared list items are the selection state that binding and listeners
 * both read and write.
 */
package com.mivalio.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.activity.EditDeliveryPaymentActivity;
import com.mivalio.activity.MakePaymentActivity;
import com.mivalio.activity.PaymentMethodActivity;
import com.mivalio.activity.ViewCardActivity;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.paymentMethodData.Datum;

import java.util.List;

import static com.mivalio.appdata.Dependencies.mFirebaseAnalytics;
import static com.mivalio.utility.Utils.internetCheck;
import static com.mivalio.utility.Utils.isCashDELiveryPayment;
import static com.mivalio.utility.Utils.isCashPayment;
import static com.mivalio.utility.Utils.isEndMonthBilling;
import static com.mivalio.utility.Utils.isPagaPayment;
import static com.mivalio.utility.Utils.isTaxiApp;
import static com.mivalio.utility.Utils.preventMultipleClicks;
import static com.mivalio.utility.Utils.snackbar;

/**
 * Keeps a reference to the caller's list rather than a copy, so selection changes written into its
 * Datum items are visible to the hosting activity as well.
 */
public class PaymentListAdapter extends RecyclerView.Adapter<PaymentListAdapter.ViewHolder> implements Keys.Extras, Keys.MetaDataKeys {

    /**
     * Host activity; its runtime type decides what every listener does, and it receives the
     * position, card id and selection callbacks.
     */
    private Activity activity;
    private List<Datum> dataList;
    /**
     * Zero marks the Paga account as unverified: such a row hides its tick, shows the login link
     * and ignores row taps.
     */
    private int isPagaVerified;

    public PaymentListAdapter(Activity activity, List<Datum> dataList, int isPagaVerified) {
        this.activity = activity;
        this.dataList = dataList;
        this.isPagaVerified = isPagaVerified;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false applies the parent's layout params to the row
        // without adding it; the RecyclerView attaches the view itself.
        View v = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_payment_methods, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Captured once per bind, so each listener below refers to the row as it was bound; a
        // later rebind installs new listeners holding the new position.
        final int adapterPos = holder.getAdapterPosition();

        holder.rlAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole handler sits behind preventMultipleClicks, so a tap it rejects changes
                // nothing and shows nothing.
                if (preventMultipleClicks()) {
                    // End-of-month billing rows cannot be chosen by tapping the row.
                    if (isEndMonthBilling(dataList.get(adapterPos).getPaymentMethod()))
                        return;
                    // An unverified Paga row cannot be chosen; it offers its login link instead.
                    if (isPagaPayment(dataList.get(adapterPos).getPaymentMethod()) && isPagaVerified == 0)
                        return;
                    // The offline check comes before any state change, so with no connection only
                    // the alert appears and the current selection stays as it was.
                    if (!internetCheck(activity)) {
                        new AlertDialog.Builder(activity).message(activity.getString(R.string.no_internet_try_again)).build().show();
                        return;
                    }
                    if (activity instanceof MakePaymentActivity) {
                        // The same credits rule as the tick below.
                        if (dataList.get(adapterPos).getPaymentMethod() == 2097152 && ((MakePaymentActivity) activity).billBreakDown.getData().getNET_CREDITS_PAYABLE_AMOUNT() == -1) {
                            snackbar(activity, activity.getString(R.string.credits_less), v);
                            return;
                        }
                        ((MakePaymentActivity) activity).setAdapterPosition(adapterPos);
                        ((MakePaymentActivity) activity).setSelectedCardId(dataList.get(adapterPos).getCardId());

                        // Sets the flag on the tapped row and clears it on every other row, so
                        // afterwards exactly one Datum has selectedCard. A row with a card id is
                        // logged as a card payment and one without as cash. When isTaxiApp is
                        // true, the event name and item id both get the taxi_ prefix.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (adapterPos == i) {
                                dataList.get(i).selectedCard = true;
                                if (dataList.get(i).getCardId() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card");
                                    mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card", bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash");
                                    mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash", bundle);
                                }
                            } else {
                                dataList.get(i).selectedCard = false;
                            }
                            // Rebinding all rows redraws each tick from the flags just updated.
                            notifyDataSetChanged();
                            ((MakePaymentActivity) activity).setCardSelected(true);
                        }
                    } else if (activity instanceof EditDeliveryPaymentActivity) {
                        ((EditDeliveryPaymentActivity) activity).setAdapterPosition(adapterPos);
                        ((EditDeliveryPaymentActivity) activity).setSelectedCardId(dataList.get(adapterPos).getCardId());

                        // Same single-selection pass and analytics event as for
                        // MakePaymentActivity, reported to the delivery edit screen instead.
                        for (int i = 0; i < dataList.size(); i++) {
                            if (adapterPos == i) {
                                dataList.get(i).selectedCard = true;
                                if (dataList.get(i).getCardId() != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card");
                                    mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card", bundle);
                                } else {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash");
                                    mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash", bundle);
                                }
                            } else {
                                dataList.get(i).selectedCard = false;
                            }
                            notifyDataSetChanged();
                            ((EditDeliveryPaymentActivity) activity).setCardSelected(true);
                        }

                    } else {
                        // On other hosts only rows that are not cash, Paga or cash-on-delivery
                        // open the details screen. The result comes back to the activity's
                        // onActivityResult under request code 523.
                        if (!(isCashPayment(dataList.get(adapterPos).getPaymentMethod())
                                || isPagaPayment(dataList.get(adapterPos).getPaymentMethod())
                                || isCashDELiveryPayment(dataList.get(adapterPos).getPaymentMethod()))) {
                            Intent intent = new Intent(activity, ViewCardActivity.class);
                            // The list item is passed as a Parcelable extra.
                            intent.putExtra("card_data", dataList.get(adapterPos));
                            activity.startActivityForResult(intent, 523);
                        }
                    }
                }
            }
        });

        // Cards get a masked prefix before getLast4Digits, while plain methods show that field
        // alone. For example, a card whose last four are 4242 reads " * * * * 4242", whereas a
        // cash row shows only its own last-four text.
        holder.tvCardNumber.setText(((dataList.get(adapterPos).getPaymentMethod() == 2097152
                || isCashPayment(dataList.get(adapterPos).getPaymentMethod())
                || isPagaPayment(dataList.get(adapterPos).getPaymentMethod())
                || isCashDELiveryPayment(dataList.get(adapterPos).getPaymentMethod())
                || isEndMonthBilling(dataList.get(adapterPos).getPaymentMethod()))
                ? ""
                : " * * * * "
                ) + "" + dataList.get(adapterPos).getLast4Digits());
        // Cash, cash-on-delivery and end-of-month billing share the cash icon; Paga and method
        // 2097152 share the wallet icon; anything else is drawn as a card.
        if (isCashPayment(dataList.get(adapterPos).getPaymentMethod())
                || isCashDELiveryPayment(dataList.get(adapterPos).getPaymentMethod())
                || isEndMonthBilling(dataList.get(adapterPos).getPaymentMethod())) {
            holder.ivCardType.setImageResource(R.drawable.ic_icon_cash);
        } else if (isPagaPayment(dataList.get(adapterPos).getPaymentMethod())
                || dataList.get(adapterPos).getPaymentMethod() == 2097152) {
            holder.ivCardType.setImageResource(R.drawable.ic_wallet);
        } else {
            holder.ivCardType.setImageResource(R.drawable.ic_icon_card);
        }

        // An unverified Paga row loses any stale selection here, so the tick logic below never
        // draws it as chosen, and its tick button is hidden in favour of the login link.
        if (isPagaPayment(dataList.get(adapterPos).getPaymentMethod()) && isPagaVerified == 0) {
            holder.ivSelectedCard.setVisibility(View.GONE);
            holder.tvPagaLogin.setVisibility(View.VISIBLE);
            if (dataList.get(adapterPos).selectedCard)
                dataList.get(adapterPos).selectedCard = false;
        } else {
            // Both views are set on every bind because recycled holders keep the visibility left
            // by their previous row.
            holder.ivSelectedCard.setVisibility(View.VISIBLE);
            holder.tvPagaLogin.setVisibility(View.GONE);
        }

        // The tick image follows only the selectedCard flag, which the listeners update before
        // calling notifyDataSetChanged.
        if (dataList.get(adapterPos).selectedCard)
            holder.ivSelectedCard.setImageResource(R.drawable.ic_green_tick);
        else
            holder.ivSelectedCard.setImageResource(R.drawable.ic_option_empty);


        // On the two payment hosts the tick repeats the row's selection logic. On any other host
        // it asks whether to make the row the default method.
        holder.ivSelectedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the row listener, this handler runs without the click gate, the
                // end-of-month check or the network check.
                if (activity instanceof MakePaymentActivity) {
                    if (dataList.get(position).getPaymentMethod() == 2097152 && ((MakePaymentActivity) activity).billBreakDown.getData().getNET_CREDITS_PAYABLE_AMOUNT() == -1) {
                        snackbar(activity, activity.getString(R.string.credits_less), view);
                        return;
                    }

                    ((MakePaymentActivity) activity).setAdapterPosition(adapterPos);
                    ((MakePaymentActivity) activity).setSelectedCardId(dataList.get(adapterPos).getCardId());

                    // Marks this row alone as selected and logs card or cash the same way as a row
                    // tap.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (adapterPos == i) {
                            dataList.get(i).selectedCard = true;
                            if (dataList.get(i).getCardId() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card");
                                mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card", bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash");
                                mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash", bundle);
                            }
                        } else {
                            dataList.get(i).selectedCard = false;
                        }
                        notifyDataSetChanged();
                        ((MakePaymentActivity) activity).setCardSelected(true);
                    }
                } else if (activity instanceof EditDeliveryPaymentActivity) {
                    ((EditDeliveryPaymentActivity) activity).setAdapterPosition(adapterPos);
                    ((EditDeliveryPaymentActivity) activity).setSelectedCardId(dataList.get(adapterPos).getCardId());

                    // Delivery-edit variant of the same selection pass, reporting to
                    // EditDeliveryPaymentActivity.
                    for (int i = 0; i < dataList.size(); i++) {
                        if (adapterPos == i) {
                            dataList.get(i).selectedCard = true;
                            if (dataList.get(i).getCardId() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card");
                                mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_card" : "payment_via_card", bundle);
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString(FirebaseAnalytics.Param.ITEM_ID, isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash");
                                mFirebaseAnalytics.logEvent(isTaxiApp() ? "taxi_payment_via_cash" : "payment_via_cash", bundle);
                            }
                        } else {
                            dataList.get(i).selectedCard = false;
                        }
                        notifyDataSetChanged();
                        ((EditDeliveryPaymentActivity) activity).setCardSelected(true);
                    }

                } else {
                    // The default-method path is used only on hosts other than the two payment
                    // screens.
                    setDefaultMethod(adapterPos);
                }
            }
        });

        // Routes the login link to the host's pagaLogin. A host that is neither
        // PaymentMethodActivity nor EditDeliveryPaymentActivity is cast to MakePaymentActivity.
        holder.tvPagaLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activity instanceof PaymentMethodActivity)
                    ((PaymentMethodActivity) activity).pagaLogin();
                else if (activity instanceof EditDeliveryPaymentActivity) {
                    ((EditDeliveryPaymentActivity) activity).pagaLogin();
                } else
                    ((MakePaymentActivity) activity).pagaLogin();
            }
        });
    }

    /**
     * Asks for confirmation only when the row is not already selected. On yes, it maps the row to
     * a method code for PaymentMethodActivity.setDefaultMethod: cash 0, Paga 1, card 2 with its
     * card id, and cash-on-delivery 3. Non-card codes pass an empty id. The host must be a
     * PaymentMethodActivity for the cast to succeed.
     */
    private void setDefaultMethod(final int adapterPos) {
        if (!dataList.get(adapterPos).selectedCard) {
            new OptionsDialog.Builder(activity).message(activity.getString(R.string.set_default_payment_method_confirmation)).positiveButton(R.string.yes_text).negativeButton(R.string.no_text).listener(new OptionsDialog.Listener() {
                @Override
                public void performPositiveAction(int requestCode, Bundle bundle) {
                    if (isCashPayment(dataList.get(adapterPos).getPaymentMethod()))
                        ((PaymentMethodActivity) activity).setDefaultMethod(0, "", adapterPos);
                    else if (isCashDELiveryPayment(dataList.get(adapterPos).getPaymentMethod()))
                        ((PaymentMethodActivity) activity).setDefaultMethod(3, "", adapterPos);
                    else if (isPagaPayment(dataList.get(adapterPos).getPaymentMethod()))
                        ((PaymentMethodActivity) activity).setDefaultMethod(1, "", adapterPos);
                    else
                        ((PaymentMethodActivity) activity).setDefaultMethod(2, dataList.get(adapterPos).getCardId(), adapterPos);
                }

                // Choosing no leaves the selection and the stored default unchanged.
                @Override
                public void performNegativeAction(int requestCode, Bundle bundle) {

                }
            }).build().show();
        }

    }

    @Override
    public int getItemCount() {
        // Counts the shared list directly, so the caller must notify the adapter after adding or
        // removing items.
        return dataList.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated and reused on every rebind.
     * The number text is the view with id tvName.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rlAddCard;
        private ImageView ivCardType;
        private TextView tvCardNumber;
        /**
         * Left package-private, unlike the other views, so code in the same package can reach the
         * tick button.
         */
        ImageButton ivSelectedCard;
        private TextView tvPagaLogin;


        ViewHolder(View itemView) {
            super(itemView);
            this.rlAddCard = itemView.findViewById(R.id.rlAddCard);
            this.ivCardType = itemView.findViewById(R.id.ivCardType);
            this.tvCardNumber = itemView.findViewById(R.id.tvName);
            this.ivSelectedCard = itemView.findViewById(R.id.ivSelectedCard);
            this.tvPagaLogin = itemView.findViewById(R.id.tvPagaLogin);
        }
    }
}

/*
 * Shows the price breakdown for an edited delivery order, lets the user pick a payment option, and
 * sends either an address change or a reschedule to the server. onCreate reads the order, user and
 * task data from the intent, binds the views, and requests the bill breakdown. The breakdown
 * response fills the bill rows and then builds the payment list, either locally for cash-only
 * setups or from a merchant-cards request. setPaymentAdapter picks a default entry. The fields
 * billBreakDown, paymentList, adapterPos, isCardSelected and selectedCardId are shared by these
 * steps and by the confirm button, so billBreakDown must arrive before the card list or the
 * confirm button is used.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.alltaskdata.Data;
import com.mivalio.models.billbreakdown.BillBreakDowns;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.TextViewStrikeThrough;
import com.mivalio.utility.Utils;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The click listener serves four views wired in initializeData: back, add payment option, the
 * amount/confirm button and the bill header.
 */
public class EditDeliveryPaymentActivity extends BaseActivity implements View.OnClickListener, Keys.Extras, Keys.APIFieldKeys, Keys.MetaDataKeys {

    /**
     * Parcel passed as "send_payment". It supplies the insurance amount, task count, service
     * charge, per-task cost and currency read throughout the screen.
     */
    private SendPaymentForTask sendPayment;
    /**
     * Deliveries from the "delivery_list" extra. They are serialized into the JSON arrays sent by
     * changeAddress and rescheduleTask, so the extra must be present before either request is
     * built.
     */
    private ArrayList<Data> deliveryArrayList;
    /**
     * Pickup from the "pickup_data" extra. It is read only by getPickUp, so only the reschedule
     * path needs it.
     */
    private Data pickupData;
    /**
     * Set from the confirm button's label right after that label becomes the confirm string, so it
     * holds text rather than a number.
     */
    private String paybleAmount;
    private TextView tvAmountPrice;
    private TextViewStrikeThrough tvInitialAmount;
    /**
     * Baseline payable amount taken from the first breakdown seen. setInitialAmountCrosed compares
     * later payable amounts against it to decide whether to show a struck-through old price.
     */
    private double initialAmount;
    /**
     * A value above 1 makes setBillBreakDowns show the recurring-task row and the per-task cash
     * cost text.
     */
    private int totalNoOfTasks;
    private RelativeLayout dialogProgress;
    private RelativeLayout rlCod;
    private TextView tvCod;
    private RelativeLayout rlCashHandling;
    RelativeLayout rlPreviousTotal;
    RelativeLayout rlCurrentTotal;
    private TextView tvPreviousTotal;
    private TextView tvCurrentTotal;
    private TextView tvCashHandling;
    private RelativeLayout rlParcelAmount;
    private PaymentMethods paymentMethods;
    private TextView tvConsignmentValue;
    private double serviceCharge;
    private RelativeLayout rlCreditUsed;
    private RelativeLayout rlVat;
    private RelativeLayout rlDiscount;
    private RelativeLayout rlServiceTax;
    private BillBreakDowns billBreakDown;
    private TextView tvBillAction;
    private TextView tvSubTotal;
    private TextView tvSubTotalText;
    private TextView tvInsuranceAmt;
    private TextView tvServiceCharge;
    private TextView tvServiceTax;
    private TextView tvVat;
    private TextView vatTextTV;
    private TextView tvTextHandlingPercentage;
    private TextView serviceTaxTextTV;
    private TextView tvDiscount;
    private TextView tvCreditUsed;
    private TextView tvTotal;
    private TextView tvNoPaymentCardFound;
    private RelativeLayout rlInsurance;
    private RelativeLayout rlServiceCharge;
    private double insuranceAmt;
    /**
     * The per-task cost parsed in setData. It is sent as "amount" in the bill breakdown request.
     */
    private double amount;
    private PaymentListAdapter mAdapter;
    private LinearLayout llBillChild;
    private List<Promos> promoList = new ArrayList<>();
    /**
     * Index into paymentList of the selected entry, or null when nothing is selected. Every place
     * that sets selectedCard from it assumes it is still in range for the list it indexes.
     */
    private Integer adapterPos;
    /**
     * Must be true, together with a non-null adapterPos, before a positive payable amount can be
     * confirmed. setPaymentAdapter, the cash-on-delivery branch of fetchMerchantCards, and
     * setCardSelected set it.
     */
    private boolean isCardSelected;
    /**
     * Card id that setPaymentAdapter matches against each entry's getCardId to restore a
     * selection. It is filled from the vendor's saved card when the default payment option is 2,
     * or through setSelectedCardId.
     */
    private String selectedCardId;
    private RecyclerView rvPaymentCardList;
    private TextView ivAddPaymentOptions;
    private boolean isReturnTask,isReschedule;
    private boolean isMultipleDeliveries;
    private TextView tvPaymentRefund;
    private List<Datum> paymentList;
    private String addPaymentURL;
    /**
     * The "VALUE_PAYMENT" extra, which defaults to 0. When it equals Utils.PAYMENT_CASH, no cards
     * are requested and the add-option views are hidden. Otherwise it is sent as payment_method in
     * the cards request.
     */
    private Integer valueEnabledPayment;
    private RelativeLayout rlRecurringTasks;
    private TextView tvNoOftasks;
    private TextView tvPerTaskCost;
    private LinearLayout llPayments;
    private RelativeLayout rlBillHeader;
    /**
     * One-shot flag, so only the first breakdown passed to setInitialAmountCrosed becomes the
     * baseline.
     */
    private boolean setInitialAmount = true;
    private TextView tvPaystackMsg;
    /**
     * Starts true so the first onResume runs its list setup. After that, only the add-card or
     * wallet web view result can set it back to true and trigger a new card fetch.
     */
    private boolean hitFetchMerchantCard = true;
    private UserData userData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_edit_delivery_payment);
        this.mActivity = this;
        // The send_payment, user data and multiple-deliveries values come only from the extras
        // bundle, while isReturnTask and isReschedule are read straight from the intent. The lines
        // below read sendPayment and userData without checks, so the caller must always supply
        // both.
        Bundle bundle = this.getIntent().getExtras();
        isReturnTask = this.getIntent().getBooleanExtra("isReturnTask", false);
        this.isReschedule= getIntent().getBooleanExtra("isReschedule", false);
        if (bundle != null) {
            sendPayment = bundle.getParcelable("send_payment");
            valueEnabledPayment = this.getIntent().getIntExtra("VALUE_PAYMENT", 0);
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
            isMultipleDeliveries = bundle.getBoolean("is_multiple_deliveries", false);

        }
        deliveryArrayList = (ArrayList<Data>) getIntent().getSerializableExtra("delivery_list");
        pickupData = (Data) getIntent().getSerializableExtra("pickup_data");
        insuranceAmt = sendPayment.getData().getInsuranceAmount();
        totalNoOfTasks = sendPayment.getData().getTotalNoOfTasks();
        serviceCharge = sendPayment.getData().getTotalServiceCharge();
        // Built once per screen instance. Email and phone go through Uri.encode so characters such
        // as '@', '+' or spaces cannot break the query string of the add-card page.
        addPaymentURL = Config.getServerUrl(mActivity) + "add_cards_view"
                + "?access_token=" + Dependencies.getAccessToken(mActivity)
                + "&app_device_type=" + Dependencies.getDeviceType()
                + "&client_email=" + Uri.encode(userData.getData().getVendorDetails().getEmail())
                + "&phone_no=" + Uri.encode(userData.getData().getVendorDetails().getPhoneNo());
        // Order matters here: views must be bound before anything touches them, setData must set
        // amount before getBillBreakdowns puts it in the request, and making the overlay visible
        // first makes the resolver skip its own progress indicator.
        this.initializeData();
        this.setData();
        dialogProgress.setVisibility(View.VISIBLE);
        this.getBillBreakdowns();

    }

    /**
     * The first call records the payable amount as the baseline. Each call then shows the baseline
     * struck through only when it exceeds the current payable amount and the bill detail is
     * collapsed. Example: baseline 50.0 and current 42.0, with the detail collapsed, shows the
     * currency code followed by "50.0". With the detail expanded, or if the current amount is 50.0
     * or more, the view is hidden.
     */
    private void setInitialAmountCrosed(BillBreakDowns breakDowns) {
        if (setInitialAmount) {
            initialAmount = breakDowns.getData().getPaybleAmount();
            setInitialAmount = false;
        }
        if (initialAmount > breakDowns.getData().getPaybleAmount()) {
            if (llBillChild.getVisibility() == View.VISIBLE) {
                tvInitialAmount.setVisibility(View.GONE);
            } else {
                tvInitialAmount.setVisibility(View.VISIBLE);
            }
            // "%.1f" keeps one decimal and uses the default locale, unlike the two-decimal helper
            // used for the bill rows.
            tvInitialAmount.setText(Utils.getCurrencyCode() + String.format("%.1f", initialAmount));
        } else {
            tvInitialAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the per-task amount, insurance, service charge and task count, marked with
     * is_order_edited 1 and the order's unique_order_id. The form id comes from the first form
     * settings entry, so that list must not be empty. The reply is handled by
     * getBillBreakdownResolver.
     */
    public void getBillBreakdowns() {

        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("amount", amount)
                .add("insurance_amount", insuranceAmt)
                .add("total_service_charge", serviceCharge)
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("total_no_of_tasks", totalNoOfTasks)
                .add("is_order_edited", 1)
                .add("unique_order_id", getIntent().getStringExtra("unique_order_id"));
        RestClient.getApiInterface(this).getBillBreakDown(builder.build().getMap())
                .enqueue(getBillBreakdownResolver());
    }

    private ResponseResolver<BaseModel> getBillBreakdownResolver() {
        // Read when the resolver is created. During onCreate the layout overlay is already
        // visible, so the resolver is told not to show a second progress indicator.
        boolean isShowProgress = dialogProgress.getVisibility() != View.VISIBLE;
        return new ResponseResolver<BaseModel>(mActivity, isShowProgress, false) {
            @Override
            public void success(BaseModel baseModel) {
                BillBreakDowns billBreakDowns = new BillBreakDowns();
                try {
                    // If the conversion throws, the exception is only printed and the code below
                    // still runs with this object.
                    billBreakDowns.setData(baseModel.toResponseModel(com.mivalio.models.billbreakdown.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dialogProgress.getVisibility() == View.VISIBLE) {
                    dialogProgress.setVisibility(View.GONE);
                }
                // The field must be set before the three calls below, because
                // setInitialAmountCrosed, setBillBreakDowns and fetchMerchantCards all read it.
                // fetchMerchantCards comes last because its success branch checks getIsCodJob on
                // this breakdown.
                billBreakDown = billBreakDowns;
                tvAmountPrice.setText(getString(R.string.confirm));
                setInitialAmountCrosed(billBreakDowns);
                paybleAmount = tvAmountPrice.getText().toString();
                // Only an exact zero payable switches the button to the continue-for-free label. A
                // negative amount keeps the confirm label.
                if (billBreakDowns.getData().getPaybleAmount() == 0.00) {
                    tvAmountPrice.setText(getString(R.string.continue_for_free));
                }
                // The detail is expanded before setBillBreakDowns runs, so setActionTexts at its
                // end clears the header's amount text.
                llBillChild.setVisibility(View.VISIBLE);
                setBillBreakDowns();
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                fetchMerchantCards();
            }

            @Override
            public void failure(APIError error) {
                // A 400 response whose message matches no_data_found_backend_message (ignoring
                // case) is treated as an empty result and shows no dialog. Every other failure
                // shows the server message. The failure event is logged in both cases.
                if (!(error.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST
                        && error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message)))) {
                    new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                }
                Bundle params = new Bundle();
                params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        };
    }

    /**
     * Each optional row is hidden when its amount is exactly 0 and shown with the currency code
     * and a two-decimal value otherwise. The tax and VAT labels append the percentages from
     * AppConfig. This method runs again from setAdapterPosition, so it must stay safe to repeat
     * with the same billBreakDown.
     */
    public void setBillBreakDowns() {
        serviceTaxTextTV.setText(this.getString(R.string.service_tax) + AppConfig.getConfig(this).getServiceTax() + "%");
        vatTextTV.setText(this.getString(R.string.vat) + AppConfig.getConfig(this).getVat() + "%");

        tvServiceTax.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getServiceTax()));
        tvVat.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getVat()));
        tvSubTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getSubtotal()));

        // Example: with 3 tasks, the row shows "3" and the text quotes getAmountPerTask as the
        // per-task amount for paying by cash.
        if (totalNoOfTasks > 1) {
            rlRecurringTasks.setVisibility(View.VISIBLE);
            tvPerTaskCost.setVisibility(View.VISIBLE);
            tvNoOftasks.setText(String.valueOf(totalNoOfTasks));
            tvPerTaskCost.setText(getString(R.string.if_pay_by_cash_you_have_to_pay) + " " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getAmountPerTask()) + " " + getString(R.string.on_per_task_basis));
        } else {
            rlRecurringTasks.setVisibility(View.GONE);
            tvPerTaskCost.setVisibility(View.GONE);
        }
        if (billBreakDown.getData().getInsuranceAmt() != 0) {
            rlInsurance.setVisibility(View.VISIBLE);
            tvInsuranceAmt.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getInsuranceAmt()));
        } else {
            rlInsurance.setVisibility(View.GONE);
        }
        if (billBreakDown.getData().getTotalServiceCharge() != 0) {
            rlServiceCharge.setVisibility(View.VISIBLE);
            tvServiceCharge.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getTotalServiceCharge()));
        } else {
            rlServiceCharge.setVisibility(View.GONE);
        }
        if (billBreakDown.getData().getCreditUsed() == 0) {
            rlCreditUsed.setVisibility(View.GONE);
        } else {
            rlCreditUsed.setVisibility(View.VISIBLE);
            tvCreditUsed.setText("- " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCreditUsed()));
        }
        if (billBreakDown.getData().getDiscount() == 0) {
            rlDiscount.setVisibility(View.GONE);
        } else {
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("- " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getDiscount()));
        }
        if (billBreakDown.getData().getServiceTax() == 0) {
            rlServiceTax.setVisibility(View.GONE);
        } else {
            rlServiceTax.setVisibility(View.VISIBLE);
        }
        if (billBreakDown.getData().getVat() == 0) {
            rlVat.setVisibility(View.GONE);
        } else {
            rlVat.setVisibility(View.VISIBLE);
        }
        if (billBreakDown.getData().getCashHandlingCharge() == 0) {
            rlCashHandling.setVisibility(View.GONE);
        } else {
            rlCashHandling.setVisibility(View.VISIBLE);
            tvCashHandling.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCashHandlingCharge()));
            // Replaces the "xxx" placeholder in the label's current text. Once replaced, later
            // runs find no placeholder and keep the percentage from the first run.
            tvTextHandlingPercentage.setText(tvTextHandlingPercentage.getText().toString().replace("xxx", billBreakDown.getData().getCashHandlingPercentage() + ""));
        }

        // The parcel amount row and the collect-on-delivery row below are both shown or hidden by
        // the cash handling charge, not by their own amounts.
        if (billBreakDown.getData().getCashHandlingCharge() == 0) {
            rlParcelAmount.setVisibility(View.GONE);
        } else {
            rlParcelAmount.setVisibility(View.VISIBLE);
            tvConsignmentValue.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getParcelAmount()));
        }

        if (billBreakDown.getData().getCashHandlingCharge() == 0) {
            rlCod.setVisibility(View.GONE);
        } else {
            rlCod.setVisibility(View.VISIBLE);
            tvCod.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCollectOnDelivery()));
        }

        // Cash-on-delivery job: the total shows the net processed amount, the subtotal row shows
        // the payable amount, and the service charge row is hidden. Both texts use the accent
        // colour when getDeliveryChargeByBuyer is 1.0 and red otherwise.
        if (billBreakDown.getData().getIsCodJob() == 1.0) {
            tvTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getNetProcessedAmount()));
            tvSubTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
            rlServiceCharge.setVisibility(View.GONE);
            if (billBreakDown.getData().getDeliveryChargeByBuyer() == 1.0) {
                tvSubTotal.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                tvServiceCharge.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                tvSubTotal.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
                tvServiceCharge.setTextColor(ContextCompat.getColor(this, R.color.colorRed));

            }

            // The net amount decides the payment section. Below 0 it is hidden and a refund note
            // appears, built from the payable amount with every '-' removed, so a formatted
            // "-12.50" reads as 12.50. At exactly 0 both are hidden, and above 0 the payment
            // options are shown.
            if (billBreakDown.getData().getNetProcessedAmount() < 0.0) {
                llPayments.setVisibility(View.GONE);
                tvPaymentRefund.setVisibility(View.VISIBLE);
                tvPaymentRefund.setText(this.getString(R.string.amount) + " " + (Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount())).replace("-", "") + " " + this.getString(R.string.refunded_credits_text));
            } else if (billBreakDown.getData().getNetProcessedAmount() == 0) {
                llPayments.setVisibility(View.GONE);
                tvPaymentRefund.setVisibility(View.GONE);
            } else {
                llPayments.setVisibility(View.VISIBLE);
                tvPaymentRefund.setVisibility(View.GONE);
            }

        } else {
            // Non-COD job: the total is the payable amount, and the previous and current job rows
            // hidden in initializeData are revealed for comparison.
            tvTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
            tvSubTotalText.setText(this.getString(R.string.subtotal));
            Utils.setVisibility(View.VISIBLE, rlPreviousTotal, rlCurrentTotal);
            tvPreviousTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPreviousJobAmount()));
            tvCurrentTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCurrentJobAmount()));

            // Same three-way split as the COD branch, but keyed on the payable amount.
            if (billBreakDown.getData().getPaybleAmount() < 0.0) {
                llPayments.setVisibility(View.GONE);
                tvPaymentRefund.setVisibility(View.VISIBLE);
                tvPaymentRefund.setText(this.getString(R.string.amount) + " " + (Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount())).replace("-", "") + " " + this.getString(R.string.refunded_credits_text));
            } else if (billBreakDown.getData().getPaybleAmount() == 0) {
                llPayments.setVisibility(View.GONE);
                tvPaymentRefund.setVisibility(View.GONE);
            } else {
                llPayments.setVisibility(View.VISIBLE);
                tvPaymentRefund.setVisibility(View.GONE);
            }
        }
        // When Utils.isTaxiApp() is true, the header action text is left unchanged here.
        if (!Utils.isTaxiApp()) {
            setActionTexts();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on the first resume, and again only after the add-card result sets the flag back to
        // true. It resumes before the breakdown response arrives, so the list built later in
        // fetchMerchantCards replaces whatever is set up here; on a later resume, with the
        // breakdown in, the cards are fetched again at once.
        if (hitFetchMerchantCard) {
            hitFetchMerchantCard = false;
            paymentList = new ArrayList<>();
            // Only a vendor on monthly invoicing with a PAYMENT_END_MONTH method configured gets a
            // list here: one preselected end-of-month entry. The loop stops at the first match.
            // Passing true keeps setPaymentAdapter from overriding the add-option and message
            // visibility set just before.
            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                if (userData.getData().getVendorDetails().getIsMonthlyInvoice() == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_END_MONTH) {
                    Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.end_month_billing));
                    cardData.selectedCard = true;
                    paymentList.add(cardData);
                    ivAddPaymentOptions.setVisibility(View.GONE);
                    tvPaystackMsg.setVisibility(View.GONE);
                    setPaymentAdapter(paymentList, true);
                    break;
                }
            }
            // Clearing adapterPos first keeps the new list from being indexed with a position
            // chosen in an older list.
            if (billBreakDown != null) {
                adapterPos = null;
                fetchMerchantCards();
            }
        }
    }

    private void initializeData() {
        rlCod = (RelativeLayout) findViewById(R.id.rlCod);
        tvCod = (TextView) findViewById(R.id.tvCod);
        tvSubTotalText = (TextView) findViewById(R.id.tvSubTotalText);
        tvCashHandling = (TextView) findViewById(R.id.tvCashHandling);
        tvTextHandlingPercentage = findViewById(R.id.tvTextHandlingPercentage);
        rlCashHandling = (RelativeLayout) findViewById(R.id.rlCashHandling);
        rlParcelAmount = (RelativeLayout) findViewById(R.id.rlParcelAmount);
        tvConsignmentValue = (TextView) findViewById(R.id.tvConsignmentValue);
        dialogProgress = (RelativeLayout) findViewById(R.id.dialogProgress);
        rvPaymentCardList = (RecyclerView) findViewById(R.id.rvPaymentCardList);
        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        ivAddPaymentOptions = (TextView) findViewById(R.id.ivAddPaymentOptions);
        // Nested scrolling is off so the card list does not scroll on its own and moves with the
        // rest of the screen.
        rvPaymentCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPaymentCardList.setNestedScrollingEnabled(false);
        tvAmountPrice = (TextView) findViewById(R.id.tvAmountPrice);
        tvNoPaymentCardFound = (TextView) findViewById(R.id.tvNoPaymentCardFound);
        tvInitialAmount = (TextViewStrikeThrough) findViewById(R.id.tvInitialAmount);
        rlCashHandling = (RelativeLayout) findViewById(R.id.rlCashHandling);
        rlParcelAmount = (RelativeLayout) findViewById(R.id.rlParcelAmount);
        tvBillAction = (TextView) findViewById(R.id.tvBillAction);
        tvSubTotal = (TextView) findViewById(R.id.tvSubTotal);
        tvNoOftasks = (TextView) findViewById(R.id.tvNoOftasks);
        tvPerTaskCost = (TextView) findViewById(R.id.tvPerTaskCost);
        rlRecurringTasks = (RelativeLayout) findViewById(R.id.rlRecurringTasks);
        rlInsurance = (RelativeLayout) findViewById(R.id.rlInsurance);
        rlServiceCharge = (RelativeLayout) findViewById(R.id.rlServiceCharge);
        tvInsuranceAmt = (TextView) findViewById(R.id.tvInsuranceAmt);
        tvServiceCharge = (TextView) findViewById(R.id.tvServiceCharge);
        tvVat = (TextView) findViewById(R.id.tvVat);
        vatTextTV = (TextView) findViewById(R.id.vatTextTV);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvCreditUsed = (TextView) findViewById(R.id.tvCreditUsed);
        tvServiceTax = (TextView) findViewById(R.id.tvServiceTax);
        serviceTaxTextTV = (TextView) findViewById(R.id.serviceTaxTextTV);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        llBillChild = (LinearLayout) findViewById(R.id.llBillChild);
        rlBillHeader = (RelativeLayout) findViewById(R.id.rlBillHeader);
        rlVat = (RelativeLayout) findViewById(R.id.rlVat);
        ((RelativeLayout) findViewById(R.id.rlTip)).setVisibility(View.GONE);
        tvConsignmentValue = (TextView) findViewById(R.id.tvConsignmentValue);
        rlDiscount = (RelativeLayout) findViewById(R.id.rlDiscount);
        rlCreditUsed = (RelativeLayout) findViewById(R.id.rlCreditUsed);
        rlServiceTax = (RelativeLayout) findViewById(R.id.rlServiceTax);
        rlPreviousTotal =  findViewById(R.id.rlPreviousTotal);
        rlCurrentTotal =  findViewById(R.id.rlCurrentTotal);
        tvPreviousTotal = (TextView) findViewById(R.id.tvPreviousTotal);
        tvCurrentTotal =  findViewById(R.id.tvCurrentTotal);
        tvPaystackMsg = findViewById(R.id.tvPaystackMsg);
        TextView tvTotalLbl = findViewById(R.id.tvTotalLabel);
        llPayments = findViewById(R.id.llPayments);
        tvPaymentRefund = findViewById(R.id.tvPaymentRefund);

        View vwShadow = findViewById(R.id.vwShadow);
        // Replaces the shadow view's layout params with full width and a fixed height of 4 pixels;
        // the height is not in density-independent units.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4);
        vwShadow.setLayoutParams(lp);

        // All four views route to onClick. The repeated lookup of ivAddPaymentOptions returns the
        // same view as the field.
        Utils.setOnClickListener(this, findViewById(R.id.llBack),
                findViewById(R.id.ivAddPaymentOptions),
                tvAmountPrice, rlBillHeader);

        tvHeading.setText(getString(R.string.payment));
        tvTotalLbl.setText(getString(R.string.payable_amount));
        // The previous and current total rows stay hidden unless a non-COD breakdown later reveals
        // them.
        Utils.setVisibility(View.GONE, rlPreviousTotal,rlCurrentTotal);

    }

    /**
     * The header repeats the payable amount only while the detail is collapsed, so the total is
     * never shown twice. billBreakDown must be loaded when the detail is collapsed.
     */
    private void setActionTexts() {
        if (llBillChild.getVisibility() == View.VISIBLE) {
            tvBillAction.setText("");
        } else {
            tvBillAction.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
        }
    }

    private void setData() {
        // The value goes through string concatenation before parsing, so any numeric or text type
        // works. Text that is not a number, including "null", throws NumberFormatException out of
        // onCreate.
        amount = Double.parseDouble(sendPayment.getData().getPerTaskCost() + "");
    }

    private void fetchMerchantCards() {
        // Cash-only configuration: the list is built locally with no request. Each enabled
        // PAYMENT_CASH method adds a cash entry. An enabled PAYMENT_CASH_ON_DELIVERY method adds
        // an entry only for a single-delivery order that is not a return task.
        if (valueEnabledPayment == Utils.PAYMENT_CASH) {
            paymentList = new ArrayList<>();
            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH
                        && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                    Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                    paymentList.add(cardData);
                }
                if (!isMultipleDeliveries && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY && !isReturnTsk() && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                    Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                    paymentList.add(cardData);
                }
            }
            // Re-marks the previous choice. adapterPos must still fit the rebuilt list or get
            // throws IndexOutOfBoundsException.
            if (adapterPos != null) {
                paymentList.get(adapterPos).selectedCard = true;
            }
            setPaymentAdapter(paymentList, false);
        } else {
            // The cards request shows its own progress only when the layout overlay is not already
            // visible.
            boolean isShowProgress = !(dialogProgress.getVisibility() == View.VISIBLE);
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("app_device_type", Dependencies.getDeviceType())
                    .add("payment_method",valueEnabledPayment)
                    .build();
            RestClient.getApiInterface(EditDeliveryPaymentActivity.this).fetchMerchantCards(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, isShowProgress, false) {
                @Override
                public void success(BaseModel baseModel) {
                    PaymentMethods payments = new PaymentMethods();
                    try {
                        payments.setData(baseModel.toResponseModel(com.mivalio.models.paymentMethodData.Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialogProgress.getVisibility() == View.VISIBLE) {
                        dialogProgress.setVisibility(View.GONE);
                    }
                    paymentMethods = payments;
                    paymentList = new ArrayList<>();
                    // Non-COD job: the list starts with the cards from the response. Then, in form
                    // settings order, an enabled PAYMENT_PAGA entry is inserted at index 0, and
                    // cash and cash-on-delivery entries are appended. Example: cards [A, B] with
                    // those three methods enabled gives [wallet, A, B, cash, cash on delivery]. A
                    // monthly-invoice vendor whose settings reach PAYMENT_END_MONTH instead has
                    // the list replaced by a single end-of-month entry, and the loop stops.
                    if(billBreakDown.getData().getIsCodJob() != 1.0) {

                        paymentList.addAll(payments.getData().getCard());
                        for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                            if (userData.getData().getVendorDetails().getIsMonthlyInvoice() == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_END_MONTH) {
                                paymentList.clear();
                                Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.end_month_billing));
                                cardData.selectedCard = true;
                                paymentList.add(cardData);
                                ivAddPaymentOptions.setVisibility(View.GONE);
                                tvPaystackMsg.setVisibility(View.GONE);
                                setPaymentAdapter(paymentList, true);
                                break;
                            }
                            if(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_PAGA
                                    && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1){
                                Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.my_paga));
                                paymentList.add(0, cardData);
                            }
                            if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH
                                    && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                                paymentList.add(cardData);
                            }
                            if (!isMultipleDeliveries && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY && !isReturnTsk() && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                                paymentList.add(cardData);
                            }
                        }
                    } else {
                        // A COD job offers only enabled 1048576 entries, and the first one, if
                        // any, is preselected.
                        for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                            if(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_COD_JOB && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1){
                                Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.pay_with_cash_delivery),true);
                                paymentList.add(cardData);
                            }
                        }
                        // adapterPos becomes 0 when at least one COD entry was added and null
                        // otherwise, and isCardSelected follows it.
                        adapterPos = paymentList.isEmpty() ? null : 0;
                        isCardSelected = adapterPos != null;
                    }
                    if (adapterPos != null) {
                        paymentList.get(adapterPos).selectedCard = true;
                    }
                    // With default payment option 2, the vendor's saved card id becomes
                    // selectedCardId, which setPaymentAdapter then looks for in the list.
                    if(userData.getData().getVendorDetails().getDefaultPaymentOption() == 2){
                        selectedCardId = userData.getData().getVendorDetails().getCardId();
                    }
                    setPaymentAdapter(paymentList, false);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                    Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
                }

                @Override
                public void failure(APIError error) {
                    // When the cards request fails, the screen falls back to the same cash-only
                    // list as the local path, so the user can still pick cash or cash on delivery.
                    paymentList = new ArrayList<>();
                    for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                        if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH
                                && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                            Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                            paymentList.add(cardData);
                        }
                        if (!isMultipleDeliveries && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY && !isReturnTsk() && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                            Datum cardData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                            paymentList.add(cardData);
                        }
                    }
                    if (adapterPos != null) {
                        paymentList.get(adapterPos).selectedCard = true;
                    }
                    setPaymentAdapter(paymentList, false);
                    if (!(error.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST
                            && error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message)))) {
                        new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                    }
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
                }
            });
        }
    }


    @Override
    public void onClick(View v) {

        // When Utils.preventMultipleClicks() returns false, the tap is dropped before any branch
        // runs.
        if (!Utils.preventMultipleClicks()) {
            return;
        }
        switch (v.getId()) {

            case R.id.llBack:
                onBackPressed();
                break;

            // Opens the add-card page with request code 517. The same code is used by pagaLogin,
            // and onActivityResult handles both. The "card_added" event is logged when the page
            // opens, not when a card is saved.
            case R.id.ivAddPaymentOptions:
                if (Utils.internetCheck(mActivity)) {
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("url_webview", addPaymentURL);
                    intent.putExtra("header_webview", getString(R.string.add_card));
                    startActivityForResult(intent, 517);
                    overridePendingTransition(R.anim.right_in, R.anim.left_out);
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "card_added");
                    Dependencies.mFirebaseAnalytics.logEvent("card_added", params);
                } else {
                    new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                }
                break;

            // The action text and the struck-through amount both depend on whether the detail is
            // visible, so both are refreshed after the toggle.
            case R.id.rlBillHeader:
                if (llBillChild.getVisibility() == View.VISIBLE) {
                    llBillChild.setVisibility(View.GONE);
                } else {
                    llBillChild.setVisibility(View.VISIBLE);
                }
                setActionTexts();
                setInitialAmountCrosed(billBreakDown);
                break;

            case R.id.tvAmountPrice:
                // A positive payable amount needs a selected entry. tvNoPaymentCardFound is gone
                // exactly when the list has entries, so a non-empty list prompts the user to
                // select an option and an empty list prompts them to add one first.
                if(billBreakDown.getData().getPaybleAmount() > 0.0) {
                    if (!isCardSelected || adapterPos == null) {
                        if (tvNoPaymentCardFound.getVisibility() == View.GONE) {
                            Utils.snackbar(mActivity, getString(R.string.please_select_a_payment_option), tvAmountPrice);
                        } else {
                            Utils.snackbar(mActivity, getString(R.string.please_add_a_payment_option_first), tvAmountPrice);
                        }
                        break;
                    }
                    if (!Utils.internetCheck(mActivity)) {
                        new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                        // Returning here has the same effect as breaking out of the switch.
                        return;
                    }
                    if (sendPayment != null) {
                        // isReschedule chooses the reschedule confirmation. Otherwise the address
                        // change confirmation opens. With no sendPayment, nothing happens.
                        if(isReschedule){
                            confirmReschedule(adapterPos);
                            break;
                        }
                        confirmAddressChange(adapterPos);
                    }
                }else{
                    if (!Utils.internetCheck(mActivity)) {
                        new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                        return;
                    }
                    if (sendPayment != null) {
                        // the position is not used when nothing is payable, so no selection may exist here
                        int position = adapterPos != null ? adapterPos : 0;
                        if(isReschedule){
                            confirmReschedule(position);
                            break;
                        }
                        confirmAddressChange(position);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The keyboard is hidden and the base class sees every result before the request code is
        // checked.
        Utils.hideSoftKeyboard(this);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Android delivers this result before onResume, so a true hitFetchMerchantCard set
            // here makes that onResume rebuild the list and fetch cards again. getBoolean returns
            // false when the key is absent, so a refetch happens only when the web view sets it.
            case 517:
                if (resultCode == RESULT_OK) {
                    // The failure flag is checked first, so a result that sets both flags shows
                    // only the error snackbar.
                    if (data.getBooleanExtra("failure_message", false)) {
                        Utils.snackBar(mActivity, getString(R.string.my_paga_error));
                    } else if (data.getBooleanExtra("success_message", false)) {
                        Utils.snackBar(mActivity, getString(R.string.my_paga_success));
                    }
                    if (data.getExtras() != null) {
                        hitFetchMerchantCard = data.getExtras().getBoolean("hitFetchMerchantCard");
                    }
                }
                break;
        }
    }

    /**
     * <p>
     * Set payment adapter <p/>
     *
     * @param setNewIdAfterPayLater if true, the visibility of the add-payment option and the Paystack message is left unchanged
     */
    private void setPaymentAdapter(List<Datum> paymentList, boolean setNewIdAfterPayLater) {
        // The adapter gets the wallet verification flag from the fetched payment data, or 0 when
        // no cards response has been stored yet.
        if (paymentList.size() > 0) {
            mAdapter = new PaymentListAdapter(mActivity, paymentList, (paymentMethods != null && paymentMethods.getData() != null) ? paymentMethods.getData().getPagaSettings().getIsPagaVerified() : 0);
            rvPaymentCardList.setAdapter(mAdapter);
            // With a selectedCardId, every entry is visited. A COD job with a single entry always
            // selects it. Otherwise the entry whose card id matches is marked and all others are
            // unmarked. Without one, the break below stops the loop after its first pass, so the
            // default option picks at most one index.
            for (int i = 0; i < paymentList.size(); i++) {
                if (selectedCardId != null) {
                    if(billBreakDown != null && paymentList.size() == 1 && billBreakDown.getData().getIsCodJob() == 1.0){
                        paymentList.get(i).selectedCard = true;
                        adapterPos = i;
                        isCardSelected = true;
                    }else {
                        if (selectedCardId.equals(paymentList.get(i).getCardId())) {
                            paymentList.get(i).selectedCard = true;
                            adapterPos = i;
                            isCardSelected = true;
                        } else {
                            paymentList.get(i).selectedCard = false;
                        }
                    }
                } else {
                    // Default choice by vendor setting: monthly invoicing or verified option 1
                    // picks index 0, option 3 on a single delivery picks the last entry, option 0
                    // on a single delivery picks the second-to-last, and option 0 with multiple
                    // deliveries picks the last. Example: four entries with option 0 and one
                    // delivery select index 2. With one entry, that branch selects nothing.
                    if (userData.getData().getVendorDetails().getIsMonthlyInvoice() == 1) {
                        paymentList.get(0).selectedCard = true;
                        adapterPos = 0;
                        isCardSelected = true;
                    } else if(!isCardSelected && userData.getData().getVendorDetails().getDefaultPaymentOption() == 1 && paymentMethods != null && paymentMethods.getData() != null && paymentMethods.getData().getPagaSettings().getIsPagaVerified() == 1) {
                        paymentList.get(0).selectedCard = true;
                        adapterPos = 0;
                        isCardSelected = true;
                        break;
                    }else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 3 && !isMultipleDeliveries) {
                        paymentList.get(paymentList.size() - 1).selectedCard = true;
                        adapterPos = paymentList.size() - 1;
                        isCardSelected = true;
                    } else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 0 && !isMultipleDeliveries) {
                        if (paymentList.size() > 1) {
                            paymentList.get(paymentList.size() - 2).selectedCard = true;
                            adapterPos = paymentList.size() - 2;
                            isCardSelected = true;
                        }
                    } else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 0 && isMultipleDeliveries) {
                        paymentList.get(paymentList.size() - 1).selectedCard = true;
                        adapterPos = paymentList.size() - 1;
                        isCardSelected = true;
                    }
                    break;
                }

            }
            mAdapter.notifyDataSetChanged();
            // The button reads "add another method" when the first entry is a saved card and "add
            // a card" otherwise.
            if (paymentList.get(0).getCardId() != null) {
                ivAddPaymentOptions.setText(getString(R.string.add_another_method));
            } else {
                ivAddPaymentOptions.setText(getString(R.string.add_a_card));
            }
            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        }

        // This check decides the empty-state text's final visibility: shown only for an empty
        // list, hidden otherwise.
        if (paymentList.size() == 0) {
            ivAddPaymentOptions.setText(getString(R.string.add_a_card));
            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        } else {
            tvNoPaymentCardFound.setVisibility(View.GONE);
        }
        // With false, the add-option and message views are hidden for cash-only payment and shown
        // otherwise. The COD check below can still hide the add option.
        if (!setNewIdAfterPayLater) {
            ivAddPaymentOptions.setVisibility(valueEnabledPayment == Utils.PAYMENT_CASH ? View.GONE : View.VISIBLE);
            tvPaystackMsg.setVisibility(valueEnabledPayment == Utils.PAYMENT_CASH ? View.GONE : View.VISIBLE);
        }

        if(billBreakDown != null && billBreakDown.getData() != null && billBreakDown.getData().getIsCodJob() == 1.0){
            ivAddPaymentOptions.setVisibility(View.GONE);
        }

    }

    /**
     * The position is captured when the dialog is built. Choosing the positive action sends the
     * address change with it, and the negative action does nothing.
     */
    private void confirmAddressChange(final int adapterPos) {
        OptionsDialog dialog = new OptionsDialog.Builder(this)
                .message(R.string.confirmation_change_delivery_address)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int actionId, Bundle arguments) {
                        changeAddress(adapterPos);
                    }

                    @Override
                    public void performNegativeAction(int actionId, Bundle arguments) {
                    }
                }).build();
        dialog.show();
    }

    private void changeAddress(int adapterPos) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("unique_order_id", getIntent().getStringExtra("unique_order_id"));
        // With a sendPayment, the breakdown's actual amount and the service charge are sent.
        // Otherwise only the app's currency id is added. The lines below read billBreakDown, so it
        // must be loaded before this runs.
        if (sendPayment != null) {
            builder.add("amount", billBreakDown.getData().getActualAmount() + "");
            builder.add("total_service_charge", serviceCharge + "");
        } else {
            builder.add("currency_id", Utils.getCurrencyId());
        }
        // A payable amount of exactly 0 with credit used sends the fixed payment method 2097152
        // and hides the payment section. A positive amount sends the selected entry's method, plus
        // its card id when it has one. A zero amount without credit, or a negative amount, sends
        // no payment method.
        if(billBreakDown != null && billBreakDown.getData().getPaybleAmount() == 0.0 && billBreakDown.getData().getCreditUsed() != 0.0){
            llPayments.setVisibility(View.GONE);
            builder.add("payment_method", "2097152");
            builder.add("currency_id", sendPayment.getData().getCurrency().getCurrencyId() + "");
        }else if (billBreakDown.getData().getPaybleAmount() > 0.0) {
            builder.add("payment_method", paymentList.get(adapterPos).getPaymentMethod() + "");
            builder.add("currency_id", sendPayment.getData().getCurrency().getCurrencyId() + "");
            if (paymentList.get(adapterPos).getCardId() != null) {
                builder.add("card_id", paymentList.get(adapterPos).getCardId());
            }
        }
        // Every delivery is sent with its address, coordinates, landmark, job id and time.
        builder.add("deliveries", getDeliveries());

        RestClient.getApiInterface(this)
                .confirmChangeDelivery(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    protected void success(BaseModel response) {
                        // Only success closes the screen, returning RESULT_OK to the caller. On
                        // failure the screen stays open with the same selection.
                        setResult(RESULT_OK);
                        EditDeliveryPaymentActivity.this.finish();
                    }

                    @Override
                    protected void failure(APIError error) {

                    }
                });

    }

    public void setCardSelected(boolean isCardSelected) {
        this.isCardSelected = isCardSelected;
    }

    /**
     * Records a new selection and redraws the bill rows, so billBreakDown must already be loaded.
     */
    public void setAdapterPosition(int adapterPosition) {
        this.adapterPos = adapterPosition;
        setBillBreakDowns();
    }

    /**
     * Later setPaymentAdapter runs match entries against this id.
     */
    public void setSelectedCardId(String selectedCardId) {
        this.selectedCardId = selectedCardId;
    }

    public boolean isReturnTsk() {
        return isReturnTask;
    }

    /**
     * Opens the wallet's redirect page from the fetched payment settings with the shared request
     * code 517. Before any cards response has been stored, a tap does nothing when online.
     */
    public void pagaLogin() {
        if (Utils.internetCheck(mActivity)) {
            if(paymentMethods != null && paymentMethods.getData() != null) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url_webview", paymentMethods.getData().getPagaSettings().getRedirecturl());
                intent.putExtra("header_webview", getString(R.string.my_paga));
                startActivityForResult(intent, 517);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else {
            new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
        }
    }

    /**
     * Mirrors confirmAddressChange, but its positive action calls rescheduleTask.
     */
    private void confirmReschedule(final int adapterPos) {
        OptionsDialog dialog = new OptionsDialog.Builder(this)
                .message(R.string.confirmation_reschedule)
                .listener(new OptionsDialog.Listener() {
                    @Override
                    public void performPositiveAction(int actionId, Bundle arguments) {
                        rescheduleTask(adapterPos);
                    }

                    @Override
                    public void performNegativeAction(int actionId, Bundle arguments) {
                    }
                }).build();
        dialog.show();
    }

    private void rescheduleTask(int adapterPos) {
        CommonParams.Builder builder = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("unique_order_id", getIntent().getStringExtra("unique_order_id"));
        // The amount and payment fields follow the same rules as changeAddress. The request
        // differs by sending pickup and delivery times instead of addresses.
        if (sendPayment != null) {
            builder.add("amount", billBreakDown.getData().getActualAmount() + "");
            builder.add("total_service_charge", serviceCharge + "");
        } else {
            builder.add("currency_id", Utils.getCurrencyId());
        }
        if(billBreakDown != null && billBreakDown.getData().getPaybleAmount() == 0.0 && billBreakDown.getData().getCreditUsed() != 0.0){
            llPayments.setVisibility(View.GONE);
            builder.add("payment_method", "2097152");
            builder.add("currency_id", sendPayment.getData().getCurrency().getCurrencyId() + "");
        }else if (billBreakDown.getData().getPaybleAmount() > 0.0) {
            builder.add("payment_method", paymentList.get(adapterPos).getPaymentMethod() + "");
            builder.add("currency_id", sendPayment.getData().getCurrency().getCurrencyId() + "");
            if (paymentList.get(adapterPos).getCardId() != null) {
                builder.add("card_id", paymentList.get(adapterPos).getCardId());
            }
        }
        // Both arrays carry the negated timezone offset, so a getTimeZoneInMinutes value of 330 is
        // sent as -330.
        builder.add("pickups", getPickUp());
        builder.add("deliveries", getDeliveriesReschedule());

        RestClient.getApiInterface(this)
                .rescheduleTask(builder.build().getMap())
                .enqueue(new ResponseResolver<BaseModel>(this, true, true) {
                    @Override
                    protected void success(BaseModel response) {
                        setResult(RESULT_OK);
                        EditDeliveryPaymentActivity.this.finish();
                    }

                    @Override
                    protected void failure(APIError error) {

                    }
                });

    }

    /**
     * Always one element, built from pickupData, which must be set for a reschedule. A
     * JSONException is only printed, and the object is still added with whatever fields were put
     * before it.
     */
    private JSONArray getPickUp() {
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();
            jsonObject = new JSONObject();
            try {
                jsonObject.put("job_id", pickupData.getJobId());
                jsonObject.put("time", pickupData.getTime());
                jsonObject.put("timezone", -Dependencies.getTimeZoneInMinutes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        return jsonArray;
    }
    private JSONArray getDeliveries() {
        JSONObject jsonObject;
        JSONArray deliveryArray = new JSONArray();
        // One object per delivery, in list order. A JSONException leaves that object partly filled
        // but still adds it.
        for (int i = 0; i < deliveryArrayList.size(); i++) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("address", deliveryArrayList.get(i).getJobAddress());
                jsonObject.put("latitude", deliveryArrayList.get(i).getJobLatitude());
                jsonObject.put("longitude", deliveryArrayList.get(i).getJobLongitude());
                jsonObject.put("landmark", deliveryArrayList.get(i).getLandmark());
                jsonObject.put("job_id", deliveryArrayList.get(i).getJobId());
                jsonObject.put("time", deliveryArrayList.get(i).getTime());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            deliveryArray.put(jsonObject);
        }
        return deliveryArray;
    }

    private JSONArray getDeliveriesReschedule() {
        JSONObject jsonObject;
        JSONArray deliveryArray = new JSONArray();
        // Only job id, time and timezone are sent, because a reschedule changes times and not
        // addresses.
        for (int i = 0; i < deliveryArrayList.size(); i++) {
            jsonObject = new JSONObject();
            try {
                jsonObject.put("job_id", deliveryArrayList.get(i).getJobId());
                jsonObject.put("time", deliveryArrayList.get(i).getTime());
                jsonObject.put("timezone", -Dependencies.getTimeZoneInMinutes());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            deliveryArray.put(jsonObject);
        }
        return deliveryArray;
    }

}

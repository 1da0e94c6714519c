/*
 * Runs the payment step of a booking. It reads the prepared request maps and fare data from the
 * intent. It loads a bill breakdown, the promo list and the payment methods from the server, then
 * lets the user pick a tip, a promo and a method. A tap on the amount button then settles a
 * pending amount, books a taxi, or creates a vendor task. Each response handler writes the same
 * shared fields (tip, the promo fields, paymentList, adapterPos, billBreakDown), and the submit
 * handlers read them. The meta-data JSON strings inside taskMap and hashMapCreateTask are patched
 * in place by the updateHashMap methods before anything is sent.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.batch.android.Batch;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.adapters.PromosAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Codes;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Constants;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.CashbackDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.SendPaymentTask.Delivery;
import com.mivalio.models.SendPaymentTask.Pickup;
import com.mivalio.models.SendPaymentTask.SendPaymentForTask;
import com.mivalio.models.SendPaymentTask.TemplateDatum;
import com.mivalio.models.applyPromo.ApplyPromo;
import com.mivalio.models.billbreakdown.BillBreakDowns;
import com.mivalio.models.billbreakdown.Data;
import com.mivalio.models.createBookingData.CreateBookingResponse;
import com.mivalio.models.createBookingData.CreateTaskData;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.Category;
import com.mivalio.models.userdata.Item;
import com.mivalio.models.userdata.PaymentMethod;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.UserOptions;
import com.mivalio.models.userdata.VendorPromos;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.CommonAPIUtils;
import com.mivalio.utility.DateUtils;
import com.mivalio.utility.Log;
import com.mivalio.utility.TextViewStrikeThrough;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the Keys interfaces makes their constants usable without qualification. The onClick
 * below serves every view that initializeData registers, so a new clickable view needs both a
 * registration there and a case in the switch.
 */
public class MakePaymentActivity extends BaseActivity implements View.OnClickListener, Keys.Extras, Keys.APIFieldKeys, Keys.MetaDataKeys {

    private RecyclerView rvPaymentCardList;
    private RelativeLayout dialogProgress;
    private TextView tvNoPaymentCardFound;
    private LinearLayout llPayments;
    private TextView tvAmountPrice, tvCreditUsed;
    private TextViewStrikeThrough tvInitialAmount;

    //promo
    private LinearLayout llPromoCodeView;
    private LinearLayout llPromoChild;
    private List<Promos> promoList = new ArrayList<>();
    private RecyclerView promosRV;

    //tip
    private LinearLayout llAddTipView;
    private TextView tvTip1, tvTip2, tvTip3, tvTipOther;
    private TextView tvTipAction;
    private TextView ivAddPaymentOptions;
    private LinearLayout llTipChild;
    /**
     * The tip last chosen, in currency units or as a percent depending on AppConfig's tip type; 0
     * means no tip. When the tip type is 0, each bill response overwrites it with the server's tip
     * figure.
     */
    private double tip = 0.0;
    /**
     * Gets the same value as tip on every pick. It differs from tip only because bill responses
     * overwrite tip, and getSelectedTip sends this field instead whenever the tip type is not 0.
     */
    private double selectedTipPercent = 0.0;
    private TextView tvPromoAction;

    //billbreakdown
    private LinearLayout llBillChild;
    private TextView tvBillAction, tvBillHeader, tvConsignmentValue;
    private TextView tvNoOftasks, tvPerTaskCost, tvPromoMsg;
    private RelativeLayout rlRecurringTasks;
    private TextView tvSubTotal, tvTotal, tvCashHandling, tvTextHandlingPercentage;
    private TextView tvInsuranceAmt, tvSubTotalText;
    private TextView tvServiceCharge;
    private TextView tvCod;
    private RelativeLayout rlBillHeader, rlVat, rlDiscount, rlServiceTax, rlCreditUsed, rlTip, rlInsurance;
    private RelativeLayout rlServiceCharge;
    private RelativeLayout rlCashHandling;
    private RelativeLayout rlCod;
    private RelativeLayout rlPendingAmtWaiting;
    private RelativeLayout rlPendingAmtCancel;

    private RelativeLayout rlParcelAmount;
    private TextView vatTextTV, serviceTaxTextTV;
    private TextView tvPendingAmtCancel, tvPendingAmtWaiting;
    private TextView tvServiceTax, tvVat, tvTip, tvDiscount;
    /**
     * True until the first bill response stores its payable amount in initialAmount. After that,
     * every later response is compared with that first figure, and the baseline never moves.
     */
    private boolean setInitialAmount = true;
    private TextView tvPaystackMsg;
    /**
     * Starts true, so the first onResume builds the method list. Results for request codes 519 and
     * 517 set it from their hitFetchMerchantCard extra. Nothing else changes it, so every resume
     * rebuilds the list until such a result turns it off.
     */
    private boolean hitFetchMerchantCard = true;

    public BillBreakDowns billBreakDown;
    /**
     * The method setting from the VALUE_PAYMENT extra, read with a default of 0.
     * fetchMerchantCards compares it with PAYMENT_CASH to pick a server list or a local cash list,
     * and getMetaData sends it as paymentMethod.
     */
    private Integer valueEnabledPayment;

    private UserData userData;
    private String dropAddress;
    private Double dropLatitude, dropLongitude;
    private PaymentListAdapter mAdapter;
    /**
     * Index into paymentList of the chosen method, or null while none is chosen. Submission needs
     * it non-null, and every write into meta-data reads paymentList at this index.
     */
    private Integer adapterPos;

    private String selectedCardId;
    private boolean isCardSelected;
    private boolean isScheduledBooking = false;

    private List<String> tipDefaultValues;
    private boolean isPendingPayment = false;


    /**
     * promoID, accessID, promoValue and benefitType are set together by apply from the matched
     * promo. The two ids decide whether access_id or promo_id goes out on submission; the other
     * two are resent with each bill request.
     */
    private Integer promoID;
    private Integer accessID;
    private Double promoValue;
    private Integer benefitType;
    private PaymentMethods paymentMethods;
    private Integer currentFleetId;
    private boolean isMultipleDeliveries;
    private String availableDiscount;

    private String selectedPromoCode;
    private PromosAdapter promosAdapter;
    /**
     * The vendor-task request read from the extra keyed by CheckOutActivity's class name. The
     * presence of its is_cod_job key switches COD behaviour throughout the screen. Its meta-data
     * strings are rewritten in place and the whole map is posted by createTaskViaVendor.
     */
    private HashMap<String, String> taskMap;
    /**
     * The taxi booking request prepared by the screen before this one. The tip handlers,
     * updateHashMapPromoCode, updateHashMapPaymentMethod and fareEstimate fill it in, and
     * createBookingTaxi posts it.
     */
    private HashMap<String, String> hashMapCreateTask;
    /**
     * The fare estimate request. It is reposted unchanged by fareEstimate, except for promo_value
     * and benefit_type, set through setBenefitTypePromoValueToHashmapFareEstimate, and
     * pickup_meta_data, rebuilt when the drop address changes.
     */
    private HashMap<String, String> hashMapFareEstimate;
    private String addPaymentURL;
    /**
     * A new list is built on each load, whether the load succeeds or fails. adapterPos, mAdapter
     * and the submit handlers all refer to the list currently held here.
     */
    private List<Datum> paymentList;
    /**
     * Counts how many times the COD charges dialog was opened. While it is 0, bill and task
     * requests carry no delivery_charge_by_buyer, and the first successful bill of a COD job opens
     * the dialog and raises it to 1.
     */
    private int codDialogCount = 0;
    /**
     * The switch state from the COD charges dialog. It is sent as delivery_charge_by_buyer: 1 when
     * true and 2 when false. It also picks the colour of the subtotal in setBillBreakDowns.
     */
    private boolean isPayByMerchant = false;
    /**
     * Fare data from the send_payment extra. It gives the insurance, service charge, task count,
     * per-task cost, currency, fare limits, pickups and deliveries. Each successful fareEstimate
     * replaces it.
     */
    private SendPaymentForTask sendPayment;


    private TextView tvApplyPromo;
    private EditText etSelectedPromoCode;
    /**
     * Sent as amount in every bill request. setData fills it with the per-task cost from
     * sendPayment, or with the vendor's pending amount when a pending payment is settled.
     */
    private double amount;
    private Category categoryDetail;
    private boolean isTip1Selected, isTip2Selected, isTip3Selected, isTipOtherSelected;

    private double serviceCharge;
    /**
     * insuranceAmt comes from sendPayment in onCreate and goes into both the bill request and the
     * created task. initialAmount is the first payable amount, kept for the crossed-out display.
     */
    private double insuranceAmt, initialAmount;
    private String paybleAmount;
    private int totalNoOfTasks;
    private boolean isReturnTask;
    /**
     * Set once a drop location comes back from the picker under request code 513. It is read only
     * to decide whether a successful taxi booking logs the drop-location analytics event.
     */
    private boolean dropLocationAddedFromPayment;

    /**
     * Reads the extras, derives the totals, binds the views, then starts the promo and bill
     * requests. The progress overlay stays up until a bill or card response hides it. The payment
     * method list is built later, in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_payment);

        rlPendingAmtWaiting = findViewById(R.id.rlPendingAmtWaiting);
        rlPendingAmtCancel = findViewById(R.id.rlPendingAmtCancel);
        tvPendingAmtCancel = findViewById(R.id.tvPendingAmtCancel);
        tvPendingAmtWaiting = findViewById(R.id.tvPendingAmtWaiting);
        // mActivity must be set before the helpers below, which pass it to AppConfig, RestClient
        // and the dialogs.
        mActivity = this;
        Batch.User.trackEvent("visited_screen", "payment");
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // These three request maps come from the previous screen and are edited in place here.
            // The unchecked casts assume the extras were put as HashMap<String, String>.
            hashMapFareEstimate = (HashMap<String, String>) bundle.getSerializable("fare_estimate_builder");
            hashMapCreateTask = (HashMap<String, String>) bundle.getSerializable("create_task_builder");
            taskMap = (HashMap<String, String>) bundle.getSerializable(CheckOutActivity.class.getName());
            categoryDetail = (Category) bundle.getSerializable("categoryDetail");
            // The boolean and int flags are read through getIntent() rather than the bundle. Both
            // read the same extras, and a missing key gives false or 0.
            isScheduledBooking = getIntent().getBooleanExtra("is_scheduled_booking", false);
            sendPayment = bundle.getParcelable("send_payment");
            // getIntExtra falls back to 0, so currentFleetId is boxed from an int and is never
            // null here. The null checks on it at submission therefore always pass.
            currentFleetId = getIntent().getIntExtra("fleet_id", 0);
            valueEnabledPayment = getIntent().getIntExtra("VALUE_PAYMENT", 0);
            userData = (UserData) bundle.getSerializable(UserData.class.getName());
            isPendingPayment = getIntent().getBooleanExtra("is_pending_payment", false);
            isMultipleDeliveries = bundle.getBoolean("is_multiple_deliveries", false);


            // A return task is treated like multiple deliveries. That removes
            // PAYMENT_CASH_ON_DELIVERY from the method list and switches setPaymentAdapter to its
            // multiple-delivery default.
            isReturnTask = bundle.getBoolean("is_return", false);
            if (isReturnTask) {
                isMultipleDeliveries = true;
            }
        }

        // These totals come from sendPayment and are only read for new bookings. When a pending
        // amount is settled they stay at 0, and the bill request sends them as 0.
        if (!isPendingPayment) {
            insuranceAmt = sendPayment.getData().getInsuranceAmount();
            totalNoOfTasks = sendPayment.getData().getTotalNoOfTasks();
            serviceCharge = sendPayment.getData().getTotalServiceCharge();
        }
        addPaymentURL = Config.getServerUrl(mActivity) + "add_cards_view?access_token=" + Dependencies.getAccessToken(mActivity)
                + "&app_device_type=" + Dependencies.getDeviceType()
                + "&client_email=" + userData.getData().getVendorDetails().getEmail() + "&phone_no=" + userData.getData().getVendorDetails().getPhoneNo();
        // Must run before setData, setTipDefaultValues and any request, because those and every
        // response handler write into the views this call binds.
        initializeData();
        setData();
        getPromo();

        // Shown before the first bill request. getBillBreakdownResolver reads this visibility when
        // it builds the resolver, so that first request is created with false as the resolver's
        // second argument. Later requests, made after the overlay is hidden, pass true.
        dialogProgress.setVisibility(View.VISIBLE);
        setTipDefaultValues();
        // The taxi flow never requests a bill. Its header shows the fare range from sendPayment
        // instead, and billBreakDown stays null.
        if (!Utils.isTaxiApp()) {
            getBillBreakdowns(null, null, null);
        }
        fuguNotificationHandle();
    }

    /**
     * Shows or hides the promo panel from the promo flag. The tip panel changes only when tips are
     * required: visible when the tip is taken at this location, gone otherwise. When tips are not
     * required it keeps its layout default, though setTipDefaultValues may still hide it.
     */
    private void setUI() {
        llPromoCodeView.setVisibility(AppConfig.getConfig(mActivity).getIsPromoRequired() ? View.VISIBLE : View.GONE);
        if (AppConfig.isTipRequired(mActivity)) {
            if (AppConfig.isTipLocation(mActivity))
                llAddTipView.setVisibility(View.VISIBLE);
            else
                llAddTipView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the first payable amount struck through once a later bill is cheaper. For example, a
     * first payable of 20.0 followed by 15.0 after a promo shows the currency code and 20.0,
     * crossed out. The crossed amount stays hidden while the breakdown is open, and whenever the
     * amount has not dropped. A null bill is ignored.
     */
    private void setInitialAmountCrosed(BillBreakDowns body) {
        if (body == null)
            return;
        // Only the first non-null bill sets the baseline. If a later bill comes back equal to or
        // above it, for example after a promo is removed, the crossed text hides again.
        if (setInitialAmount) {
            initialAmount = body.getData().getPaybleAmount();
            setInitialAmount = false;
        }

        if (initialAmount > body.getData().getPaybleAmount()) {
            if (llBillChild.getVisibility() == View.VISIBLE) tvInitialAmount.setVisibility(View.GONE);
            else tvInitialAmount.setVisibility(View.VISIBLE);
            tvInitialAmount.setText(Utils.getCurrencyCode() + String.format("%.1f", initialAmount));
        } else {
            tvInitialAmount.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the configured tip presets as a comma-separated list. The brackets of a list literal
     * sit on the first and last entries and are stripped before parsing, so "[5,10,15,20]" gives
     * 5.0, 10.0, 15.0 and 20.0. Only exactly four entries fill the labels; a null setting or any
     * other count hides the tip panel. A non-numeric entry throws NumberFormatException, which is
     * not caught here.
     */
    private void setTipDefaultValues() {
        if (AppConfig.getTipValues(this) != null) {
            tipDefaultValues = Arrays.asList(AppConfig.getTipValues(this).split(","));
            if (tipDefaultValues.size() == 4) {
                // Tip type 0 labels the presets as amounts with the currency code before them, and
                // type 1 as percentages. Any other type leaves the labels as the layout set them.
                if (AppConfig.getTipType(mActivity) == 0) {
                    tvTip1.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(0).replace("[", "")));
                    tvTip2.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(1)));
                    tvTip3.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(2)));
                    tvTipOther.setText(Utils.getCurrencyCode() + Double.parseDouble(tipDefaultValues.get(3).replace("]", "")));
                    Bundle p = new Bundle();
                    p.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_amount");
                    Dependencies.mFirebaseAnalytics.logEvent("tip_type_amount", p);
                } else if (AppConfig.getTipType(mActivity) == 1) {
                    tvTip1.setText(Double.parseDouble(tipDefaultValues.get(0).replace("[", "")) + "%");
                    tvTip2.setText(Double.parseDouble(tipDefaultValues.get(1)) + "%");
                    tvTip3.setText(Double.parseDouble(tipDefaultValues.get(2)) + "%");
                    tvTipOther.setText(Double.parseDouble(tipDefaultValues.get(3).replace("]", "")) + "%");
                    Bundle p = new Bundle();
                    p.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_type_percentage");
                    Dependencies.mFirebaseAnalytics.logEvent("tip_type_percentage", p);
                }
            } else
                llAddTipView.setVisibility(View.GONE);

        } else
            llAddTipView.setVisibility(View.GONE);
    }

    /**
     * Public entry that puts a chosen promo into the fare-estimate request and the meta-data, then
     * reestimates when fare data exists. Through string concatenation, a null promoValue or
     * benefitType is stored as the text "null".
     */
    public void setBenefitTypePromoValueToHashmapFareEstimate(Integer benefitType, Double promoValue, String selectedPromoCode) {
        hashMapFareEstimate.put("promo_value", "" + promoValue);
        hashMapFareEstimate.put("benefit_type", "" + benefitType);
        this.selectedPromoCode = selectedPromoCode;
        updateHashMapPromoCode(tip);
        if (sendPayment != null) {
            fareEstimate(false);
        }
    }

    /**
     * Records the ids sent on submission, collapses the promo panel, and redraws the header and
     * the promo list. The bill is not requested again here; apply or the caller does that.
     */
    public void setPromoIDnAccessID(Integer accessID, Integer promoID) {
        this.accessID = accessID;
        this.promoID = promoID;
        llPromoChild.setVisibility(View.GONE);
        setActionTexts();
        promosAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a custom tip entered outside this activity. The value fills the fourth label, only
     * that option is highlighted, and the bill is requested again with the current promo. tip and
     * selectedTipPercent get the same value, so getSelectedTip returns it for either tip type. For
     * example, notifyTip(7.5) with tip type 1 shows 7.5% and sends tip_amount 7.5 with tip_type 1.
     */
    public void notifyTip(double amount) {
        this.tip = amount;
        selectedTipPercent = tip;
        if (AppConfig.getTipType(mActivity) == 0)
            tvTipOther.setText(Utils.getCurrencyCode() + amount);
        else if (AppConfig.getTipType(mActivity) == 1)
            tvTipOther.setText(amount + "%");

        unSelectTip1();
        unSelectTip2();
        unSelectTip3();
        selectTipOther();
        if (!Utils.isTaxiApp()) {
            getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
        }
        // The taxi flow writes the tip into the booking map right away, because no bill request
        // follows. A zero tip writes nothing here; createBookingTaxi removes tip_amount when the
        // tip is 0.
        if (Utils.isTaxiApp() && tip != 0.0) {
            hashMapCreateTask.put("tip_amount", tip != 0.0 ? "" + tip : null);
            hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
        }
        // Updates the tipGiven meta-data at once. In the bill flow, the next bill response writes
        // it again with the server's tip.
        updateHashMapPromoCode(tip);
        llTipChild.setVisibility(View.GONE);
        Bundle b = new Bundle();
        b.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
        Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", b);
    }

    /*
     * This method is used to getBillBreakdowns
     * */
    public void getBillBreakdowns(final Integer benefitType, Double promoValue, String selectedPromoCode) {
        // The arguments are stored first. Tip taps and the COD dialog call back in with these same
        // fields, which keeps the current promo on every later request.
        this.selectedPromoCode = selectedPromoCode;
        this.benefitType = benefitType;
        this.promoValue = promoValue;
        // Each request sends the amount, insurance, service charge and task count set in onCreate
        // or setData, plus the form id of the first form setting.
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this))
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("benefit_type", benefitType)
                .add("promo_value", promoValue)
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("amount", amount)
                .add("pickup_time", getIntent().getStringExtra("pickup_time"))
                .add("insurance_amount", insuranceAmt)
                .add("total_service_charge", serviceCharge)
                .add("app_access_token", userData.getData().getAppAccessToken())
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("total_no_of_tasks", totalNoOfTasks);
        // Tip fields go out only for a nonzero tip. getSelectedTip chooses between tip and
        // selectedTipPercent by tip type.
        if (getSelectedTip() != 0.0)
            builder.add("tip_amount", getSelectedTip()).add("tip_type", AppConfig.getTipType(mActivity));
        // Optional task fields are forwarded only when the checkout map holds them. For a COD job,
        // is_cod_job is sent as 1 whatever value taskMap holds, along with its parcel_amount.
        if (taskMap != null) {
            if (taskMap.containsKey("is_cod_job")) {
                builder.add("is_cod_job", "1");
                builder.add("parcel_amount", taskMap.get("parcel_amount"));
            }
            if (taskMap.containsKey("vehicle_id"))
                builder.add("vehicle_id", taskMap.get("vehicle_id"));

            if (taskMap.containsKey("is_loader_required")) {
                builder.add("is_loader_required", taskMap.get("is_loader_required"));
                builder.add("loaders_amount", taskMap.get("loaders_amount"));
            }

            if (taskMap.containsKey("delivery_images"))
                builder.add("delivery_images", taskMap.get("delivery_images"));

            if (taskMap.containsKey("delivery_instruction"))
                builder.add("delivery_instruction", taskMap.get("delivery_instruction"));
        }
        // After the COD dialog has been shown once, the payer choice goes along: 1 when the
        // merchant switch is on, 2 otherwise.
        if (codDialogCount > 0) {
            if (isPayByMerchant)
                builder.add("delivery_charge_by_buyer", "1");
            else
                builder.add("delivery_charge_by_buyer", "2");
        }
        // The resolver is built at this moment, so the overlay's visibility right now fixes the
        // resolver's second argument for this request.
        RestClient.getApiInterface(this).getBillBreakDown(builder.build().getMap()).enqueue(getBillBreakdownResolver());
    }

    /**
     * On success, stores the bill and hides the overlay. It then sets the payments section, the
     * button text, the breakdown rows and the meta-data, and opens the COD dialog once. On
     * failure, it alerts unless the server answered with its no-data message.
     */
    private ResponseResolver<BaseModel> getBillBreakdownResolver() {
        return new ResponseResolver<BaseModel>(mActivity, dialogProgress.getVisibility() != View.VISIBLE, false) {
            @Override
            public void success(BaseModel body) {
                // The generic body is converted into the bill model. A conversion error is printed
                // and not rethrown.
                BillBreakDowns billBreakDowns = new BillBreakDowns();
                try {
                    billBreakDowns.setData(body.toResponseModel(Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (dialogProgress.getVisibility() == View.VISIBLE)
                    dialogProgress.setVisibility(View.GONE);
                // availableDiscount is stored before updateHashMapPromoCode runs further down, so
                // the discount meta-data gets this bill's discount.
                availableDiscount = String.valueOf(billBreakDowns.getData().getDiscount());
                billBreakDown = billBreakDowns;
                // With fixed-amount tips the server's billed tip replaces the local one, so the
                // tip header and the created task show what was billed.
                if (AppConfig.getTipType(mActivity) == 0)
                    tip = billBreakDowns.getData().getTip();

                if (billBreakDown != null) {
                    // A zero payable amount hides the method list, except for COD jobs, which
                    // still need their COD option. When taskMap is null the list stays visible.
                    if (billBreakDown.getData().getPaybleAmount() == 0 && (taskMap != null && !taskMap.containsKey("is_cod_job")))
                        llPayments.setVisibility(View.GONE);
                    else
                        llPayments.setVisibility(View.VISIBLE);
                }

                paybleAmount = tvAmountPrice.getText().toString();
                if (billBreakDowns.getData().getPaybleAmount() == 0) {
                    tvAmountPrice.setText(getString(R.string.place_order));
                }

                if (mAdapter != null && (!AppConfig.getConfig(mActivity).getIsPromoRequired() || AppConfig.isTipRequired(mActivity))
                        && !AppConfig.getConfig(mActivity).getIsPromoRequired()) {
                    AppConfig.isTipRequired(mActivity);
                }

                // The breakdown is expanded after every bill. setInitialAmountCrosed therefore
                // keeps the crossed amount hidden until the user collapses the breakdown.
                llBillChild.setVisibility(View.VISIBLE);
                setBillBreakDowns();
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", p);
                // This final label replaces any text set above, including the place-order text for
                // a zero payable amount.
                if (Utils.isTaxiApp()) {
                    tvAmountPrice.setText(getString(R.string.book));
                } else {
                    tvAmountPrice.setText(getString(R.string.place_order));
                    setInitialAmountCrosed(billBreakDowns);
                }
                // Passes the billed tip from the response instead of the local tip field, so
                // tipGiven carries the server's figure.
                updateHashMapPromoCode(billBreakDowns.getData().getTip());
                // The COD charges dialog opens only on the first successful bill of a COD job.
                // Raising the counter makes later bill and task requests carry
                // delivery_charge_by_buyer.
                if (taskMap != null && taskMap.containsKey("is_cod_job") && codDialogCount == 0) {
                    showDialog(MakePaymentActivity.this);
                    codDialogCount++;
                }
            }

            @Override
            public void failure(APIError error) {
                // A bad-request answer that carries the no-data message is silent.
                // SHOW_ERROR_MESSAGE alerts and leaves the screen once the alert is dismissed; any
                // other error only alerts.
                if (error.getStatusCode() != Codes.StatusCode.BAD_REQUEST.getStatusCode() || !error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message))) {
                    if (error.getStatusCode() == Codes.StatusCode.SHOW_ERROR_MESSAGE.getStatusCode()) {
                        new AlertDialog.Builder(mActivity).message(error.getMessage()).listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle bundle) {
                                onBackPressed();
                            }
                        }).build().show();
                    } else {
                        new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                    }
                }
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
            }
        };
    }

    /**
     * Fills every breakdown row from billBreakDown and hides each row whose value is 0. Callers
     * call it only after a bill has loaded: the bill response does so, and setAdapterPosition
     * checks for null first.
     */
    private void setBillBreakDowns() {
        // The labels show the percentages configured in AppConfig, while the amounts next to them
        // come from the bill.
        serviceTaxTextTV.setText(getString(R.string.service_tax) + AppConfig.getConfig(this).getServiceTax() + "%");
        vatTextTV.setText(getString(R.string.vat) + AppConfig.getConfig(this).getVat() + "%");

        tvServiceTax.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getServiceTax()));
        tvVat.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getVat()));
        tvTip.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getTip()));
        tvSubTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getActualAmount()));

        // Rows for repeated tasks appear only for more than one task. For example, three tasks
        // show 3 and a note giving the per-task amount for cash payment.
        if (totalNoOfTasks > 1) {
            rlRecurringTasks.setVisibility(View.VISIBLE);
            tvPerTaskCost.setVisibility(View.VISIBLE);
            tvPromoMsg.setVisibility(View.VISIBLE);
            tvNoOftasks.setText(String.valueOf(totalNoOfTasks));
            tvPerTaskCost.setText(getString(R.string.if_pay_by_cash_you_have_to_pay) + " " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getAmountPerTask()) + " " + getString(R.string.on_per_task_basis));
        } else {
            rlRecurringTasks.setVisibility(View.GONE);
            tvPerTaskCost.setVisibility(View.GONE);
            tvPromoMsg.setVisibility(View.GONE);
        }

        if (billBreakDown.getData().getInsuranceAmt() != 0.0) {
            rlInsurance.setVisibility(View.VISIBLE);
            tvInsuranceAmt.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getInsuranceAmt()));
        } else
            rlInsurance.setVisibility(View.GONE);

        if (billBreakDown.getData().getTotalServiceCharge() != 0.0) {
            rlServiceCharge.setVisibility(View.VISIBLE);
            tvServiceCharge.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getTotalServiceCharge()));
        } else {
            rlServiceCharge.setVisibility(View.GONE);
        }
        // The loader row is found by id on each call because no field holds it. Its amount is
        // printed without the two-decimal conversion used for the other rows.
        if (billBreakDown.getData().getLOADER_CHARGES() != 0) {
            findViewById(R.id.rlLoaders).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tvLoaderAmt)).setText(Utils.getCurrencyCode() + billBreakDown.getData().getLOADER_CHARGES());
        } else {
            findViewById(R.id.rlLoaders).setVisibility(View.GONE);
        }

        // Credit used and discount are shown as deductions, with a minus sign before the currency
        // code.
        if (billBreakDown.getData().getCreditUsed() == 0.0)
            rlCreditUsed.setVisibility(View.GONE);
        else {
            rlCreditUsed.setVisibility(View.VISIBLE);
            tvCreditUsed.setText("- " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCreditUsed()));
        }

        if (billBreakDown.getData().getDiscount() == 0.0)
            rlDiscount.setVisibility(View.GONE);
        else {
            rlDiscount.setVisibility(View.VISIBLE);
            tvDiscount.setText("- " + Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getDiscount()));
        }
        if (billBreakDown.getData().getServiceTax() == 0.0)
            rlServiceTax.setVisibility(View.GONE);
        else {
            rlServiceTax.setVisibility(View.VISIBLE);
        }
        if (billBreakDown.getData().getVat() == 0.0)
            rlVat.setVisibility(View.GONE);
        else
            rlVat.setVisibility(View.VISIBLE);
        if (billBreakDown.getData().getTip() == 0.0)
            rlTip.setVisibility(View.GONE);
        else
            rlTip.setVisibility(View.VISIBLE);
        if (billBreakDown.getData().getCashHandlingCharge() == 0.0)
            rlCashHandling.setVisibility(View.GONE);
        else {
            rlCashHandling.setVisibility(View.VISIBLE);
            tvCashHandling.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCashHandlingCharge()));
            // Puts the percentage in place of the xxx marker in the label's current text.
            tvTextHandlingPercentage.setText(tvTextHandlingPercentage.getText().toString().replace("xxx", "" + billBreakDown.getData().getCashHandlingPercentage()));
        }

        // The parcel value and collect-on-delivery rows depend on the cash-handling charge as
        // well, so all three show together only when that charge is nonzero.
        if (billBreakDown.getData().getCashHandlingCharge() == 0.0)
            rlParcelAmount.setVisibility(View.GONE);
        else {
            rlParcelAmount.setVisibility(View.VISIBLE);
            tvConsignmentValue.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getParcelAmount()));
        }

        if (billBreakDown.getData().getCashHandlingCharge() == 0.0)
            rlCod.setVisibility(View.GONE);
        else {
            rlCod.setVisibility(View.VISIBLE);
            tvCod.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getCollectOnDelivery()));
        }

        // The pending charge rows are shown only when positive, and they print the raw value
        // without a currency code. Nothing in this method hides them again.
        if (billBreakDown.getData().getPENDING_CANCELLATION_CHARGE() > 0.0) {
            rlPendingAmtCancel.setVisibility(View.VISIBLE);
            tvPendingAmtCancel.setText("" + billBreakDown.getData().getPENDING_CANCELLATION_CHARGE());
        }
        if (billBreakDown.getData().getPENDING_WAITING_CHARGES() > 0.0) {
            rlPendingAmtWaiting.setVisibility(View.VISIBLE);
            tvPendingAmtWaiting.setText("" + billBreakDown.getData().getPENDING_WAITING_CHARGES());
        }

        // For COD jobs, the total shows the net processed amount and the subtotal shows the
        // payable amount, with the service charge row hidden. The subtotal and service charge are
        // tinted accent when isPayByMerchant is true and red otherwise.
        if (taskMap != null && taskMap.containsKey("is_cod_job")) {
            tvTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getNetProcessedAmount()));
            tvSubTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
            rlServiceCharge.setVisibility(View.GONE);
            if (isPayByMerchant) {
                tvSubTotal.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
                tvServiceCharge.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            } else {
                tvSubTotal.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
                tvServiceCharge.setTextColor(ContextCompat.getColor(this, R.color.colorRed));
            }
        } else {
            // Other jobs show the payable amount as the total. When the wallet is enabled, the
            // button label is reset to book or place order.
            tvTotal.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
            if (billBreakDown.getData().getWalletEnabled() == 1) {
                if (Utils.isTaxiApp()) {
                    tvAmountPrice.setText(getString(R.string.book));
                } else {
                    tvAmountPrice.setText(getString(R.string.place_order));
                }
            }
            tvSubTotalText.setText(getString(R.string.subtotal));
        }
        // Outside taxi mode, the header summaries, including the collapsed bill amount, are
        // refreshed after every bill.
        if (!Utils.isTaxiApp())
            setActionTexts();
    }

    @Override
    protected void onResume() {
        // Rebuilds the method list while hitFetchMerchantCard is true. A vendor on monthly
        // invoicing whose first form setting lists the end-of-month method gets only that entry,
        // already selected, with no request. Any other vendor goes through fetchMerchantCards.
        super.onResume();
        if (hitFetchMerchantCard) {
            // Cleared before each rebuild, so an index from the old list is never applied to the
            // new one.
            adapterPos = null;
            paymentList = new ArrayList<>();
            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                if (userData.getData().getVendorDetails().getIsMonthlyInvoice() == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_END_MONTH) {
                    Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.end_month_billing));
                    paymentSingleData.selectedCard = true;
                    paymentList.add(paymentSingleData);
                    if (adapterPos != null)
                        paymentList.get(adapterPos).selectedCard = true;
                    // Passing true stops setPaymentAdapter from showing the add-option button and
                    // message; the lines below hide both.
                    setPaymentAdapter(paymentList, true);
                    ivAddPaymentOptions.setVisibility(View.GONE);
                    tvPaystackMsg.setVisibility(View.GONE);
                    return;
                }
            }
            fetchMerchantCards();
        }
    }

    /**
     * <p>This is initializeData method</p>
     */
    private void initializeData() {
        // Binds every view field. The response handlers and setActionTexts depend on these being
        // set before any request comes back.
        rlCod = findViewById(R.id.rlCod);
        tvCod = findViewById(R.id.tvCod);
        tvSubTotalText = findViewById(R.id.tvSubTotalText);
        tvCashHandling = findViewById(R.id.tvCashHandling);
        tvTextHandlingPercentage = findViewById(R.id.tvTextHandlingPercentage);
        rlCashHandling = findViewById(R.id.rlCashHandling);
        rlParcelAmount = findViewById(R.id.rlParcelAmount);
        tvConsignmentValue = findViewById(R.id.tvConsignmentValue);
        dialogProgress = findViewById(R.id.dialogProgress);
        rvPaymentCardList = findViewById(R.id.rvPaymentCardList);
        TextView tvHeading = findViewById(R.id.tvHeading);
        TextView tvTipHeader = findViewById(R.id.tvAddTip);
        ivAddPaymentOptions = findViewById(R.id.ivAddPaymentOptions);

        // Nested scrolling is off, so the card and promo lists scroll as part of the enclosing
        // page instead of on their own.
        rvPaymentCardList.setLayoutManager(new LinearLayoutManager(mActivity));
        rvPaymentCardList.setNestedScrollingEnabled(false);
        tvAmountPrice = findViewById(R.id.tvAmountPrice);

        tvNoPaymentCardFound = findViewById(R.id.tvNoPaymentCardFound);
        tvInitialAmount = findViewById(R.id.tvInitialAmount);
        llPayments = findViewById(R.id.llPayments);

        llPromoCodeView = findViewById(R.id.llPromoCodeView);
        promosRV = findViewById(R.id.promosRV);
        promosRV.setLayoutManager(new LinearLayoutManager(mActivity));
        promosRV.setNestedScrollingEnabled(false);
        llPromoChild = findViewById(R.id.llPromoChild);
        tvPromoAction = findViewById(R.id.tvPromoAction);
        tvApplyPromo = findViewById(R.id.tvApplyPromo);
        etSelectedPromoCode = findViewById(R.id.etSelectedPromoCode);

        llAddTipView = findViewById(R.id.llAddTipView);
        tvTip1 = findViewById(R.id.tvTip1);
        tvTip2 = findViewById(R.id.tvTip2);
        tvTip3 = findViewById(R.id.tvTip3);
        tvTipOther = findViewById(R.id.tvTipOther);
        tvTipAction = findViewById(R.id.tvTipAction);
        llTipChild = findViewById(R.id.llTipChild);

        // The tip header view gets the manual-entry label; its id tvAddTip is what onClick maps to
        // the generic dialog.
        tvTipHeader.setText(getString(R.string.enter_tip_manually));

        tvBillAction = findViewById(R.id.tvBillAction);
        tvBillHeader = findViewById(R.id.tvBillHeader);
        tvSubTotal = findViewById(R.id.tvSubTotal);
        tvNoOftasks = findViewById(R.id.tvNoOftasks);
        tvPerTaskCost = findViewById(R.id.tvPerTaskCost);
        tvPromoMsg = findViewById(R.id.tvPromoMsg);
        rlRecurringTasks = findViewById(R.id.rlRecurringTasks);
        rlInsurance = findViewById(R.id.rlInsurance);
        rlServiceCharge = findViewById(R.id.rlServiceCharge);
        tvInsuranceAmt = findViewById(R.id.tvInsuranceAmt);
        tvServiceCharge = findViewById(R.id.tvServiceCharge);
        tvVat = findViewById(R.id.tvVat);
        tvTip = findViewById(R.id.tvTip);
        vatTextTV = findViewById(R.id.vatTextTV);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvCreditUsed = findViewById(R.id.tvCreditUsed);
        tvServiceTax = findViewById(R.id.tvServiceTax);
        serviceTaxTextTV = findViewById(R.id.serviceTaxTextTV);
        tvTotal = findViewById(R.id.tvTotal);
        llBillChild = findViewById(R.id.llBillChild);
        rlBillHeader = findViewById(R.id.rlBillHeader);
        rlVat = findViewById(R.id.rlVat);
        rlTip = findViewById(R.id.rlTip);
        rlDiscount = findViewById(R.id.rlDiscount);
        rlCreditUsed = findViewById(R.id.rlCreditUsed);
        rlServiceTax = findViewById(R.id.rlServiceTax);
        tvPaystackMsg = findViewById(R.id.tvPaystackMsg);

        // The shadow view is forced to full width and a height of 4 pixels.
        findViewById(R.id.vwShadow).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 4));

        // Registers this activity for all tappable views, and onClick dispatches on their ids.
        // tvTipHeader carries the tvAddTip id, which opens the generic dialog in tip mode.
        Utils.setOnClickListener(this, findViewById(R.id.llBack),
                findViewById(R.id.ivAddPaymentOptions),
                tvAmountPrice,
                findViewById(R.id.rlPromoHeader),
                findViewById(R.id.rlTipHeader),
                rlBillHeader,
                findViewById(R.id.tvAddAnotherPromo),
                tvApplyPromo, tvTip1, tvTip2, tvTip3, tvTipOther, tvTipHeader);
        // setUI needs the promo and tip panels bound above, so it runs only after them.
        setUI();

        tvHeading.setText(getString(R.string.payment));
    }

    /**
     * Sets the right-hand text of the promo, tip and bill headers from each panel's state. An open
     * panel shows no text; a closed one shows a short summary of its value.
     */
    private void setActionTexts() {
        if (llPromoChild.getVisibility() == View.VISIBLE) {
            tvPromoAction.setText("");
            tvPromoAction.setBackgroundColor(getResources().getColor(R.color.transparent));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 0, 12);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
        } else if (promoID == null) {
            tvPromoAction.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-SemiBold.otf"));
            tvPromoAction.setText(getString(R.string.add));
            tvPromoAction.setBackgroundColor(getResources().getColor(R.color.transparent));
            tvPromoAction.setTextColor(getResources().getColor(R.color.colorAccent));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(0, 12, 0, 12);
        } else {
            tvPromoAction.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/Montserrat-Regular.otf"));
            tvPromoAction.setText(getString(R.string.applied));
            tvPromoAction.setBackground(getResources().getDrawable(R.drawable.boundary_green_fill));
            tvPromoAction.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_END);
            params.setMargins(0, 5, 0, 5);
        }

        // The tip header is blank while the tip panel is open. Otherwise it shows the tip, or the
        // add label when the tip is 0; an amount is shown with the form's currency symbol.
        if (llTipChild.getVisibility() == View.VISIBLE)
            tvTipAction.setText("");

        else
            tvTipAction.setText(tip == 0 ? getString(R.string.add) : AppConfig.getTipType(mActivity) == 0 ? Utils.getCurrencyCode() + tip : tip + "%");

        // Outside taxi mode the collapsed bill header shows the payable amount, so billBreakDown
        // must already be loaded when the bill panel is closed.
        if (!Utils.isTaxiApp()) {
            if (llBillChild.getVisibility() == View.VISIBLE)
                tvBillAction.setText("");
            else
                tvBillAction.setText(Utils.getCurrencyCode() + Utils.convertToTwoDecimal(billBreakDown.getData().getPaybleAmount()));
        } else {
            // In taxi mode, once a drop address is chosen, the fare range is shown as an estimate.
            // Before that, the range is shown if sendPayment supplies one; otherwise the header
            // prompts for a drop location.
            if (dropAddress != null && !dropAddress.isEmpty()) {
                tvBillHeader.setText(getString(R.string.estimated));
                tvBillAction.setText(getAmountRangeInTaxiCase());
                tvBillAction.setTextColor(getResources().getColor(R.color.colorEstimate));
            } else {
                if (getAmountRangeInTaxiCase().isEmpty()) {
                    tvBillAction.setText(getString(R.string.add_drop_location));
                    tvBillHeader.setText(getString(R.string.fare_estimate));
                    tvBillAction.setTextColor(getResources().getColor(R.color.colorAccent));
                } else {
                    tvBillAction.setText(getAmountRangeInTaxiCase());
                    tvBillHeader.setText(getString(R.string.estimated));
                    tvBillAction.setTextColor(getResources().getColor(R.color.colorEstimate));
                }
            }
            // In taxi mode a pending payment overrides the texts above with the pending amount to
            // one decimal, and the bill header stops reacting to taps.
            if (isPendingPayment) {
                tvBillHeader.setText(getString(R.string.pending_amount));
                tvBillAction.setText(Utils.getCurrencyCode() + String.format("%.1f", amount));
                rlBillHeader.setClickable(false);
            }
        }
    }

    /**
     * <p>This is getPromo method</p>
     */
    private void getPromo() {
        // Skipped when promos are disabled, and promosAdapter then stays null. When it runs, both
        // outcomes install a new PromosAdapter over promoList.
        if (!AppConfig.getConfig(this).getIsPromoRequired())
            return;

        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType());
        RestClient.getApiInterface(this).getPromo(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, false, false) {
            @Override
            public void success(BaseModel body) {
                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    applyPromo.setData(body.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared in place because promosAdapter holds this same list object. Promos are
                // added first, then coupons, into one list.
                if (promoList.size() > 0)
                    promoList.clear();
                if (applyPromo.getData() != null) {
                    if (applyPromo.getData().getPromos() != null)
                        promoList.addAll(applyPromo.getData().getPromos());
                    if (applyPromo.getData().getCoupons() != null)
                        promoList.addAll(applyPromo.getData().getCoupons());
                }
                promosAdapter = new PromosAdapter(MakePaymentActivity.this, promoList);
                promosRV.setAdapter(promosAdapter);
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", p);
            }

            @Override
            public void failure(APIError error) {
                promoList.clear();
                promosAdapter = new PromosAdapter(MakePaymentActivity.this, promoList);
                promosRV.setAdapter(promosAdapter);
                // The no-data message only empties the list; any other error also shows an alert.
                if (!error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message))) {
                    new AlertDialog.Builder(mActivity).message(error.getMessage()).build().show();
                }
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
            }
        });
    }

    /**
     * Each select and unselect method sets one preset's colours and its flag. onClick reads these
     * flags to clear a preset when it is tapped a second time.
     */
    private void selectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.white));
        tvTip1.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip1Selected = true;
    }

    private void selectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.white));
        tvTip2.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip2Selected = true;
    }

    private void selectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.white));
        tvTip3.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTip3Selected = true;
    }

    private void selectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.white));
        tvTipOther.setBackgroundResource(R.drawable.boundary_green_tip_fill);
        isTipOtherSelected = true;
    }

    private void unSelectTip1() {
        tvTip1.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip1.setBackgroundResource(R.drawable.boundary_grey);
        isTip1Selected = false;
    }

    private void unSelectTip2() {
        tvTip2.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip2.setBackgroundResource(R.drawable.boundary_grey);
        isTip2Selected = false;
    }


    private void unSelectTip3() {
        tvTip3.setTextColor(getResources().getColor(R.color.colorTip));
        tvTip3.setBackgroundResource(R.drawable.boundary_grey);
        isTip3Selected = false;
    }

    private void unSelectTipOther() {
        tvTipOther.setTextColor(getResources().getColor(R.color.colorTip));
        tvTipOther.setBackgroundResource(R.drawable.boundary_grey);
        isTipOtherSelected = false;
    }

    private void performNoDropLocationClick() {
        gotoFavLocationActivity();
    }

    /**
     * Opens the location picker under request code 513. onActivityResult reads latitude, longitude
     * and address from its result and estimates the fare again.
     */
    private void gotoFavLocationActivity() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Intent intent = new Intent(this, FavLocationActivity.class);
        intent.putExtras(bundle);
        startActivityForResult(intent, 513);
    }

    /**
     * Sets amount and the button label for the current mode: the vendor's pending amount, the taxi
     * book label, or the per-task cost from sendPayment. apply and fareEstimate call it again
     * after a change. In taxi mode it also refreshes the header texts, since no bill response
     * will.
     */
    private void setData() {
        if (isPendingPayment) {
            amount = userData.getData().getVendorDetails().getPendingAmount();
            if (amount == 0.0)
                tvAmountPrice.setText(getString(R.string.place_order));
            else
                tvAmountPrice.setText(getString(R.string.place_order));
        } else if (Utils.isTaxiApp()) {
            tvAmountPrice.setText(getString(R.string.book));
        } else {
            amount = sendPayment.getData().getPerTaskCost();
            if (amount == 0.0)
                tvAmountPrice.setText(getString(R.string.place_order));
        }

        if (Utils.isTaxiApp())
            setActionTexts();
    }

    /**
     * Builds the fare range text from sendPayment's limits, or an empty string without
     * sendPayment. For example, symbol £ with limits printing 10 and 14 gives "£ 10 - £ 14". When
     * both limits print the same, the upper one is raised by 1, so 10 and 10 give "£ 10 - £ 11".
     * If that number cannot be parsed, the exception is caught and the plain range built first is
     * returned.
     */
    private String getAmountRangeInTaxiCase() {
        String amountRange = sendPayment != null ? sendPayment.getData().getCurrency().getSymbol() + " " +
                Utils.showIntegerValue(sendPayment.getData().getFareLowerLimit()) +
                " - " + sendPayment.getData().getCurrency().getSymbol() + " " + Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit()) : "";
        try {
            if (sendPayment != null) {
                amountRange = sendPayment.getData().getCurrency().getSymbol() + " " +
                        Utils.showIntegerValue(sendPayment.getData().getFareLowerLimit()) +
                        " - " + sendPayment.getData().getCurrency().getSymbol() + " " + (Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit()).equalsIgnoreCase(Utils.showIntegerValue(sendPayment.getData().getFareLowerLimit())) ?
                        Integer.valueOf(Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit())) + 1 : Utils.showIntegerValue(sendPayment.getData().getFareUpperLimit()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return amountRange;
    }

    /**
     * Builds paymentList and hands it to setPaymentAdapter. A pending payment or any non-cash
     * setting fetches saved cards, adding the enabled methods from the first form setting. A
     * cash-only setting builds its list locally with no request.
     */
    private void fetchMerchantCards() {
        if (isPendingPayment || valueEnabledPayment != Utils.PAYMENT_CASH) {
            CommonParams commonParams = new CommonParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(this))
                    .add("app_device_type", Dependencies.getDeviceType())
                    .add("payment_method", valueEnabledPayment).build();
            RestClient.getApiInterface(mActivity).fetchMerchantCards(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
                @Override
                public void success(BaseModel responseBody) {

                    PaymentMethods paymentMethods = new PaymentMethods();
                    try {
                        paymentMethods.setData(responseBody.toResponseModel(com.mivalio.models.paymentMethodData.Data.class));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (dialogProgress.getVisibility() == View.VISIBLE)
                        dialogProgress.setVisibility(View.GONE);
                    MakePaymentActivity.this.paymentMethods = paymentMethods;
                    paymentList = new ArrayList<>();
                    // A COD job offers only the enabled COD method and marks index 0 as chosen,
                    // whatever cards the server returned.
                    if (taskMap != null && taskMap.containsKey("is_cod_job")) {
                        for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                            if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_COD_JOB) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.pay_with_cash_delivery), true);
                                    paymentList.add(paymentSingleData);
                                }
                            }
                        }
                        adapterPos = 0;
                        isCardSelected = true;

                    } else {
                        // Saved cards come first. The PAYMENT_PAGA entry is then inserted at the
                        // very front, and cash and PAYMENT_CASH_ON_DELIVERY are appended after the
                        // cards in form order. Cards A and B with all three enabled give
                        // PAYMENT_PAGA, A, B, then the other two.
                        paymentList.addAll(paymentMethods.getData().getCard());

                        if (!isPendingPayment) {
                            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_PAGA) {
                                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                        Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.my_paga));
                                        paymentList.add(0, paymentSingleData);
                                    }
                                }
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH) {
                                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                        Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                                        paymentList.add(paymentSingleData);
                                    }
                                }
                                // PAYMENT_CASH_ON_DELIVERY is offered only for a single delivery;
                                // multiple deliveries and return tasks never get it.
                                if (!isMultipleDeliveries) {
                                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY) {
                                        if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                            Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                                            paymentList.add(paymentSingleData);
                                        }
                                    }
                                }
                            }
                        }

                        Bundle p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", p);
                    }
                    // Marks the kept index on the new entry objects, because the list was just
                    // rebuilt.
                    if (adapterPos != null) {
                        paymentList.get(adapterPos).selectedCard = true;
                    }
                    // With default option 2, the vendor's card id is remembered, and
                    // setPaymentAdapter then marks only the card with that id.
                    if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 2/*default card*/) {
                        selectedCardId = userData.getData().getVendorDetails().getCardId();
                    }
                    // The pending charges are read from the bill, once it has come: the taxi flow
                    // never loads it, and this answer may come before it.
                    if (billBreakDown != null && (billBreakDown.getData().getPENDING_WAITING_CHARGES() > 0 || billBreakDown.getData().getPENDING_CANCELLATION_CHARGE() > 0)) {
                        // Index 0 becomes the chosen method whenever pending charges exist.
                        adapterPos = 0;
                        // Pending charges can't be settled with cash or pay after delivery
                        for (int i = 0; i < paymentList.size(); i++) {
                            if ((paymentList.get(i).getPaymentMethod() == Utils.PAYMENT_CASH)) {
                                paymentList.remove(i);
                                // Steps back so the entry that moved into the removed slot is
                                // checked too; without it, two neighbouring cash entries would
                                // leave one behind.
                                i--;
                                continue;
                            }
                            if (paymentList.get(i).getPaymentMethod() == Utils.PAYMENT_CASH_ON_DELIVERY) {
                                paymentList.remove(i);
                                i--;
                            }
                        }
                    }
                    // Passing false lets setPaymentAdapter show the add-option button and message
                    // for non-cash settings.
                    setPaymentAdapter(paymentList, false);
                }

                @Override
                public void failure(APIError error) {
                    // Without server cards, the same list is built from the form settings alone.
                    // Here PAYMENT_PAGA is appended in form order instead of being put first, and
                    // a pending payment that is not a COD job gets an empty list.
                    paymentList = new ArrayList<>();
                    if (taskMap != null && taskMap.containsKey("is_cod_job")) {
                        for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                            if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_COD_JOB) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.pay_with_cash_delivery), true);
                                    paymentList.add(paymentSingleData);
                                }
                            }
                        }
                        adapterPos = 0;
                        isCardSelected = true;

                    } else if (!isPendingPayment) {
                        for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                            if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_PAGA) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.my_paga));
                                    paymentList.add(paymentSingleData);
                                }
                            }
                            if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                    Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                                    paymentList.add(paymentSingleData);
                                }
                            }

                            if (!isMultipleDeliveries) {
                                if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY) {
                                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                                        Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                                        paymentList.add(paymentSingleData);
                                    }
                                }
                            }
                        }
                    }
                    if (adapterPos != null) {
                        // If the kept index equals the new size, it moves to the last entry; for
                        // example, index 3 on a three-entry list becomes 2.
                        if (paymentList.size() == adapterPos)
                            adapterPos = adapterPos - 1;
                        paymentList.get(adapterPos).selectedCard = true;
                    }
                    setPaymentAdapter(paymentList, false);
                    if (error.getStatusCode() == Codes.StatusCode.BAD_REQUEST.getStatusCode()) {
                        error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message));
                    }
                    Bundle p = new Bundle();
                    p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                    Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);

                    // After a failure no add-option button is shown, whatever setPaymentAdapter
                    // decided.
                    ivAddPaymentOptions.setVisibility(View.GONE);
                }
            });
        } else {
            // A cash-only setting offers cash and, for a single delivery,
            // PAYMENT_CASH_ON_DELIVERY, and only those that are enabled.
            paymentList = new ArrayList<>();
            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {
                if ((userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH)) {
                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                        Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                        paymentList.add(paymentSingleData);
                    }
                }
                if (!isMultipleDeliveries) {
                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY) {
                        if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                            Datum paymentSingleData = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                            paymentList.add(paymentSingleData);
                        }
                    }
                }
            }
            if (adapterPos != null)
                paymentList.get(adapterPos).selectedCard = true;
            setPaymentAdapter(paymentList, false);
        }
    }


    @Override
    public void onClick(View v) {
        if (!Utils.preventMultipleClicks()) return;
        switch (v.getId()) {
            // Adding a card opens PaystackActivity under request code 519. Its result, through
            // hitFetchMerchantCard, decides whether the next onResume fetches the list again.
            case R.id.ivAddPaymentOptions:
                if (Utils.internetCheck(mActivity)) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    Transition.transitForResult(mActivity, PaystackActivity.class, 519, bundle, false);
                    Bundle p = new Bundle();
                    p.putString(FirebaseAnalytics.Param.ITEM_ID, "card_added");
                    Dependencies.mFirebaseAnalytics.logEvent("card_added", p);
                } else
                    new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                break;
            case R.id.llBack:
                onBackPressed();
                break;
            // Both entries open the shared generic dialog: true for the promo case, false for the
            // tip case.
            case R.id.tvAddAnotherPromo:
                Utils.showGenericDialog(this, true);
                break;
            case R.id.tvAddTip:
                Utils.showGenericDialog(this, false);
                break;
            // Submission needs a chosen method and a connection. It writes the method into the
            // meta-data, then settles a pending payment, books a taxi, or creates a vendor task,
            // depending on which inputs this screen received. If none of them match, nothing is
            // sent.
            case R.id.tvAmountPrice:
                if (isCardSelected && adapterPos != null) {
                    if (Utils.internetCheck(mActivity)) {
                        updateHashMapPaymentMethod(adapterPos);
                        if (isPendingPayment) {
                            makePendingPayment(adapterPos);
                        } else {
                            if (Utils.isTaxiApp() && hashMapCreateTask != null) {
                                createBookingTaxi(adapterPos);
                            } else if (sendPayment != null && taskMap != null)
                                createTaskViaVendor(adapterPos);
                        }
                    } else
                        new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
                } else if (tvNoPaymentCardFound.getVisibility() == View.GONE) {
                    Utils.snackbar(mActivity, getString(R.string.please_select_a_payment_option), tvAmountPrice);
                } else {
                    Utils.snackbar(mActivity, getString(R.string.please_add_a_payment_option_first), tvAmountPrice);
                }
                break;
            // Outside taxi mode the header toggles the breakdown; in taxi mode it opens the drop
            // location picker.
            case R.id.rlBillHeader:
                if (!Utils.isTaxiApp()) {
                    if (llBillChild.getVisibility() == View.VISIBLE) {
                        llBillChild.setVisibility(View.GONE);
                    } else {
                        llBillChild.setVisibility(View.VISIBLE);
                    }
                    setActionTexts();
                    // Checked again because the crossed amount hides while the breakdown is open
                    // and shows once it is closed.
                    setInitialAmountCrosed(billBreakDown);
                } else {
                    performNoDropLocationClick();
                }
                break;
            case R.id.tvApplyPromo:
                if (etSelectedPromoCode.getText().toString().isEmpty())
                    Utils.snackbar(this, getString(R.string.please_enter_a_promo_code), tvApplyPromo);
                else
                    apply(etSelectedPromoCode.getText().toString());
                break;
            case R.id.rlPromoHeader:
                if (llPromoChild.getVisibility() == View.VISIBLE)
                    llPromoChild.setVisibility(View.GONE);
                else
                    llPromoChild.setVisibility(View.VISIBLE);
                setActionTexts();
                break;
            case R.id.rlTipHeader:
                if (llTipChild.getVisibility() == View.VISIBLE)
                    llTipChild.setVisibility(View.GONE);
                else
                    llTipChild.setVisibility(View.VISIBLE);
                setActionTexts();
                break;
            // Tapping the selected preset again clears every preset and the tip. Otherwise this
            // preset alone is highlighted and its value becomes the tip. Both paths then request
            // the bill again outside taxi mode and close the tip panel.
            case R.id.tvTip1:
                if (isTip1Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                    selectedTipPercent = 0.0;
                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip != 0.0 ? "" + tip : null);
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                } else {
                    selectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    // Strips the bracket left over from the configured list, so an entry "[5"
                    // parses as 5.0.
                    tip = Double.parseDouble(tipDefaultValues.get(0).replace("[", ""));
                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip + "");
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                    selectedTipPercent = tip;
                }

                if (!Utils.isTaxiApp()) {
                    getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
                }
                llTipChild.setVisibility(View.GONE);
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
                Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", b);
                break;
            // Same toggle as the first preset, using the second configured value. In taxi mode,
            // tip_amount is written as null when that value is 0.
            case R.id.tvTip2:
                if (isTip2Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                    selectedTipPercent = 0.0;
                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip != 0.0 ? "" + tip : null);
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }

                } else {
                    unSelectTip1();
                    selectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = Double.parseDouble(tipDefaultValues.get(1));
                    if (Utils.isTaxiApp()) {
                        hashMapCreateTask.put("tip_amount", tip != 0.0 ? "" + tip : null);
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                    selectedTipPercent = tip;
                }
                if (!Utils.isTaxiApp()) {
                    getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
                }
                llTipChild.setVisibility(View.GONE);
                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
                Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", b);
                break;
            // Same toggle again, using the third configured value.
            case R.id.tvTip3:
                if (isTip3Selected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                    selectedTipPercent = 0.0;
                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip != 0.0 ? "" + tip : null);
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                } else {
                    unSelectTip1();
                    unSelectTip2();
                    selectTip3();
                    unSelectTipOther();
                    tip = Double.parseDouble(tipDefaultValues.get(2));
                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip + "");
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                    selectedTipPercent = tip;
                }
                if (!Utils.isTaxiApp()) {
                    getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
                }
                llTipChild.setVisibility(View.GONE);
                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
                Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", b);
                break;
            // The fourth option parses its own label back into a number after removing the
            // currency code or the % sign; a label of 7.5% gives 7.5. The label holds the last
            // preset, or the value set by notifyTip.
            case R.id.tvTipOther:
                if (isTipOtherSelected) {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    unSelectTipOther();
                    tip = 0;
                    selectedTipPercent = 0.0;
                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip != 0.0 ? "" + tip : null);
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                } else {
                    unSelectTip1();
                    unSelectTip2();
                    unSelectTip3();
                    selectTipOther();
                    if (AppConfig.getTipType(mActivity) == 0)
                        tip = Double.parseDouble(tvTipOther.getText().toString().replace(Utils.getCurrencyCode(), ""));
                    else
                        tip = Double.parseDouble(tvTipOther.getText().toString().replace("%", ""));

                    if (Utils.isTaxiApp() && tip != 0.0) {
                        hashMapCreateTask.put("tip_amount", tip + "");
                        hashMapCreateTask.put("tip_type", AppConfig.getTipType(mActivity) + "");
                    }
                    selectedTipPercent = tip;
                }
                if (!Utils.isTaxiApp()) {
                    getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
                }
                llTipChild.setVisibility(View.GONE);
                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "tip_applied_payment");
                Dependencies.mFirebaseAnalytics.logEvent("tip_applied_payment", b);
                break;
        }
    }

    /**
     * <p>This is apply method</p>
     *
     * @param promo promo
     */
    public void apply(final String promo) {
        // Sends the typed code with the current fare's pickups. If sendPayment is missing or
        // serialising fails, the exception is swallowed and the pickups field is left out.
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("promo_code", promo)
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(this))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(this))
                .add("app_version", Dependencies.getAppVersionCode(this))
                .add("app_device_type", Dependencies.getDeviceType());
        try {
            builder.add("pickups", String.valueOf(getPickUp(sendPayment.getData().getPickups())));
        } catch (Exception e) {
        }

        RestClient.getApiInterface(this).applyPromo(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            public void success(BaseModel body) {
                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    applyPromo.setData(body.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (promoList.size() > 0)
                    promoList.clear();
                if (applyPromo.getData() != null) {
                    if (applyPromo.getData().getPromos() != null)
                        promoList.addAll(applyPromo.getData().getPromos());
                    if (applyPromo.getData().getCoupons() != null)
                        promoList.addAll(applyPromo.getData().getCoupons());
                }

                // Looks for the typed code in the returned list, ignoring case. A match is marked
                // selected, and its benefit, value and ids are stored before prices are requested
                // again: a bill outside taxi mode, otherwise a fare estimate when fare data
                // exists. An unknown code only replaces the list.
                for (int i = 0; i < promoList.size(); i++) {
                    if (promoList.get(i).getPromo_code().equalsIgnoreCase(promo)) {
                        MakePaymentActivity.this.benefitType = promoList.get(i).getBenefit_type();
                        MakePaymentActivity.this.promoValue = promoList.get(i).getPromo_value();
                        promoList.get(i).isSelected = true;
                        promoID = promoList.get(i).getPromo_id();
                        accessID = promoList.get(i).getAccess_id();
                        MakePaymentActivity.this.selectedPromoCode = promo;
                        MakePaymentActivity.this.setData();
                        if (!Utils.isTaxiApp()) {
                            getBillBreakdowns(promoList.get(i).getBenefit_type(), promoList.get(i).getPromo_value(), MakePaymentActivity.this.selectedPromoCode);
                        } else if (sendPayment != null)
                            fareEstimate(false);
                    }
                }
                // Stores the new list in userData's vendor promos; a successful booking or payment
                // later clears every selected flag there.
                userData.getData().getVendorPromos().setPromos(promoList);
                Log.e("userData", "" + userData.getData().getVendorPromos().getPromos());
                promosAdapter = new PromosAdapter(MakePaymentActivity.this, promoList);
                promosRV.setAdapter(promosAdapter);
                llPromoChild.setVisibility(View.GONE);
                etSelectedPromoCode.setText("");
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", p);
                p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "promo_applied");
                Dependencies.mFirebaseAnalytics.logEvent("promo_applied", p);
            }

            @Override
            public void failure(APIError error) {
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Utils.hideSoftKeyboard(this);
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 510:
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                    if (data.getExtras().getString("success_message") != null)
                        Utils.snackbarSuccess(this, data.getExtras().getString("success_message"), rvPaymentCardList);
                    // A failure or neutral message from the waiting screen is passed back to the
                    // caller as RESULT_OK and this screen exits. The neutral message is forwarded
                    // as an empty string.
                    if (data.getExtras().getString("failure_message") != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("failure_message", data.getExtras().getString("failure_message"));
                        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                        Transition.exit(this);
                    }
                    if (data.getExtras().getString("neutral_message") != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("neutral_message", "");
                        setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                        Transition.exit(this);
                    }
                }
                break;
            case 513:
                // A picked drop location starts a fare estimate that rebuilds the pickup
                // meta-data. Missing coordinates read as 0.
                if (resultCode == Activity.RESULT_OK) {
                    dropLatitude = data.getDoubleExtra("latitude", 0);
                    dropLongitude = data.getDoubleExtra("longitude", 0);
                    dropAddress = data.getStringExtra("address");
                    fareEstimate(true);
                    dropLocationAddedFromPayment = true;
                }
                break;
            case 519:
                if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                    // A missing key reads as false, so the next onResume keeps the current list
                    // instead of fetching it.
                    hitFetchMerchantCard = data.getExtras().getBoolean("hitFetchMerchantCard");
                }
                break;
            case 517:
                if (resultCode == Activity.RESULT_OK) {
                    // The web view reports its outcome as boolean extras; the failure flag is
                    // checked first, then the success flag.
                    if (data != null && data.getBooleanExtra("failure_message", false)) {
                        Utils.snackBar(mActivity, getString(R.string.my_paga_error));
                    } else if ((data != null && data.getBooleanExtra("success_message", false))) {
                        Utils.snackBar(mActivity, getString(R.string.my_paga_success));
                    }
                    if (data != null && data.getExtras() != null) {
                        hitFetchMerchantCard = data.getExtras().getBoolean("hitFetchMerchantCard");
                    }
                }
                break;
        }
    }

    /**
     * Posts hashMapFareEstimate again. On success, the response replaces sendPayment and the
     * create-task meta-data, the amounts and the list are refreshed. When the address changed, the
     * request's pickup_meta_data is first rebuilt from the drop location and the category.
     */
    private void fareEstimate(boolean isAddressChanged) {
        if (isAddressChanged) {
            hashMapFareEstimate.remove("pickup_meta_data");
            hashMapFareEstimate.put("pickup_meta_data", "" + getMetaData(userData.getData().getUserOptions()));
        }
        RestClient.getApiInterface(this).fareEstimate(hashMapFareEstimate).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel body) {
                SendPaymentForTask sendPayment = new SendPaymentForTask();
                try {
                    sendPayment.setData(body.toResponseModel(com.mivalio.models.SendPaymentTask.Data.class));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The booking meta-data is rebuilt from the user options every time and then
                // patched with promo and tip. The later booking thus carries the new drop location
                // and this estimate's discount.
                hashMapCreateTask.remove("pickup_meta_data");
                hashMapCreateTask.put("pickup_meta_data", "" + getMetaData(userData.getData().getUserOptions()));
                availableDiscount = sendPayment.getData().getDiscount();
                updateHashMapPromoCode(tip);
                // Replaced only after the meta-data is rebuilt. setData then shows the new fare
                // range in the taxi header.
                MakePaymentActivity.this.sendPayment = sendPayment;
                setData();
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", p);

            }

            @Override
            public void failure(APIError error) {
                Bundle p = new Bundle();
                p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
            }
        });
    }

    /**
     * Turns the user option items into a JSON array of label and data objects. Table and Checklist
     * items are skipped, and Image items send their string list as JSON array text. Known labels
     * take their value from the category, the drop location, the method setting or the currency;
     * any other label keeps the item's own data as text. For example, destinationAddress yields
     * that label with dropAddress as its data.
     */
    private JSONArray getMetaData(UserOptions userOptions) {
        JSONArray jsonArray = new JSONArray();
        for (Item item : userOptions.getItems()) {
            switch (item.getDataType()) {
                case "Image":
                    break;
            }
            JSONObject jsonObject = new JSONObject();
            String metaData = item.getData().toString();
            try {
                // Image data is cast to a list of strings. A JSONException while filling one item
                // drops only that item from the array.
                if (item.getDataType().equalsIgnoreCase("Image") && !item.getData().toString().isEmpty()) {
                    JSONArray images = new JSONArray();
                    for (String image : (ArrayList<String>) item.getData()) {
                        images.put(image);
                    }
                    metaData = images.toString();
                }
                if (item.getDataType().equalsIgnoreCase("Table") || item.getDataType().equalsIgnoreCase("Checklist"))
                    continue;
                jsonObject.put("label", item.getLabel());
                // Labels are compared ignoring case, except currencySymbol, which must match
                // exactly.
                if (item.getLabel().equalsIgnoreCase("baseFare")) {
                    jsonObject.put("data", categoryDetail.getBaseFare());
                } else if (item.getLabel().equalsIgnoreCase("distanceFare")) {
                    jsonObject.put("data", categoryDetail.getPerKilometerCharges());
                } else if (item.getLabel().equalsIgnoreCase("timeFare")) {
                    jsonObject.put("data", categoryDetail.getPerMinuteCharges());
                } else if (item.getLabel().equalsIgnoreCase("destinationAddress")) {
                    jsonObject.put("data", dropAddress);
                } else if (item.getLabel().equalsIgnoreCase("destinationLatitude")) {
                    // Coordinates go out as text. Before any drop location is picked they read
                    // "null" through string concatenation.
                    jsonObject.put("data", "" + dropLatitude);
                } else if (item.getLabel().equalsIgnoreCase("destinationLongitude")) {
                    jsonObject.put("data", "" + dropLongitude);
                } else if (item.getLabel().equalsIgnoreCase("paymentMethod")) {
                    jsonObject.put("data", valueEnabledPayment);
                } else if (item.getLabel().equalsIgnoreCase("paymentMode")) {
                    jsonObject.put("data", Constants.PaymentValue.getPymentModeByIntValue(this, valueEnabledPayment));
                } else if (item.getLabel().equalsIgnoreCase("categoryId")) {
                    jsonObject.put("data", categoryDetail.getCategoryId());
                } else if (item.getLabel().equalsIgnoreCase("cancellationCharges")) {
                    jsonObject.put("data", categoryDetail.getCancellationCharges());
                } else if (item.getLabel().equals("currencySymbol")) {
                    jsonObject.put("data", Utils.getCurrencyCode());
                } else
                    jsonObject.put("data", metaData);
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;


    }

    /**
     * Installs a new adapter over the list and picks a default method. It also updates the
     * add-option button and the empty-state text, and writes the choice into the meta-data. With a
     * remembered card id the whole list is scanned for it; otherwise the rules below run on the
     * first pass only, and the loop then breaks.
     */
    private void setPaymentAdapter(List<Datum> paymentList, boolean monthlyInvoice) {
        if (paymentList.size() > 0) {
            // The adapter gets the verified flag from the fetched payment settings, or 0 when no
            // settings were fetched.
            mAdapter = new PaymentListAdapter(mActivity, paymentList, paymentMethods != null && paymentMethods.getData() != null ? paymentMethods.getData().getPagaSettings().getIsPagaVerified() : 0);
            rvPaymentCardList.setAdapter(mAdapter);
            for (int i = 0; i < paymentList.size(); i++) {
                // With a remembered card id, the loop runs over the whole list and marks only the
                // matching card. For COD jobs, or when taskMap is null, no flag is changed.
                if (selectedCardId != null) {
                    if (taskMap != null && !taskMap.containsKey("is_cod_job")) {
                        if (selectedCardId.equals(paymentList.get(i).getCardId())) {
                            paymentList.get(i).selectedCard = true;
                            adapterPos = i;
                            isCardSelected = true;
                        } else
                            paymentList.get(i).selectedCard = false;
                    }
                    continue;
                }
                // Monthly invoicing always takes the first entry.
                if (userData.getData().getVendorDetails().getIsMonthlyInvoice() == 1) {
                    paymentList.get(0).selectedCard = true;
                    adapterPos = 0;
                    isCardSelected = true;
                } else if (!isCardSelected && userData.getData().getVendorDetails().getDefaultPaymentOption() == 1/* default my paga*/ && paymentMethods != null && paymentMethods.getData() != null && paymentMethods.getData().getPagaSettings().getIsPagaVerified() == 1) {
                    paymentList.get(0).selectedCard = true;
                    adapterPos = 0;
                    isCardSelected = true;
                } else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 3 && !isMultipleDeliveries) {
                    paymentList.get(paymentList.size() - 1).selectedCard = true;
                    adapterPos = paymentList.size() - 1;
                    isCardSelected = true;
                } else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 0 && !isMultipleDeliveries) {
                    if (taskMap == null || taskMap.containsKey("is_cod_job") || paymentList.size() <= 1) {
                        adapterPos = 0;
                        isCardSelected = true;
                    } else {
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
            mAdapter.notifyDataSetChanged();
            // The button reads add another method when the first entry is a saved card, and add a
            // card otherwise.
            if (paymentList.get(0).getCardId() != null) {
                ivAddPaymentOptions.setText(getString(R.string.add_another_method));
            } else {
                ivAddPaymentOptions.setText(getString(R.string.add_a_card));
            }
            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        }
        // In the end the empty-state text is visible only for an empty list.
        if (paymentList.size() == 0) {
            ivAddPaymentOptions.setText(getString(R.string.add_a_card));
            tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        } else {
            tvNoPaymentCardFound.setVisibility(View.GONE);
        }
        // Except on the monthly invoice path, the add-option button and its message show for every
        // method setting other than cash.
        if (!monthlyInvoice) {
            ivAddPaymentOptions.setVisibility(valueEnabledPayment == Utils.PAYMENT_CASH ? View.GONE : View.VISIBLE);
            tvPaystackMsg.setVisibility(valueEnabledPayment == Utils.PAYMENT_CASH ? View.GONE : View.VISIBLE);
        }
        // Writes the preselected method into the meta-data, so it stays correct even if the user
        // submits without tapping an entry.
        if (adapterPos != null)
            updateHashMapPaymentMethod(adapterPos);
        // COD jobs never show the add-option button, whatever was decided above.
        if (taskMap != null && taskMap.containsKey("is_cod_job"))
            ivAddPaymentOptions.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        if (!isPendingPayment) {
            if (dropAddress != null && dropLatitude != null && dropLongitude != null) {
                Bundle bundle = new Bundle();
                bundle.putDouble("latitude", dropLatitude);
                bundle.putDouble("longitude", dropLongitude);
                bundle.putString("destinationAddress", dropAddress);
                setResult(Activity.RESULT_OK, new Intent().putExtras(bundle));
                Transition.exit(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * Patches the promoUsed, discount and tipGiven entries in up to three meta-data strings:
     * taskMap's pickup_meta_data and meta_data, and hashMapCreateTask's pickup_meta_data. Each
     * string is parsed, the matching entries are rewritten, and the array is written back. A parse
     * failure is printed and leaves that string unchanged.
     */
    private void updateHashMapPromoCode(Double tipAmountMerchant) {
        if (taskMap != null && taskMap.containsKey("pickup_meta_data")) {
            try {
                JSONArray jsonArray = new JSONArray(taskMap.get("pickup_meta_data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    // Labels must match exactly. In taxi mode discount is always "-". tipGiven
                    // gets the given amount when tips are taken at this location, "-" when they
                    // are required elsewhere, and "NA" when tips are not required.
                    if (jsonObject.has("label") && jsonObject.get("label").equals("promoUsed")) {
                        jsonObject.put("data", Utils.assign(selectedPromoCode));
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("discount")) {
                        jsonObject.put("data", Utils.isTaxiApp() ? "-" : Utils.assign(availableDiscount));
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("tipGiven")) {
                        jsonObject.put("data", AppConfig.isTipRequired(mActivity) ?
                                (AppConfig.isTipLocation(mActivity) ? tipAmountMerchant : "-") : "NA");
                        jsonArray.put(i, jsonObject);
                    }
                }
                // Writing back is required: the map holds text, so changes to the parsed array
                // would be lost without this put.
                taskMap.put("pickup_meta_data", "" + jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same three labels are patched in the task's own meta_data string.
        if (taskMap != null && taskMap.containsKey("meta_data")) {
            try {
                JSONArray jsonArray = new JSONArray(taskMap.get("meta_data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("label") && jsonObject.get("label").equals("promoUsed")) {
                        jsonObject.put("data", Utils.assign(selectedPromoCode));
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("discount")) {
                        jsonObject.put("data", Utils.isTaxiApp() ? "-" : Utils.assign(availableDiscount));
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("tipGiven")) {
                        jsonObject.put("data", AppConfig.isTipRequired(mActivity) ?
                                (AppConfig.isTipLocation(mActivity) ? tipAmountMerchant : "-") : "NA");
                        jsonArray.put(i, jsonObject);
                    }
                }
                taskMap.put("meta_data", "" + jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The same patch runs on the taxi booking map, so both flows carry the current promo,
        // discount and tip.
        if (hashMapCreateTask != null && hashMapCreateTask.containsKey("pickup_meta_data")) {
            try {
                JSONArray jsonArray = new JSONArray(hashMapCreateTask.get("pickup_meta_data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("label") && jsonObject.get("label").equals("promoUsed")) {
                        jsonObject.put("data", Utils.assign(selectedPromoCode));
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("discount")) {
                        jsonObject.put("data", Utils.isTaxiApp() ? "-" : Utils.assign(availableDiscount));
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("tipGiven")) {
                        jsonObject.put("data", AppConfig.isTipRequired(mActivity) ?
                                (AppConfig.isTipLocation(mActivity) ? tipAmountMerchant : "-") : "NA");
                        jsonArray.put(i, jsonObject);
                    }
                }
                hashMapCreateTask.put("pickup_meta_data", "" + jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes the chosen entry's method value and mode name into the paymentMethod and paymentMode
     * meta-data. Only one map is patched: taskMap's pickup_meta_data when present, otherwise
     * hashMapCreateTask's.
     */
    private void updateHashMapPaymentMethod(int adapterPos) {
        if (taskMap != null && taskMap.containsKey("pickup_meta_data")) {
            try {
                JSONArray jsonArray = new JSONArray(taskMap.get("pickup_meta_data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("label") && jsonObject.get("label").equals("paymentMethod")) {
                        // An index outside paymentList throws IndexOutOfBoundsException. The catch
                        // prints it and the string stays unchanged.
                        jsonObject.put("data", "" + paymentList.get(adapterPos).getPaymentMethod());
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("paymentMode")) {
                        jsonObject.put("data", "" + Constants.PaymentValue.getPymentModeByIntValue(mActivity, paymentList.get(adapterPos).getPaymentMethod()));
                        jsonArray.put(i, jsonObject);
                    }
                }
                taskMap.put("pickup_meta_data", "" + jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (hashMapCreateTask != null && hashMapCreateTask.containsKey("pickup_meta_data")) {
            try {
                JSONArray jsonArray = new JSONArray(hashMapCreateTask.get("pickup_meta_data"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("label") && jsonObject.get("label").equals("paymentMethod")) {
                        jsonObject.put("data", "" + paymentList.get(adapterPos).getPaymentMethod());
                        jsonArray.put(i, jsonObject);
                    }
                    if (jsonObject.has("label") && jsonObject.get("label").equals("paymentMode")) {
                        jsonObject.put("data", "" + Constants.PaymentValue.getPymentModeByIntValue(mActivity, paymentList.get(adapterPos).getPaymentMethod()));
                        jsonArray.put(i, jsonObject);
                    }
                }
                hashMapCreateTask.put("pickup_meta_data", "" + jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for confirmation, then settles the pending amount with the chosen entry's card id and
     * method. On success it refreshes the categories through CommonAPIUtils and clears every
     * promo's selected flag; a failure is only logged to analytics.
     */
    private void makePendingPayment(int adapterPos) {

        new OptionsDialog.Builder(mActivity).message(R.string.are_you_sure_pay_pending_payment).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle bundle) {

                CommonParams commonParams = new CommonParams.Builder()
                        .add("access_token", Dependencies.getAccessToken(mActivity))
                        .add("device_token", Dependencies.getDeviceToken(mActivity))
                        .add("app_version", Dependencies.getAppVersionCode(mActivity))
                        .add("app_device_type", Dependencies.getDeviceType())
                        .add("app_access_token", userData.getData().getAppAccessToken())
                        .add("user_id", userData.getData().getVendorDetails().getUserId())
                        .add("card_id", paymentList.get(adapterPos).getCardId())
                        .add("payment_method", "" + paymentList.get(adapterPos).getPaymentMethod())
                        .add("form_id", "" + userData.getData().getFormSettings().get(0).getFormId())
                        .build();
                RestClient.getApiInterface(mActivity).makePendingPayment(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel body) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(UserData.class.getName(), userData);
                        CommonAPIUtils.getSuperCategories(userData, mActivity, false, true, new Bundle());
                        for (int i = 0; i < MakePaymentActivity.this.userData.getData().getVendorPromos().getPromos().size(); i++) {
                            MakePaymentActivity.this.userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                        }
                        Bundle p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", p);
                    }

                    @Override
                    public void failure(APIError error) {
                        Bundle p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
                    }
                });
            }

            @Override
            public void performNegativeAction(int purpose, Bundle bundle) {
            }


        }).build().show();
    }

    /**
     * Confirms, then fills the taxi map with amount (the bill's, else the fare estimate's),
     * currency, method, fleet and promo before booking.
     */
    private void createBookingTaxi(int adapterPos) {
        // In the confirmation text, the lower-cased word for task is replaced with the text from
        // Utils.getCallTaskAs for this account.
        String message = getString(R.string.are_you_sure_book_this_task)
                .replace(getString(R.string.task_en).toLowerCase(),
                        Utils.getCallTaskAs(userData, true, false));
        new OptionsDialog.Builder(mActivity).message(message).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle bundle) {
                if (sendPayment != null) {
                    hashMapCreateTask.put("amount", "" + (billBreakDown != null ? billBreakDown.getData().getActualAmount() : sendPayment.getData().getPerTaskCost()));
                    hashMapCreateTask.put("currency_id", "" + sendPayment.getData().getCurrency().getCurrencyId());
                } else {
                    hashMapCreateTask.put("currency_id", Utils.getCurrencyId());
                }
                if (paymentList.get(adapterPos).getCardId() != null) {
                    hashMapCreateTask.put("card_id", paymentList.get(adapterPos).getCardId());
                }
                hashMapCreateTask.put("payment_method", "" + paymentList.get(adapterPos).getPaymentMethod());
                if (currentFleetId != null) {
                    hashMapCreateTask.put("fleet_id", String.valueOf(currentFleetId));
                }
                // access_id is sent when both ids are known, promo_id when only the promo id is.
                // With no promo, both keys are removed so values from earlier attempts are not
                // sent.
                if (accessID != null && promoID != null) {
                    hashMapCreateTask.put("access_id", String.valueOf(accessID));
                } else if (accessID == null && promoID != null) {
                    hashMapCreateTask.put("promo_id", String.valueOf(promoID));
                } else {
                    if (hashMapCreateTask.containsKey("access_id"))
                        hashMapCreateTask.remove("access_id");
                    if (hashMapCreateTask.containsKey("promo_id"))
                        hashMapCreateTask.remove("promo_id");
                }
                // A scheduled booking whose time fails Utils.isScheduledTask with the form's
                // offset is stopped by an alert that leaves the screen. An immediate booking is
                // stamped with the current time in the pattern shown.
                if (isScheduledBooking) {
                    if (!Utils.isScheduledTask(mActivity, new Date(), hashMapCreateTask.get("job_pickup_datetime"), userData.getData().getFormSettings().get(0).getScheduleOffsetTime())) {
                        new AlertDialog.Builder(mActivity).message(R.string.please_reselect_your_schedule_date_time).button(R.string.ok_text).listener(new AlertDialog.Listener() {
                            @Override
                            public void performPostAlertAction(int purpose, Bundle bundle) {
                                MakePaymentActivity.this.onBackPressed();
                            }
                        }).build().show();
                        return;
                    }
                } else {
                    hashMapCreateTask.put("job_pickup_datetime", DateUtils.getInstance().getFormattedDate(new Date(), "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"));
                }

                // Runs last, so the meta-data sent reflects the final promo and tip; with no tip,
                // no tip amount is sent.
                if (tip == 0.0) hashMapCreateTask.remove("tip_amount");
                updateHashMapPromoCode(tip);
                RestClient.getApiInterface(mActivity).createBookingTaxi(hashMapCreateTask).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
                    @Override
                    public void success(BaseModel body) {
                        CreateBookingResponse createBookingResponse = new CreateBookingResponse();
                        try {
                            createBookingResponse.setMessage(body.getMessage());
                            createBookingResponse.setData(body.toResponseModel(com.mivalio.models.createBookingData.Data.class));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Bundle bundle = new Bundle();
                        // When the form enables the waiting screen and the booking is not
                        // scheduled, WaitingActivity opens under request code 510, and
                        // onActivityResult handles its result. Otherwise the success screen opens
                        // directly.
                        if (userData.getData().getFormSettings().get(0).getShowWaitingScreen() == 1 && !isScheduledBooking) {
                            bundle.putSerializable(UserData.class.getName(), userData);
                            bundle.putParcelable("create_booking_response", createBookingResponse);
                            Transition.transitForResult(mActivity, WaitingActivity.class, 510, bundle);
                        } else {
                            bundle = new Bundle();
                            bundle.putString("success_message", createBookingResponse.getMessage());
                            bundle.putSerializable(UserData.class.getName(), userData);
                            Transition.transitBookingSuccess(mActivity, bundle);
                        }
                        // Clears every promo's selected flag in the shared userData, so screens
                        // that read it next see no promo chosen.
                        for (int i = 0; i < MakePaymentActivity.this.userData.getData().getVendorPromos().getPromos().size(); i++) {
                            MakePaymentActivity.this.userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                        }
                        if (dropLocationAddedFromPayment) {
                            Bundle p = new Bundle();
                            p.putString(FirebaseAnalytics.Param.ITEM_ID, "taxi_drop_location_added_payment");
                            Dependencies.mFirebaseAnalytics.logEvent("taxi_drop_location_added_payment", p);
                        }
                        Bundle p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                        Dependencies.mFirebaseAnalytics.logEvent("api_success", p);
                        p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "booking_created");
                        Dependencies.mFirebaseAnalytics.logEvent("booking_created", p);
                    }

                    @Override
                    public void failure(APIError error) {
                        Bundle p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
                    }
                });
            }

            @Override
            public void performNegativeAction(int purpose, Bundle bundle) {

            }
        }).build().show();
    }

    /**
     * Confirms, then fills taskMap from the bill, the fare data, the chosen method and the promo.
     * It adds tags and the serialised pickups and deliveries, then posts the task. On success a
     * cashback dialog may come before the success screen. It expects a loaded bill.
     */
    private void createTaskViaVendor(int adapterPos) {
        String message = getString(R.string.are_you_sure_book_this_task)
                .replace(getString(R.string.task_en).toLowerCase(),
                        Utils.getCallTaskAs(userData, true, false));
        new OptionsDialog.Builder(mActivity).message(message).listener(new OptionsDialog.Listener() {
            @Override
            public void performPositiveAction(int purpose, Bundle bundle) {
                Bundle b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, "proceed_to_pay_final");
                Dependencies.mFirebaseAnalytics.logEvent("proceed_to_pay_final", b);

                // A zero tip removes tip_amount, so no value from an earlier attempt is sent.
                if (tip != 0.0)
                    taskMap.put("tip_amount", "" + tip);
                else
                    taskMap.remove("tip_amount");
                taskMap.put("surge_cost", "" + billBreakDown.getData().getSurgePricing());
                taskMap.put("surge_type", "" + billBreakDown.getData().getSurgeType());
                if (sendPayment != null) {
                    // amount is the bill's actual amount, not the payable amount. Insurance and
                    // service charge come from onCreate, and the currency from the fare data.
                    taskMap.put("amount", "" + billBreakDown.getData().getActualAmount());
                    taskMap.put("insurance_amount", "" + insuranceAmt);
                    taskMap.put("total_service_charge", "" + serviceCharge);
                    taskMap.put("currency_id", "" + sendPayment.getData().getCurrency().getCurrencyId());
                } else {
                    taskMap.put("currency_id", Utils.getCurrencyId());
                }
                taskMap.put("total_no_of_tasks", String.valueOf(totalNoOfTasks));
                if (paymentList.get(adapterPos).getCardId() != null) {
                    taskMap.put("card_id", paymentList.get(adapterPos).getCardId());
                }
                // When the bill's payable amount is 0, a non-COD task not billed at month end
                // sends the fixed code 2097152 instead of the chosen method.
                if (billBreakDown != null && billBreakDown.getData().getPaybleAmount() == 0 && paymentList.get(adapterPos).getPaymentMethod() != Utils.PAYMENT_END_MONTH && (taskMap != null && !taskMap.containsKey("is_cod_job")))
                    taskMap.put("payment_method", "2097152");
                else
                    taskMap.put("payment_method", "" + paymentList.get(adapterPos).getPaymentMethod());
                if (currentFleetId != null) {
                    taskMap.put("fleet_id", String.valueOf(currentFleetId));
                }
                if (accessID != null && promoID != null) {
                    taskMap.put("access_id", String.valueOf(accessID));
                } else if (accessID == null && promoID != null) {
                    taskMap.put("promo_id", String.valueOf(promoID));
                } else {
                    if (taskMap.containsKey("access_id"))
                        taskMap.remove("access_id");
                    if (taskMap.containsKey("promo_id"))
                        taskMap.remove("promo_id");
                }

                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, paymentList.get(adapterPos).getLast4Digits());
                Dependencies.mFirebaseAnalytics.logEvent("payment_method_used", b);

                // Builds a comma-separated list of the distinct tags from the selected products,
                // in first-seen order; tags a, b, a give "a,b".
                if (AppConfig.getConfig(mActivity).getIsTagsEnabled()) {
                    StringBuilder tagsStringBuilder = new StringBuilder();
                    ArrayList<String> tags = new ArrayList<>();

                    for (int i = 0; i < Dependencies.getSelectedProductsArrayList().size(); i++) {
                        Boolean checkTagDuplicasy = false;
                        String tagName = Dependencies.getSelectedProductsArrayList().get(i).getTag();
                        Log.e("tagName", "<<<<<< " + tagName);
                        for (int j = 0; j < tags.size(); j++) {
                            //compare with stored values
                            if (tags.get(j).equals(tagName))
                                checkTagDuplicasy = true;
                        }
                        // If tags are unique, add to arraylist && arraystringbuilder
                        if (!checkTagDuplicasy) {
                            tags.add(tagName);
                            // Example tag - stringbuilder => tag1
                            // Example tag - stringbuilder => tag1,tag2
                            if (tagsStringBuilder.length() > 0)
                                tagsStringBuilder.append(",");

                            tagsStringBuilder.append(tagName);
                        }
                    }
                    Log.e(TAG, "<<<<<< " + tagsStringBuilder);
                    taskMap.put("tags", tagsStringBuilder.toString());
                }

                // Old pickups and deliveries are removed first. If serialising then fails, the key
                // is left out instead of keeping stale data.
                taskMap.remove("pickups");
                taskMap.remove("deliveries");
                try {
                    taskMap.put("pickups", String.valueOf(getPickUp(sendPayment.getData().getPickups())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    taskMap.put("deliveries", String.valueOf(getDeliveries(sendPayment.getData().getDeliveries())));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                taskMap.put("sareaId", String.valueOf(sendPayment.getData().getSareaId()));
                b = new Bundle();
                b.putString(FirebaseAnalytics.Param.ITEM_ID, tvTotal.getText().toString());
                Dependencies.mFirebaseAnalytics.logEvent("payment_method_used", b);

                // COD jobs add the cash-handling figures from the bill and, once the dialog has
                // been shown, the payer choice, coded as in getBillBreakdowns.
                if (taskMap.containsKey("is_cod_job")) {
                    taskMap.put("cash_handling_charges", "" + billBreakDown.getData().getCashHandlingCharge());
                    taskMap.put("cash_handling_percentage", "" + billBreakDown.getData().getCashHandlingPercentage());
                    taskMap.put("net_processed_amount", "" + billBreakDown.getData().getNetProcessedAmount());
                    taskMap.put("kwister_cash_handling_charge", "" + billBreakDown.getData().getKwiksterCashHandlingCharge());
                    if (codDialogCount > 0) {
                        if (isPayByMerchant)
                            taskMap.put("delivery_charge_by_buyer", "1");
                        else
                            taskMap.put("delivery_charge_by_buyer", "2");
                    }
                }

                for (String key : taskMap.keySet()) {
                    Log.e("hashmap ::", key + " = " + taskMap.get(key));
                }
                RestClient.getApiInterface(mActivity).createTaskViaVendor(taskMap).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
                    @Override
                    public void success(BaseModel body) {
                        CreateTaskData createTaskData = body.toResponseModel(CreateTaskData.class);
                        // A one-element array holds the bundle so the lambda below, which cannot
                        // reassign a captured local, can put fresh bundles in for the analytics
                        // events.
                        Bundle[] bundles = {new Bundle()};
                        bundles[0].putString("success_message", body.getMessage());
                        bundles[0].putSerializable(UserData.class.getName(), userData);
                        for (int i = 0; i < MakePaymentActivity.this.userData.getData().getVendorPromos().getPromos().size(); i++) {
                            MakePaymentActivity.this.userData.getData().getVendorPromos().getPromos().get(i).setSelected(false);
                        }

                        Batch.User.trackEvent("confirmed_order");
                        // With a positive cashback, the dialog shows first and the success screen
                        // opens from its listener; otherwise the success screen opens at once.
                        if (createTaskData.getCashback() > 0) {
                            new CashbackDialog.Builder(MakePaymentActivity.this).message(getResources().getString(R.string.cashback_dialog_text_1).replace("XXX", userData.getData().getVendorDetails().getFirstName())).message1(getResources().getString(R.string.cashback_dialog_text_2).replace("XXX", String.valueOf(createTaskData.getCashback()))).message2(getResources().getString(R.string.cashback_dialog_text_3)).listener((dialogPurpose, dialogBundle) -> {
                                Transition.transitBookingSuccess(mActivity, bundles[0]);
                                bundles[0] = new Bundle();
                                bundles[0].putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                                Dependencies.mFirebaseAnalytics.logEvent("api_success", bundles[0]);
                                bundles[0] = new Bundle();
                                bundles[0].putString(FirebaseAnalytics.Param.ITEM_ID, "booking_created");
                                Dependencies.mFirebaseAnalytics.logEvent("booking_created", bundles[0]);
                            }).build().show();
                        } else {
                            Transition.transitBookingSuccess(mActivity, bundles[0]);
                            bundles[0] = new Bundle();
                            bundles[0].putString(FirebaseAnalytics.Param.ITEM_ID, "api_success");
                            Dependencies.mFirebaseAnalytics.logEvent("api_success", bundles[0]);
                            bundles[0] = new Bundle();
                            bundles[0].putString(FirebaseAnalytics.Param.ITEM_ID, "booking_created");
                            Dependencies.mFirebaseAnalytics.logEvent("booking_created", bundles[0]);
                        }
                    }

                    @Override
                    public void failure(APIError error) {
                        // TIME_EXPIRED_ERROR alerts, then finishes the screen with
                        // RESULT_CANCELED. Any other error shows a snackbar and keeps the screen
                        // open.
                        if (error.getStatusCode() == Codes.StatusCode.TIME_EXPIRED_ERROR.getStatusCode()) {
                            new AlertDialog.Builder(MakePaymentActivity.this).message(error.getMessage()).listener(new AlertDialog.Listener() {
                                @Override
                                public void performPostAlertAction(int purpose, Bundle bundle) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            }).build().show();
                        } else
                            Utils.snackBar(MakePaymentActivity.this, error.getMessage());
                        Bundle p = new Bundle();
                        p.putString(FirebaseAnalytics.Param.ITEM_ID, "api_failure");
                        Dependencies.mFirebaseAnalytics.logEvent("api_failure", p);
                    }
                });
            }

            @Override
            public void performNegativeAction(int purpose, Bundle bundle) {

            }
        }).build().show();

    }

    /**
     * Tip type 0 sends tip, which bill responses overwrite with the billed tip. Other types send
     * selectedTipPercent, which only the user's tip picks change.
     */
    private Double getSelectedTip() {
        return AppConfig.getTipType(mActivity) == 0 ?
                tip :
                selectedTipPercent;
    }

    /**
     * Public hook that sets isCardSelected. Submission needs it true together with a non-null
     * adapterPos.
     */
    public void setCardSelected(boolean cardSelected) {
        isCardSelected = cardSelected;
    }

    /**
     * Called when a method is picked in the list. It refreshes the payment meta-data and redraws
     * the bill once one is loaded (the taxi flow has none).
     */
    public void setAdapterPosition(int adapterPos) {
        // The index must refer to paymentList, because the meta-data update and later submission
        // read entries through it.
        this.adapterPos = adapterPos;
        updateHashMapPaymentMethod(adapterPos);
        if (billBreakDown != null) setBillBreakDowns();
    }

    /**
     * Public hook for a remembered card; setPaymentAdapter marks only the card with this id the
     * next time it runs.
     */
    public void setSelectedCardId(String cardId) {
        this.selectedCardId = cardId;
    }


    /**
     * Turns each pickup into an object with address, coordinates, time, contact, landmark,
     * template name and template_data. An empty list gives an empty array.
     */
    private JSONArray getPickUp(ArrayList<Pickup> pickups) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < pickups.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("address", pickups.get(i).getAddress());
            jsonObject.put("latitude", pickups.get(i).getLatitude());
            jsonObject.put("longitude", pickups.get(i).getLongitude());
            jsonObject.put("time", pickups.get(i).getTime());
            jsonObject.put("phone", pickups.get(i).getPhone());
            jsonObject.put("name", pickups.get(i).getName());
            jsonObject.put("email", pickups.get(i).getEmail());
            jsonObject.put("landmark", pickups.get(i).getLandmark());
            jsonObject.put("template_name", pickups.get(i).getTemplateName());

            JSONArray templateData = new JSONArray();
            // Null template data becomes an empty template_data array instead of being left out.
            if (pickups.get(i).getTemplateData() != null) {
                for (int j = 0; j < pickups.get(i).getTemplateData().size(); j++) {
                    JSONObject templateField = new JSONObject();
                    templateField.put("label", pickups.get(i).getTemplateData().get(j).getLabel());
                    templateField.put("data", pickups.get(i).getTemplateData().get(j).getData());
                    templateData.put(templateField);
                }
            }
            jsonObject.put("template_data", templateData);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }


    /**
     * Turns each delivery into an object with the same fields as a pickup, plus payment flags,
     * return-task flags, insurance and limit. Null template data again becomes an empty array.
     */
    private JSONArray getDeliveries(ArrayList<Delivery> deliveries) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < deliveries.size(); i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("address", deliveries.get(i).getAddress());
            jsonObject.put("latitude", deliveries.get(i).getLatitude());
            jsonObject.put("longitude", deliveries.get(i).getLongitude());
            jsonObject.put("time", deliveries.get(i).getTime());
            jsonObject.put("phone", deliveries.get(i).getPhone());
            jsonObject.put("name", deliveries.get(i).getName());
            jsonObject.put("email", deliveries.get(i).getEmail());
            jsonObject.put("landmark", deliveries.get(i).getLandmark());
            jsonObject.put("hadFixedPayment", deliveries.get(i).getHadFixedPayment());
            jsonObject.put("hadVairablePayment", deliveries.get(i).getHadVairablePayment());
            jsonObject.put("has_return_task", deliveries.get(i).getHasReturnTask());
            jsonObject.put("is_package_insured", deliveries.get(i).getIsPackageInsured());
            jsonObject.put("is_return_task", deliveries.get(i).getIsReturnTask());
            jsonObject.put("upto_limit", deliveries.get(i).getUptoLimit());
            jsonObject.put("insurance_amount", deliveries.get(i).getInsuranceAmount());
            jsonObject.put("template_name", deliveries.get(i).getTemplateName());

            JSONArray templateData = new JSONArray();
            if (deliveries.get(i).getTemplateData() != null) {
                for (int j = 0; j < deliveries.get(i).getTemplateData().size(); j++) {
                    JSONObject templateField = new JSONObject();
                    templateField.put("label", deliveries.get(i).getTemplateData().get(j).getLabel());
                    templateField.put("data", deliveries.get(i).getTemplateData().get(j).getData());
                    templateData.put(templateField);
                }
            }
            jsonObject.put("template_data", templateData);
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Shows the COD delivery-charges dialog. The literal 1200 in the title is replaced with the
     * payable amount, so a payable of 35.0 shows 35.0. The switch sets isPayByMerchant, the action
     * button requests the bill again and closes, and cancel leaves the screen. Closing with Back
     * or a tap outside only dismisses the dialog.
     */
    public void showDialog(Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_alert_delivery_charges);

        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(tvTitle.getText().toString().replace("1200", "" + billBreakDown.getData().getPaybleAmount()));
        SwitchCompat swCharges = dialog.findViewById(R.id.swCharges);
        swCharges.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isPayByMerchant = isChecked;
            }
        });
        Button btnAction = dialog.findViewById(R.id.btnAction);
        Button btnCancel = dialog.findViewById(R.id.btnCancel);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // By the time this runs, codDialogCount is already above 0, so the new request
                // includes delivery_charge_by_buyer from the switch.
                getBillBreakdowns(benefitType, promoValue, selectedPromoCode);
                dialog.dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakePaymentActivity.this.onBackPressed();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Opens the redirect URL from the fetched payment settings in WebViewActivity under request
     * code 517. It does nothing when no settings were fetched, and alerts when there is no
     * connection.
     */
    public void pagaLogin() {
        if (Utils.internetCheck(mActivity)) {
            if (paymentMethods != null && paymentMethods.getData() != null) {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url_webview", paymentMethods.getData().getPagaSettings().getRedirecturl());
                intent.putExtra("header_webview", getString(R.string.my_paga));
                startActivityForResult(intent, 517);
                overridePendingTransition(R.anim.right_in, R.anim.left_out);
            }
        } else new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
    }
}

/*
 * Shows the vendor's payment methods and promotions, and lets the user pick a default method,
 * apply a promo code, top up credits from a selected card and open the PAGA-related web page.
 * onCreate reads the intent extras and builds the views with a first adapter. Each onResume then
 * rebuilds the payment list. It shows a single end-of-month entry, or fetches cards from the
 * server and merges them with the form's enabled PAGA, cash and cash-on-delivery entries, and
 * loads promos when the config asks for them. paymentList and paymentMethods are replaced by those
 * callbacks and read later, by index, from click handlers, showDialog and setDefaultMethod.
 * userData must arrive in the intent; apply and setDefaultMethod change it, and performBackAction
 * hands it back to the caller.
 */
package com.mivalio.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mivalio.R;
import com.mivalio.adapters.PaymentListAdapter;
import com.mivalio.adapters.PromosAdapter;
import com.mivalio.appdata.AppConfig;
import com.mivalio.appdata.Config;
import com.mivalio.appdata.Dependencies;
import com.mivalio.appdata.Keys;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.applyPromo.ApplyPromo;
import com.mivalio.models.paymentMethodData.Data;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.models.paymentMethodData.PaymentMethods;
import com.mivalio.models.userdata.Promos;
import com.mivalio.models.userdata.UserData;
import com.mivalio.models.userdata.VendorPromos;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Transition;
import com.mivalio.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the views it registers in initializeData, dispatching on view id
 * in onClick.
 */
public class PaymentMethodActivity extends BaseActivity implements View.OnClickListener, Keys.Extras, Keys.APIFieldKeys {
    private PaymentListAdapter paymentListAdapter;
    private PromosAdapter promosAdapter;
    /**
     * Required extra: onCreate, initializeData, onResume and every request builder dereference it
     * without a null check. apply and setDefaultMethod change it, and performBackAction returns
     * it.
     */
    private UserData userData;
    /**
     * Last known card data, taken from the intent or from fetchMerchantCards. When it has no data,
     * pagaLogin does nothing and adapters get a verified flag of 0.
     */
    private PaymentMethods paymentMethods;
    private TextView tvNoPaymentCardFound, ivAddPaymentOptions, tvNoPromoGiftFound, tvNoNetConnect, tvChangePaga, tvPaystackMsg;
    TextView tvHeaderOption;
    private EditText etAddPromoCode;
    private RelativeLayout rlApply;
    private RecyclerView rvPaymentCardList, rvPromotionsList;
    /**
     * Rows of the card list, each carrying a selectedCard flag. It is replaced wholesale by
     * onResume and by the fetch callbacks, so indexes kept by the dialog or the adapter refer to
     * whichever list is current when they are used.
     */
    private List<Datum> paymentList = new ArrayList<>();
    /**
     * Promotions loaded by getPromo, with coupons appended; the codes applied through apply are
     * kept in userData instead.
     */
    private List<Promos> promoList = new ArrayList<>();
    private TextView tvAddCredits;
    /**
     * Read from the "VALUE_PAYMENT" extra, 0 when absent, and sent as payment_method in
     * fetchMerchantCards.
     */
    private int valueEnabledPayment;
    private String addPaymentURL;
    private LinearLayout rlUnavailNet, llPromos, llCards;
    private LinearLayout rlAvailNet;

    /**
     * Sets mActivity before anything else, because the URL builder and later callbacks use it as
     * their context.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_method);
        mActivity = PaymentMethodActivity.this;
        // The card list from the extra is only a first view; onResume rebuilds it before the
        // screen is used.
        if (getIntent() != null) {
            userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
            valueEnabledPayment = getIntent().getIntExtra("VALUE_PAYMENT", 0);
            paymentMethods = getIntent().getParcelableExtra("payment_method_data");
            // Without card data in the extra, paymentList stays the empty list from its
            // initializer.
            if (paymentMethods != null && paymentMethods.getData() != null)
                paymentList = paymentMethods.getData().getCard();
            addPaymentURL = Config.getServerUrl(mActivity) + "add_cards_view?" + "access_token=" + Dependencies.getAccessToken(mActivity) + "&app_device_type=" + Dependencies.getDeviceType()
                    + "&client_email=" + userData.getData().getVendorDetails().getEmail() + "&phone_no=" + userData.getData().getVendorDetails().getPhoneNo();
        }
        // Runs last because the adapters it creates read userData, paymentList and paymentMethods,
        // which are set just above.
        initializeData();
    }


    /**
     * Binds the views, registers clicks, creates both adapters and sets up the credits header. The
     * lists start hidden with the "no card" text shown, and onResume or the fetch callbacks switch
     * them on.
     */
    private void initializeData() {
        rlUnavailNet = (LinearLayout) findViewById(R.id.rlUnavailNet);
        llPromos = findViewById(R.id.llPromos);
        llCards = findViewById(R.id.llCards);
        tvAddCredits = findViewById(R.id.tvAddCredits);
        rlUnavailNet.setVisibility(View.GONE);
        tvNoNetConnect = (TextView) findViewById(R.id.tvNoNetConnect);
        tvChangePaga = findViewById(R.id.tvChangePaga);
        TextView tvHeading = (TextView) findViewById(R.id.tvHeading);
        tvHeaderOption = findViewById(R.id.tvHeaderOption);
        TextView tvApplyPromo = (TextView) findViewById(R.id.tvApplyPromo);
        etAddPromoCode = (EditText) findViewById(R.id.etAddPromoCode);
        rlApply = (RelativeLayout) findViewById(R.id.rlApply);
        // tvRetry is registered here too, so a retry from the offline layout ends up in
        // fetchMerchantCards.
        Utils.setOnClickListener(this, findViewById(R.id.tvRetry), tvAddCredits, tvChangePaga, tvHeaderOption);
        rlAvailNet = (LinearLayout) findViewById(R.id.rlAvailNet);
        rlAvailNet.setVisibility(View.VISIBLE);
        tvPaystackMsg = findViewById(R.id.tvPaystackMsg);
        tvNoPaymentCardFound = (TextView) findViewById(R.id.tvNoPaymentCardFound);
        tvNoPromoGiftFound = (TextView) findViewById(R.id.tvNoPromoGiftFound);
        ivAddPaymentOptions = (TextView) findViewById(R.id.ivAddPaymentOptions);
        rvPaymentCardList = (RecyclerView) findViewById(R.id.rvPaymentCardList);
        rvPromotionsList = (RecyclerView) findViewById(R.id.rvPromotionsList);
        rvPaymentCardList.setLayoutManager(new LinearLayoutManager(this));
        rvPromotionsList.setLayoutManager(new LinearLayoutManager(this));
        rvPaymentCardList.setNestedScrollingEnabled(false);
        rvPromotionsList.setNestedScrollingEnabled(false);
        rvPaymentCardList.setVisibility(View.GONE);
        rvPromotionsList.setVisibility(View.GONE);
        tvNoPaymentCardFound.setVisibility(View.VISIBLE);
        // The third argument is the verified flag from the extra's settings, or 0 when there is no
        // data.
        paymentListAdapter = new PaymentListAdapter(PaymentMethodActivity.this, paymentList, paymentMethods != null && paymentMethods.getData() != null ? paymentMethods.getData().getPagaSettings().getIsPagaVerified() : 0);
        // Needs userData to carry a vendor promos object; the adapter starts on that list until
        // getPromo or apply replaces it.
        promosAdapter = new PromosAdapter(PaymentMethodActivity.this, userData.getData().getVendorPromos().getPromos());
        rvPaymentCardList.setAdapter(paymentListAdapter);
        rvPromotionsList.setAdapter(promosAdapter);
        Utils.setOnClickListener(this, findViewById(R.id.llBack), ivAddPaymentOptions, findViewById(R.id.ivAddPromoGift));

        tvApplyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only an empty field is rejected here; any other text, spaces included, goes to
                // apply as typed.
                if (etAddPromoCode.getText().toString().isEmpty()) {
                    Utils.snackbar(mActivity, getString(R.string.please_enter_a_promo_code), rlApply);
                } else
                    apply(etAddPromoCode.getText().toString());
            }
        });
        tvHeading.setText(getString(R.string.payments));
        // The header chip shows only when credits are enabled. A balance of 0 or below shows the
        // no-credits string, otherwise the bare number; both cases use the same background and
        // text colour.
        if (AppConfig.getConfig(this).getIsCreditEnabled()) {
            tvHeaderOption.setVisibility(View.VISIBLE);
            if (AppConfig.getCredits(mActivity) <= 0) {
                tvHeaderOption.setText(mActivity.getString(R.string.no_credits));
                tvHeaderOption.setBackgroundResource(R.drawable.app_button_background_slightly_rounded);
                tvHeaderOption.setTextColor(ContextCompat.getColor(this, R.color.white_100));
            } else {
                tvHeaderOption.setText((AppConfig.getCredits(mActivity) + ""));
                tvHeaderOption.setBackgroundResource(R.drawable.app_button_background_slightly_rounded);
                tvHeaderOption.setTextColor(ContextCompat.getColor(this, R.color.white_100));
            }
        }
    }

    /**
     * Every click first passes the shared multiple-click guard, then is routed by view id.
     */
    @Override
    public void onClick(View view) {
        // A false result means a click arrived too soon after the last one, so it is ignored.
        if (!Utils.preventMultipleClicks())
            return;
        switch (view.getId()) {
            case R.id.ivAddPaymentOptions:
                // Offline, only an alert is shown and neither the card screen nor the analytics
                // event starts.
                if (!Utils.internetCheck(this))
                    new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
                else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(UserData.class.getName(), userData);
                    // Opens the card-adding screen for a result with request code 519, passing
                    // userData along.
                    Transition.transitForResult(mActivity, PaystackActivity.class, 519, bundle, false);
                    Bundle params = new Bundle();
                    params.putString("item_id", "card_added");
                    Dependencies.mFirebaseAnalytics.logEvent("card_added", params);
                }
                break;

            case R.id.ivAddPromoGift:
                // Only reveals the promo entry row and focuses it; the request itself is sent from
                // the tvApplyPromo listener.
                rlApply.setVisibility(View.VISIBLE);
                etAddPromoCode.requestFocus();
                Bundle params = new Bundle();
                params.putString("item_id", "promo_added");
                Dependencies.mFirebaseAnalytics.logEvent("promo_added", params);
                break;

            case R.id.llBack:
                performBackAction();
                break;

            case R.id.tvAddCredits:
                // Example: rows [PAGA, card(32, selected), card(32, selected)] give adapterPos 2,
                // because the loop does not stop at the first match. With no selected method-32
                // row, a snackbar asks for a default instead of opening the dialog.
                boolean isCardAvaialble = false;
                int adapterPos = 0;
                // the last selected card entry (payment method 32) is used for the wallet top-up
                for (int i = 0; i < paymentList.size(); i++) {
                    if (paymentList.get(i).getPaymentMethod() == 32 && paymentList.get(i).selectedCard) {
                        isCardAvaialble = true;
                        adapterPos = i;
                    }
                }
                if (isCardAvaialble)
                    showDialog(this, adapterPos);
                else
                    Utils.snackBar(this, getString(R.string.pls_select_default));
                break;
            case R.id.tvChangePaga:
                pagaLogin();
                break;

            case R.id.tvHeaderOption:
                startActivity(new Intent(this, CreditsActivity.class));
                break;

            // Retry simply repeats the card fetch; the callbacks restore the visible layout.
            case R.id.tvRetry:
                fetchMerchantCards();
                break;
        }
    }

    /**
     * The system back goes through performBackAction too, so userData is always returned with
     * RESULT_OK.
     */
    @Override
    public void onBackPressed() {
        performBackAction();
    }

    /**
     * Runs after onCreate and again every time the screen comes back to the front, so the list is
     * rebuilt and promos reloaded each time.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // When the vendor's payment value is not cash, the card section is built. When it is cash,
        // the card section is hidden, but promos still load below.
        if (Utils.getValuePayment(userData) != Utils.PAYMENT_CASH) {
            paymentList = new ArrayList<>();

            for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {

                // A monthly-invoice vendor whose first form offers PAYMENT_END_MONTH gets that one
                // pre-selected row. No request is sent, and the add button, PAGA link, message and
                // credits button are hidden.
                if (userData.getData().getVendorDetails().getIsMonthlyInvoice() == 1 && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_END_MONTH) {
                    Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.end_month_billing));
                    datum.selectedCard = true;
                    paymentList.add(datum);
                    ivAddPaymentOptions.setVisibility(View.GONE);
                    paymentListAdapter = new PaymentListAdapter(mActivity, paymentList, 0);
                    rvPaymentCardList.setAdapter(paymentListAdapter);
                    rvPaymentCardList.setVisibility(View.VISIBLE);
                    tvNoPaymentCardFound.setVisibility(View.GONE);
                    tvChangePaga.setVisibility(View.GONE);
                    tvPaystackMsg.setVisibility(View.GONE);
                    tvAddCredits.setVisibility(View.GONE);
                    // This return also skips the promo block below, so llPromos keeps whatever
                    // state it had.
                    return;
                }
            }
            // Reached only when no end-of-month row was added; its callbacks fill and show the
            // list.
            fetchMerchantCards();
        } else
            llCards.setVisibility(View.GONE);
        if (AppConfig.getConfig(this).getIsPromoRequired())
            getPromo();
        else
            llPromos.setVisibility(View.GONE);
    }

    /**
     * Posts the token, device type and valueEnabledPayment, then builds paymentList from the
     * answer and the first form setting's enabled methods. On failure it falls back to the form
     * methods alone.
     */
    private void fetchMerchantCards() {
        CommonParams commonParams = new CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this)).add("app_device_type", Dependencies.getDeviceType()).add("payment_method", valueEnabledPayment)
                .build();
        RestClient.getApiInterface(this).fetchMerchantCards(commonParams.getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, false) {
            @Override
            public void success(BaseModel baseModel) {
                // This local shadows the field inside success; the field is only overwritten once
                // conversion has worked.
                PaymentMethods paymentMethods = new PaymentMethods();
                try {
                    // A conversion failure is printed and the answer dropped, leaving the screen
                    // as it was.
                    paymentMethods.setData(baseModel.toResponseModel(Data.class));
                } catch (Exception E) {
                    E.printStackTrace();
                    return;
                }
                rlUnavailNet.setVisibility(View.GONE);
                rlAvailNet.setVisibility(View.VISIBLE);
                PaymentMethodActivity.this.paymentMethods = paymentMethods;
                paymentList = PaymentMethodActivity.this.paymentMethods.getData().getCard();
                // Decided from the server's card count alone, before the PAGA and cash rows are
                // merged in.
                if (paymentList.size() > 0)
                    tvAddCredits.setVisibility(View.VISIBLE);
                else
                    tvAddCredits.setVisibility(View.GONE);

                // Walks the first form setting's methods; only enabled PAGA, cash and
                // cash-on-delivery values add rows.
                for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {

                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_PAGA && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                        Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.my_paga));
                        // The PAGA row goes to the front, which is why default option 1 marks
                        // index 0 below. The change-PAGA link shows only when the settings report
                        // verified as 1.
                        paymentList.add(0, datum);
                        if (paymentMethods.getData().getPagaSettings().getIsPagaVerified() == 1)
                            tvChangePaga.setVisibility(View.VISIBLE);
                        else
                            tvChangePaga.setVisibility(View.GONE);
                    }

                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                        Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                        // Cash and cash-on-delivery rows are appended after the cards, in form
                        // order.
                        paymentList.add(datum);
                    }

                    if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                        Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                        paymentList.add(datum);
                    }
                }
                // Switches between the list and the empty text; the empty case is reached when the
                // server sent no cards and the form enables none of the extra methods.
                if (paymentList.size() == 0) {
                    rvPaymentCardList.setVisibility(View.GONE);
                    tvNoPaymentCardFound.setVisibility(View.VISIBLE);
                } else {
                    rvPaymentCardList.setVisibility(View.VISIBLE);
                    tvNoPaymentCardFound.setVisibility(View.GONE);
                }
                // Marks the stored default. Option 1 with verified 1 selects index 0. Option 0
                // selects the second-to-last row, so [PAGA, cardA, cash] selects cardA, and a
                // single row selects nothing. Option 3 selects the last row. Any other case,
                // option 1 unverified included, marks the first row whose cardId equals the
                // vendor's cardId, ignoring case.
                if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 1 && paymentMethods.getData().getPagaSettings().getIsPagaVerified() == 1)
                    paymentList.get(0).selectedCard = true;
                else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 0) {
                    if (paymentList.size() > 1)
                        paymentList.get(paymentList.size() - 2).selectedCard = true;
                } else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 3 && paymentList.size() > 0)
                    paymentList.get(paymentList.size() - 1).selectedCard = true;
                else
                    for (int i = 0; i < paymentList.size(); i++)
                        if (paymentList.get(i).getCardId() != null && paymentList.get(i).getCardId().equalsIgnoreCase(userData.getData().getVendorDetails().getCardId())) {
                            paymentList.get(i).selectedCard = true;
                            break;
                        }
                // A new adapter replaces the old one, so earlier row positions no longer apply.
                paymentListAdapter = new PaymentListAdapter(mActivity, paymentList, paymentMethods.getData().getPagaSettings().getIsPagaVerified());
                rvPaymentCardList.setAdapter(paymentListAdapter);
                // The button label depends on whether any row exists, counting the merged non-card
                // rows.
                if (paymentList.size() > 0)
                    ivAddPaymentOptions.setText(getString(R.string.add_another_method));
                else
                    ivAddPaymentOptions.setText(getString(R.string.add_a_card));
                // Success analytics fire only after the list is built; an answer that fails
                // conversion logs nothing.
                Bundle params = new Bundle();
                params.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            @Override
            public void failure(APIError error) {
                // A 400 whose message equals the no-data resource string counts as "no cards": the
                // empty text is shown and the form methods are not merged.
                if (error.getStatusCode() == 400 && error.getMessage().equalsIgnoreCase(getString(R.string.no_data_found_backend_message))) {
                    rlUnavailNet.setVisibility(View.GONE);
                    rlAvailNet.setVisibility(View.VISIBLE);
                    rvPaymentCardList.setVisibility(View.GONE);
                    tvNoPaymentCardFound.setVisibility(View.VISIBLE);
                    // Here paymentMethods is the activity field, since failure declares no local,
                    // so later pagaLogin calls see this fresh object.
                    paymentMethods = new PaymentMethods();
                    if (paymentMethods.getData() != null)
                        paymentList = paymentMethods.getData().getCard();
                    paymentListAdapter = new PaymentListAdapter(mActivity, paymentList, paymentMethods != null && paymentMethods.getData() != null ? paymentMethods.getData().getPagaSettings().getIsPagaVerified() : 0);
                    rvPaymentCardList.setAdapter(paymentListAdapter);
                } else {
                    // On any other failure the list is built from the form's enabled methods only,
                    // with no server cards.
                    paymentList = new ArrayList<>();

                    for (int i = 0; i < userData.getData().getFormSettings().get(0).getPaymentMethods().size(); i++) {

                        if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_PAGA && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                            Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.my_paga));
                            paymentList.add(0, datum);
                            if (paymentMethods.getData() != null && paymentMethods.getData().getPagaSettings().getIsPagaVerified() == 1)
                                tvChangePaga.setVisibility(View.VISIBLE);
                            else
                                tvChangePaga.setVisibility(View.GONE);
                        }

                        if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                            Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash));
                            paymentList.add(datum);
                        }

                        if (userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue() == Utils.PAYMENT_CASH_ON_DELIVERY && userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getEnabled() == 1) {
                            Datum datum = new Datum(userData.getData().getFormSettings().get(0).getPaymentMethods().get(i).getValue(), getString(R.string.continue_with_cash_delivery));
                            paymentList.add(datum);
                        }
                    }
                    if (paymentList.size() == 0) {
                        rvPaymentCardList.setVisibility(View.GONE);
                        tvNoPaymentCardFound.setVisibility(View.VISIBLE);
                    } else {
                        rvPaymentCardList.setVisibility(View.VISIBLE);
                        tvNoPaymentCardFound.setVisibility(View.GONE);
                    }
                    // Same selection rules as in success, except that option 0 marks nothing here,
                    // and the verified check first guards against missing data.
                    if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 1 && paymentMethods.getData() != null && paymentMethods.getData().getPagaSettings().getIsPagaVerified() == 1)
                        paymentList.get(0).selectedCard = true;
                    else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 0);

                    else if (userData.getData().getVendorDetails().getDefaultPaymentOption() == 3 && paymentList.size() > 0)
                        paymentList.get(paymentList.size() - 1).selectedCard = true;
                    else
                        for (int i = 0; i < paymentList.size(); i++)
                            if (paymentList.get(i).getCardId() != null && paymentList.get(i).getCardId().equalsIgnoreCase(userData.getData().getVendorDetails().getCardId())) {
                                paymentList.get(i).selectedCard = true;
                                break;
                            }
                    // The verified flag is passed as 0 because no settings came back.
                    paymentListAdapter = new PaymentListAdapter(mActivity, paymentList, 0);
                    rvPaymentCardList.setAdapter(paymentListAdapter);
                    if (paymentList.size() > 0)
                        ivAddPaymentOptions.setText(getString(R.string.add_another_method));
                    else
                        ivAddPaymentOptions.setText(getString(R.string.add_a_card));
                    // The label is still set, but the add button is then hidden in this fallback.
                    ivAddPaymentOptions.setVisibility(View.GONE);
                }

                Bundle params = new Bundle();
                params.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    /**
     * Asks for the vendor's promotions using the first form id and the vendor tokens. On success
     * the promo list is shown, and on failure the "no promo" text.
     */
    private void getPromo() {
        CommonParams.Builder commonParams = new CommonParams.Builder();

        commonParams.add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(mActivity))
                .add("app_version", Dependencies.getAppVersionCode(mActivity))
                .add("app_device_type", Dependencies.getDeviceType());

        RestClient.getApiInterface(mActivity).getPromo(commonParams.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, false, true) {
            @Override
            public void success(BaseModel baseModel) {
                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    // A conversion failure is printed and the answer dropped, leaving the promos
                    // as they were.
                    applyPromo.setData(baseModel.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                // Empties the old list object before the field is pointed at the new answer.
                if (promoList.size() > 0)
                    promoList.clear();
                // Promos come first and the coupons are appended after them, so one adapter shows
                // both.
                promoList = applyPromo.getData().getPromos();
                promoList.addAll(applyPromo.getData().getCoupons());
                promosAdapter = new PromosAdapter(PaymentMethodActivity.this, promoList);
                rvPromotionsList.setAdapter(promosAdapter);
                rvPromotionsList.setVisibility(View.VISIBLE);
                tvNoPromoGiftFound.setVisibility(View.GONE);
                Bundle params = new Bundle();
                params.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            // Any failure hides the list, even if an earlier load had filled it.
            @Override
            public void failure(APIError error) {
                rvPromotionsList.setVisibility(View.GONE);
                tvNoPromoGiftFound.setVisibility(View.VISIBLE);
                Bundle params = new Bundle();
                params.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    /**
     * Sends the entered code with the same vendor fields as getPromo. On success the promos stored
     * in userData are replaced, so the caller receives them through performBackAction.
     */
    private void apply(String promoCode) {
        CommonParams.Builder commonParams = new CommonParams.Builder();

        commonParams.add("promo_code", promoCode)
                .add("form_id", userData.getData().getFormSettings().get(0).getFormId())
                .add("app_access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("access_token", Dependencies.getAccessToken(mActivity))
                .add("user_id", userData.getData().getVendorDetails().getUserId())
                .add("device_token", Dependencies.getDeviceToken(mActivity))
                .add("app_version", Dependencies.getAppVersionCode(mActivity))
                .add("app_device_type", Dependencies.getDeviceType());

        RestClient.getApiInterface(mActivity).applyPromo(commonParams.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {

                ApplyPromo applyPromo = new ApplyPromo();
                try {
                    applyPromo.setData(baseModel.toResponseModel(VendorPromos.class));
                } catch (Exception e) {
                    // The answer is dropped and the promos kept as they were.
                    e.printStackTrace();
                    return;
                }
                // Empties the old list stored in userData before swapping in the new promos, then
                // appends coupons after them.
                if (userData.getData().getVendorPromos().getPromos().size() > 0)
                    userData.getData().getVendorPromos().getPromos().clear();
                userData.getData().getVendorPromos().setPromos(applyPromo.getData().getPromos());
                userData.getData().getVendorPromos().getPromos().addAll(applyPromo.getData().getCoupons());
                promosAdapter = new PromosAdapter(PaymentMethodActivity.this, userData.getData().getVendorPromos().getPromos());
                rvPromotionsList.setAdapter(promosAdapter);
                // The entry row is hidden only on success; on failure it stays open with the typed
                // code.
                rlApply.setVisibility(View.GONE);
                Bundle params = new Bundle();
                params.putString("item_id", "api_success");
                Dependencies.mFirebaseAnalytics.logEvent("api_success", params);
            }

            // Only analytics run here; the row and the list stay unchanged.
            @Override
            public void failure(APIError error) {
                Bundle params = new Bundle();
                params.putString("item_id", "api_failure");
                Dependencies.mFirebaseAnalytics.logEvent("api_failure", params);
            }
        });
    }

    /**
     * Posts a top-up of amt from the card cardId with payment method 32 and the current currency
     * id. The amount arrives as the validated text from showDialog.
     */
    private void addAmtToWallet(final String amt, String cardId) {
        CommonParams.Builder builder = new CommonParams.Builder();
        // The access_token here is the vendor's app access token, unlike the other card requests,
        // which use Dependencies.getAccessToken.
        builder.add("app_device_type", Dependencies.getDeviceType())
                .add("access_token", userData.getData().getVendorDetails().getAppAccessToken())
                .add("amount", amt)
                .add("payment_method", 32)
                .add("card_id", cardId).add("currency_id", Utils.getCurrencyId());
        RestClient.getApiInterface(mActivity).addAmtToWallet(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            public void success(BaseModel baseModel) {
                Utils.snackbarSuccess(mActivity, getString(R.string.credits_added), tvAddCredits);
                Bundle params = new Bundle();
                params.putString("item_id", "card_to_wallet_transfer");
                Dependencies.mFirebaseAnalytics.logEvent("card_to_wallet_transfer", params);

                // The stored balance is raised locally by the parsed amount, not reloaded, and the
                // header is refreshed only when credits are enabled.
                if (AppConfig.getConfig(mActivity).getIsCreditEnabled()) {
                    tvHeaderOption.setVisibility(View.VISIBLE);
                    AppConfig.setCredits(mActivity, AppConfig.getCredits(mActivity) + Double.parseDouble(amt));
                    if (AppConfig.getCredits(mActivity) <= 0) {
                        tvHeaderOption.setText(mActivity.getString(R.string.no_credits));
                    } else {
                        // A balance of exactly 1.0 takes the singular string; any other positive
                        // balance takes the plural.
                        tvHeaderOption.setText(AppConfig.getCredits(mActivity) + " " + mActivity.getString((AppConfig.getCredits(mActivity) == 1.0D) ? R.string.credit : R.string.credits));
                    }
                }
            }

            // Nothing is done here; the balance and header stay unchanged.
            @Override
            public void failure(APIError error) {
            }
        });
    }

    /**
     * Shows a cancelable amount dialog whose button validates the entry and then starts the top-up
     * for the row at pos.
     */
    public void showDialog(Activity activity, int pos) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_add_credit);
        MaterialEditText etCredits = dialog.findViewById(R.id.etCredits);
        Button btnAction = dialog.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Empty text, text that is not a number ("abc" throws, caught below) and
                    // values of 0 or less set the field error and keep the dialog open; "12.5"
                    // passes.
                    if (etCredits.getText().toString().isEmpty() || (Double.parseDouble(etCredits.getText().toString()) <= 0)) {
                        etCredits.setError(getString(R.string.pls_enter_amt));
                        return;
                    }
                } catch (Exception e) {
                    etCredits.setError(getString(R.string.pls_enter_amt));
                    return;
                }
                dialog.dismiss();
                // The card id is read when the button is tapped, so pos must still index the same
                // row if paymentList was rebuilt meanwhile.
                addAmtToWallet(etCredits.getText().toString(), paymentList.get(pos).getCardId());
            }
        });
        dialog.show();
    }

    /**
     * Saves the vendor's default payment option on the server and, only after success, moves the
     * selection to adapterPos. cardId must not be null.
     */
    public void setDefaultMethod(final int defaultPaymentOption, String cardId, int adapterPos) {
        CommonParams.Builder builder = new CommonParams.Builder();
        builder.add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType())
                .add("default_payment_option", defaultPaymentOption);
        // An empty cardId leaves card_id out of the request.
        if (!cardId.equalsIgnoreCase(""))
            builder.add("card_id", cardId);

        RestClient.getApiInterface(this).setDefaultPaymentMethod(builder.build().getMap()).enqueue(new ResponseResolver<BaseModel>(mActivity, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // Clears every flag before marking one, so exactly one row ends up selected.
                for (int i = 0; i < paymentList.size(); i++) {
                    paymentList.get(i).selectedCard = false;
                }
                paymentList.get(adapterPos).selectedCard = true;
                // Keeps userData in step, so later fetches reselect this row and the caller
                // receives the new default.
                userData.getData().getVendorDetails().setDefaultPaymentOption(defaultPaymentOption);
                userData.getData().getVendorDetails().setCardId(cardId);
                paymentListAdapter.notifyDataSetChanged();
            }

            // On failure the previous selection stays on screen.
            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /**
     * Opens the redirect URL from the card data in WebViewActivity with request code 517; offline,
     * an alert is shown instead.
     */
    public void pagaLogin() {
        if (!Utils.internetCheck(mActivity))
            new AlertDialog.Builder(mActivity).message(getString(R.string.no_internet_try_again)).build().show();
        else if (paymentMethods != null && paymentMethods.getData() != null) {
            Intent intent = new Intent(PaymentMethodActivity.this, WebViewActivity.class);
            intent.putExtra("url_webview", paymentMethods.getData().getPagaSettings().getRedirecturl());
            intent.putExtra("header_webview", getString(R.string.my_paga));
            startActivityForResult(intent, 517);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
        }
    }

    /**
     * Returns userData, with any promo or default-method changes, as RESULT_OK and closes the
     * screen.
     */
    private void performBackAction() {
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserData.class.getName(), userData);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Only RESULT_OK answers are handled. Request code 523 refetches the cards, and any OK answer
     * may carry a message flag.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == 523) {
                fetchMerchantCards();
            }

            // The failure flag is checked first, so when both flags are set only the error
            // snackbar shows.
            if (data != null && data.getBooleanExtra("failure_message", false)) {
                Utils.snackBar(mActivity, getString(R.string.my_paga_error));
            } else if (data != null && data.getBooleanExtra("success_message", false)) {
                Utils.snackBar(mActivity, getString(R.string.my_paga_success));
            }
        }
    }
}

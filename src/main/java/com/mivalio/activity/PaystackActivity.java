/*
 * Collects a card's number, expiry and CVV, checks them with the Paystack SDK's Card validators,
 * charges the card through the SDK, and then registers it with the app's server using the
 * transaction reference. Control runs from onClick to validateAndAddCard to validateCard, which
 * builds the shared card field, then to paystackChargeCard and finally addMerchantCard.
 * addMerchantCard returns RESULT_OK with a hitFetchMerchantCard extra to the calling screen.
 * userData, read from the launching Intent, supplies the email for both the charge and the server
 * request, so the screen needs that extra to be present.
 */
package com.mivalio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.paystack.android.Paystack;
import co.paystack.android.PaystackSdk;
import co.paystack.android.Transaction;
import co.paystack.android.model.Card;
import co.paystack.android.model.Charge;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AddCardDialog;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.ProgressDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.createBookingData.CreateTaskData;
import com.mivalio.models.paystackPayment.PaystackData;
import com.mivalio.models.userdata.UserData;
import com.mivalio.plugin.MaterialEditText;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.FourDigitCardFormatter;
import com.mivalio.utility.Log;
import com.mivalio.utility.TwoDigitCardExpiryWatcher;
import com.mivalio.utility.Utils;

import retrofit2.Call;

public class PaystackActivity extends BaseActivity implements View.OnClickListener {

    private MaterialEditText metCardNumber, metExpiryDate, metCvv, metExpiryYear;
    private UserData userData;
    /**
     * Set by validateCard and read by validateAndAddCard only after validateCard returns true.
     */
    private Card card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paystack);
        if (getIntent() != null)
            userData = (UserData) getIntent().getSerializableExtra(UserData.class.getName());
        // The SDK is initialized before any charge can start from the add-card button.
        PaystackSdk.initialize(getApplicationContext());
        initializeData();
    }

    private void initializeData() {
        RelativeLayout llBack = findViewById(R.id.llBack);
        ((TextView) findViewById(R.id.tvHeading)).setText(getString(R.string.add_card));
        metCardNumber = findViewById(R.id.metCardNumber);
        metExpiryDate = findViewById(R.id.metExpiryDate);
        metCvv = findViewById(R.id.metCvv);

        // These watchers format the input as the user types; validateCard parses the formatted
        // text, splitting the expiry on "/" and removing "-" from the number.
        metExpiryDate.addTextChangedListener(new TwoDigitCardExpiryWatcher());
        FourDigitCardFormatter.bindCardNumberWatcher(metCardNumber);

        Utils.setOnClickListener(this,
                llBack,
                findViewById(R.id.btnAddCard));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llBack:
                onBackPressed();
                break;
            case R.id.btnAddCard:
                // Validation and charging start only when Utils.internetCheck passes; otherwise
                // only a no-internet alert is shown.
                if (Utils.internetCheck(this))
                    validateAndAddCard();
                else
                    new AlertDialog.Builder(this)
                            .message(getString(R.string.no_internet_try_again))
                            .build().show();
                break;
        }
    }

    private void validateAndAddCard() {
        // A charge is built only after every field check passes, using the card object
        // validateCard just created.
        if (validateCard()) {
            Charge charge = new Charge();
            charge.setAmount(5000);//amount in kobo
            charge.setEmail(userData.getData().getVendorDetails().getEmail());
            charge.setCard(card);
            paystackChargeCard(charge);
        }
    }

    /**
     * Sends the Paystack transaction reference and the vendor email to the server so the charged
     * card is saved as a merchant card.
     */
    private void addMerchantCard(String tranId) {
        PaystackData paystackData = new PaystackData();
        paystackData.setAccessToken(Dependencies.getAccessToken(this));
        paystackData.setAppDeviceType(Dependencies.getDeviceType());
        paystackData.setPaymentMethod("32");

        PaystackData.CardDetails cardDetails = new PaystackData.CardDetails();
        cardDetails.setEmail(userData.getData().getVendorDetails().getEmail());
        cardDetails.setReference(tranId);
        paystackData.setCardDetails(cardDetails);

        Call<BaseModel> call = RestClient.getApiInterface(this).addMerchantCard(paystackData);
        call.enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                CreateTaskData cashBackData = baseModel.toResponseModel(CreateTaskData.class);
                // When the server returns a non-empty cashback message, the result and finish wait
                // until the user responds to the dialog. Otherwise the same result is set at once
                // in the else branch.
                if(cashBackData.getCashback_message() != null && !cashBackData.getCashback_message().isEmpty()){
                    new AddCardDialog.Builder(PaystackActivity.this)
                            .message(cashBackData.getCashback_message())
                            .listener((dialog, which) -> {
                                Bundle params = new Bundle();
                                params.putString(FirebaseAnalytics.Param.ITEM_ID, "add_card_success");
                                Dependencies.mFirebaseAnalytics.logEvent("add_card_success", params);
                                Bundle bundle = new Bundle();
                                // The caller receives hitFetchMerchantCard = true in the result
                                // extras on both the dialog and the direct path.
                                bundle.putBoolean("hitFetchMerchantCard", true);
                                Intent intent = new Intent();
                                intent.putExtras(bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }).build().show();
                } else{
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "add_card_success");
                    Dependencies.mFirebaseAnalytics.logEvent("add_card_success", params);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hitFetchMerchantCard", true);
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

            @Override
            protected void failure(APIError error) {

            }
        });
    }

    /*
     * Charges the card through Paystack; on success the transaction reference
     * is sent to the server to add the merchant card.
     * */
    private void paystackChargeCard(Charge charge) {
        // The progress dialog is dismissed in beforeValidate and onError below; onSuccess leaves
        // it up while addMerchantCard runs.
        ProgressDialog.show(this);
        PaystackSdk.chargeCard(this, charge, new Paystack.TransactionCallback() {
            @Override
            public void onSuccess(Transaction transaction) {
                Log.e("onSuccess TRANSACTION", "" + transaction.getReference());
                // The reference ties this charge to the server request that adds the card.
                addMerchantCard(transaction.getReference());
            }

            @Override
            public void beforeValidate(Transaction transaction) {
                // The loader is taken down before the SDK's validation step, so it does not cover
                // anything the SDK shows there.
                ProgressDialog.dismiss();
                Log.e("beforeValidate TRANSACTION", "" + transaction);

            }

            @Override
            public void onError(Throwable error, Transaction transaction) {
                ProgressDialog.dismiss();
                Log.e("onError TRANSACTION", "" + error.toString() + transaction);
                // The SDK's error message is shown to the user as it is, and the screen stays open
                // for another attempt.
                Utils.snackBar(PaystackActivity.this, error.getMessage());
            }
        });

    }

    /**
     * Checks run in a fixed order: empty fields first, then expiry parsing, then the SDK's number,
     * expiry, CVC and overall checks. The first failure highlights and focuses its field, shows a
     * snackbar and returns false.
     */
    private boolean validateCard() {
        if (metCardNumber.getText().toString().isEmpty()) {
            metCardNumber.setHovered(true);
            metCardNumber.requestFocus();
            Utils.snackbar(this, getString(R.string.error_card_number), metCardNumber);
            return false;
        } else if (metExpiryDate.getText().toString().isEmpty()) {
            metExpiryDate.setHovered(true);
            metExpiryDate.requestFocus();
            Utils.snackbar(this, getString(R.string.error_expiry_date), metExpiryDate);
            return false;
        } else if (metCvv.getText().toString().isEmpty()) {
            metCvv.setHovered(true);
            metCvv.requestFocus();
            Utils.snackbar(this, getString(R.string.error_cvv), metCvv);
            return false;
        }
        // Example: a number typed as "4084-0840-8408-4081" becomes "4084084084084081" before the
        // SDK sees it.
        String cardNum = metCardNumber.getText().toString().replaceAll("-", "");
        String expyMonthYear = metExpiryDate.getText().toString();
        int expiryMonth;
        int expiryYear;
        try {
            // Example: "08/27" splits into "08" and "27", which parse to month 8 and year 27.
            expiryMonth = Integer.parseInt(expyMonthYear.split("/")[0]);
            expiryYear = Integer.parseInt(expyMonthYear.split("/")[1]);
        } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
            // incomplete expiry date such as "1" or "12/"
            metExpiryDate.setHovered(true);
            metExpiryDate.requestFocus();
            Utils.snackbar(this, getString(R.string.error_expiry_date), metExpiryDate);
            return false;
        }
        String cvv = metCvv.getText().toString();

        // card is assigned before the SDK checks, so after a failed check it still holds the
        // rejected values. validateAndAddCard reads it only when this method returns true.
        card = new Card(cardNum, expiryMonth, expiryYear, cvv);

        if (!card.validNumber()) {
            metCardNumber.setHovered(true);
            metCardNumber.requestFocus();
            Utils.snackbar(this, getString(R.string.error_card_number), metCardNumber);
            return false;
        } else {
            card.setExpiryMonth(expiryMonth);
            card.setExpiryYear(expiryYear);
            if (!card.validExpiryDate()) {
                metExpiryDate.setHovered(true);
                metExpiryDate.requestFocus();
                Utils.snackbar(this, getString(R.string.error_expiry_date), metExpiryDate);
                return false;
            } else if (!card.validCVC()) {
                metCvv.setHovered(true);
                metCvv.requestFocus();
                Utils.snackbar(this, getString(R.string.error_cvv), metCvv);
                return false;
            } else if (!card.isValid()) {
                // isValid is the SDK's combined check. Its failure has no single field to blame,
                // so only the general card error is shown, anchored to the CVV field.
                Utils.snackbar(this, getString(R.string.error_valid_card), metCvv);
                return false;
            } else {
                return true;
            }
        }
    }
}

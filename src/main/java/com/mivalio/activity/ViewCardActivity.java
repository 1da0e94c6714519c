/*
 * Reads the card from the launching intent and shows its last four digits. A delete tap checks the
 * network, asks for confirmation and then posts the deletion. Only a successful answer sets the
 * result and closes the screen.
 */
package com.mivalio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivalio.R;
import com.mivalio.appdata.Dependencies;
import com.mivalio.dialog.AlertDialog;
import com.mivalio.dialog.OptionsDialog;
import com.mivalio.models.BaseModel;
import com.mivalio.models.paymentMethodData.Datum;
import com.mivalio.retrofit2.APIError;
import com.mivalio.retrofit2.CommonParams;
import com.mivalio.retrofit2.ResponseResolver;
import com.mivalio.retrofit2.RestClient;
import com.mivalio.structure.BaseActivity;
import com.mivalio.utility.Utils;

/**
 * Shows a saved payment card and lets the customer delete it (DELETE_MERCHANT_CARDS). Opened by the
 * payment methods list (request 523) with the card under {@code card_data}
 * (paymentMethodData.Datum); returns RESULT_OK when the cards changed, so they are fetched again.
 */
public class ViewCardActivity extends BaseActivity implements View.OnClickListener {
    private Datum card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_card);
        mActivity = this;
        // The extra must be present, because a null card makes the next line throw before any view
        // is wired.
        card = getIntent().getParcelableExtra("card_data");
        ((TextView) findViewById(R.id.tvCardNumber)).setText(" * * * * " + card.getLast4Digits());
        // Both the back row and the delete button go to onClick below.
        Utils.setOnClickListener(this, findViewById(R.id.llBack), findViewById(R.id.btnDeleteCard));
    }

    @Override
    public void onClick(View view) {
        // When the click guard returns false, the tap is ignored entirely, back included.
        if (!Utils.preventMultipleClicks())
            return;
        // Any click other than back is treated as the delete button. With no network, only the
        // alert is shown and no request is sent.
        if (view.getId() == R.id.llBack)
            onBackPressed();
        else if (!Utils.internetCheck(this))
            new AlertDialog.Builder(this).message(getString(R.string.no_internet_try_again)).build().show();
        else
            new OptionsDialog.Builder(this).message(R.string.delete_card_confirmation).positiveButton(R.string.yes_text)
                    .negativeButton(R.string.no_text).listener(new OptionsDialog.Listener() {
                        @Override
                        public void performPositiveAction(int actionId, Bundle backpack) {
                            // The card is deleted only after the positive button; the negative
                            // button leaves the screen as it is.
                            deleteCard();
                        }

                        @Override
                        public void performNegativeAction(int actionId, Bundle backpack) {
                        }
                    }).build().show();
    }

    /** Deletes the card on the server, then closes with RESULT_OK. */
    private void deleteCard() {
        // The server identifies the card by its id and the session by the access token.
        CommonParams params = new CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this))
                .add("app_device_type", Dependencies.getDeviceType()).add("card_id", card.getCardId()).build();
        RestClient.getApiInterface(this).deleteMerchantCard(params.getMap()).enqueue(new ResponseResolver<BaseModel>(this, true, true) {
            @Override
            protected void success(BaseModel baseModel) {
                // The result is set before finish so that the caller receives it when this screen
                // closes.
                setResult(RESULT_OK);
                finish();
            }

            // On failure, no result is set and the screen stays open, so the user can try again.
            @Override
            protected void failure(APIError error) {
            }
        });
    }
}

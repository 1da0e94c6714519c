// Stand-in for the Paystack SDK: card charges. There is no payment service behind it, so every
// charge is declined unless a test puts its own ChargeHandler in place.
package co.paystack.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.paystack.android.model.Charge;

/**
 * Entry point for charging cards.
 */
public final class PaystackSdk {
    private static final String TAG = "PaystackSdk";

    /** Decides how a charge ends, by calling one of the callback's methods. */
    public interface ChargeHandler {
        void charge(Activity activity, Charge charge, Paystack.TransactionCallback callback);
    }

    /** Declines every charge: invalid card details, or a decline for a valid card. */
    public static final ChargeHandler DECLINE = (activity, charge, callback) -> callback.onError(
            new Exception(charge.getCard() == null || !charge.getCard().isValid()
                    ? "Invalid card details" : "Card declined"), new Transaction(null));

    /** The handler deciding each charge; only tests replace it. */
    public static ChargeHandler chargeHandler = DECLINE;

    private PaystackSdk() {
    }

    public static void initialize(Context context) {
        Log.i(TAG, "initialize " + context.getPackageName());
    }

    /**
     * Charges the card; the handler's answer reaches the callback on the main thread.
     */
    public static void chargeCard(Activity activity, Charge charge, Paystack.TransactionCallback callback) {
        Log.i(TAG, "chargeCard amount=" + charge.getAmount() + " email=" + charge.getEmail());
        ChargeHandler handler = chargeHandler;
        new Handler(Looper.getMainLooper()).post(() -> handler.charge(activity, charge, callback));
    }
}

// Stand-in for the Paystack SDK: the charge callback type.
package co.paystack.android;

/**
 * Holds the callback through which a charge reports back.
 */
public final class Paystack {
    private Paystack() {
    }

    /** Told how a charge ended. */
    public interface TransactionCallback {
        void onSuccess(Transaction transaction);

        /** Called when the bank asks the customer for a further check (OTP, PIN). */
        void beforeValidate(Transaction transaction);

        void onError(Throwable error, Transaction transaction);
    }
}

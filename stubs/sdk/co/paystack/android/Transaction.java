// Stand-in for the Paystack SDK: the transaction a charge produced.
package co.paystack.android;

/**
 * A transaction, known by its reference (null when none was made).
 */
public class Transaction {
    private final String reference;

    public Transaction(String reference) {
        this.reference = reference;
    }

    public String getReference() {
        return reference;
    }

    @Override
    public String toString() {
        return "Transaction{reference=" + reference + "}";
    }
}

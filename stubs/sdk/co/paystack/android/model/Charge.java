// Stand-in for the Paystack SDK: what to charge and to whom.
package co.paystack.android.model;

/**
 * A charge request: amount in the currency's smallest unit (kobo), payer e-mail and card.
 */
public class Charge {
    private int amount;
    private String email;
    private Card card;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}

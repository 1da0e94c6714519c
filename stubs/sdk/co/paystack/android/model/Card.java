// Stand-in for the Paystack SDK: a payment card whose number (Luhn), expiry and CVC are checked
// for real.
package co.paystack.android.model;

import java.util.Calendar;

/**
 * A card as typed by the customer. A two-digit expiry year means 20YY.
 */
public class Card {
    private final String number;
    private final String cvc;
    private Integer expiryMonth;
    private Integer expiryYear;

    public Card(String number, Integer expiryMonth, Integer expiryYear, String cvc) {
        this.number = number == null ? "" : number;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.cvc = cvc == null ? "" : cvc.trim();
    }

    public String getNumber() {
        return number;
    }

    public void setExpiryMonth(Integer expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public void setExpiryYear(Integer expiryYear) {
        this.expiryYear = expiryYear;
    }

    /** 12 to 19 digits passing the Luhn check. */
    public boolean validNumber() {
        if (!number.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = number.length() - 1, k = 0; i >= 0; i--, k++) {
            int digit = number.charAt(i) - '0';
            if (k % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    /** A month 1 to 12 that is not before the current month. */
    public boolean validExpiryDate() {
        if (expiryMonth == null || expiryYear == null || expiryMonth < 1 || expiryMonth > 12) {
            return false;
        }
        int year = expiryYear < 100 ? 2000 + expiryYear : expiryYear;
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return year > thisYear || year == thisYear && expiryMonth >= now.get(Calendar.MONTH) + 1;
    }

    /** Three digits, or four on an American Express card (number starting 34 or 37). */
    public boolean validCVC() {
        return cvc.matches(number.matches("3[47].*") ? "\\d{4}" : "\\d{3}");
    }

    public boolean isValid() {
        return validNumber() && validExpiryDate() && validCVC();
    }
}

package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of the payment method list: a saved card from the server, or a method the screen adds
 * itself (cash, wallet, billing), whose label then takes the place of the card digits.
 */
public class Datum implements Parcelable {

    @SerializedName("card_id")
    @Expose
    private String cardId;
    @SerializedName("payment_method")
    @Expose
    private int paymentMethod;
    @SerializedName("last4_digits")
    @Expose
    private String last4Digits;
    /**
     * Whether the row is ticked in the list (local state).
     */
    public boolean selectedCard;

    /**
     * A method without a card, shown with the given label.
     */
    public Datum(int paymentMethod, String label) {
        this(paymentMethod, label, false);
    }

    public Datum(int paymentMethod, String label, boolean selectedCard) {
        this.paymentMethod = paymentMethod;
        this.last4Digits = label;
        this.selectedCard = selectedCard;
    }

    private Datum(Parcel in) {
        cardId = in.readString();
        paymentMethod = in.readInt();
        last4Digits = in.readString();
        selectedCard = in.readByte() != 0;
    }

    public String getCardId() {
        return cardId;
    }

    public int getPaymentMethod() {
        return paymentMethod;
    }

    public String getLast4Digits() {
        return last4Digits;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cardId);
        dest.writeInt(paymentMethod);
        dest.writeString(last4Digits);
        dest.writeByte((byte) (selectedCard ? 1 : 0));
    }

    public static final Creator<Datum> CREATOR = new Creator<Datum>() {
        @Override
        public Datum createFromParcel(Parcel in) {
            return new Datum(in);
        }

        @Override
        public Datum[] newArray(int size) {
            return new Datum[size];
        }
    };
}

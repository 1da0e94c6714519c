/*
 * Holds the card list and the PagaSettings block of a payment-methods response. Gson fills it from
 * JSON, and it travels between Android components as a Parcelable. writeToParcel writes the cards
 * first and the settings second, and the Parcel constructor reads them back in that order.
 * Changing one side without the other corrupts the read.
 */
package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data implements Parcelable {

    @SerializedName("cards")
    @Expose
    private List<Datum> card = new ArrayList<Datum>();
    @SerializedName("pagaSettings")
    @Expose
    private PagaSettings pagaSettings;

    protected Data(Parcel in) {
        // createTypedArrayList returns null if a null list was written, so card can be null after
        // unparcelling.
        card = in.createTypedArrayList(Datum.CREATOR);
        // The class loader lets readParcelable resolve the class name that writeParcelable stored.
        // Settings written as null come back as null.
        pagaSettings = in.readParcelable(PagaSettings.class.getClassLoader());
    }


    public List<Datum> getCard() {
        return card;
    }

    public void setCard(List<Datum> card) {
        this.card = card;
    }

    public PagaSettings getPagaSettings() {
        return pagaSettings;
    }

    public void setPagaSettings(PagaSettings pagaSettings) {
        this.pagaSettings = pagaSettings;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(card);
        dest.writeParcelable(pagaSettings, flags);
    }

    /**
     * Android looks this static field up by the exact name CREATOR to rebuild Data, as
     * PaymentMethods does through readParcelable.
     */
    public static final Creator<Data> CREATOR = new Creator<Data>() {
        @Override
        public Data createFromParcel(Parcel in) {
            return new Data(in);
        }

        @Override
        public Data[] newArray(int size) {
            return new Data[size];
        }
    };
}

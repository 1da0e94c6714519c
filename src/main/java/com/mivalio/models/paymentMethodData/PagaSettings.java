/*
 * Holds the redirect_uri string and the is_paga_verified int flag of a payment-methods response,
 * and carries them through an Android Parcel. A Parcel has no field names to realign by, so the
 * string-then-int order in writeToParcel and in the Parcel constructor must stay the same.
 */
package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PagaSettings implements Parcelable {

    @SerializedName("redirect_uri")
    @Expose
    private String redirecturl;

    /**
     * An absent is_paga_verified key leaves this at 0.
     */
    @SerializedName("is_paga_verified")
    @Expose
    private int isPagaVerified;

    protected PagaSettings(Parcel in) {
        redirecturl = in.readString();
        isPagaVerified = in.readInt();
    }

    public String getRedirecturl() {
        return redirecturl;
    }

    public void setRedirecturl(String redirecturl) {
        this.redirecturl = redirecturl;
    }

    public int getIsPagaVerified() {
        return isPagaVerified;
    }

    public void setIsPagaVerified(int isPagaVerified) {
        this.isPagaVerified = isPagaVerified;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, and readString returns it as null, so an absent redirect_uri
        // survives the round trip.
        dest.writeString(redirecturl);
        dest.writeInt(isPagaVerified);
    }

    public static final Creator<PagaSettings> CREATOR = new Creator<PagaSettings>() {
        @Override
        public PagaSettings createFromParcel(Parcel in) {
            return new PagaSettings(in);
        }

        @Override
        public PagaSettings[] newArray(int size) {
            return new PagaSettings[size];
        }
    };
}

/*
 * Top-level payment-methods response. Gson fills data from the data key, and in a Parcel it nests
 * Data, which in turn nests its cards and PagaSettings. writeToParcel writes data alone, so the
 * private constructor restores only that field.
 */
package com.mivalio.models.paymentMethodData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.BaseModel;

public class PaymentMethods extends BaseModel implements Parcelable {

	@SerializedName("data")
	@Expose
	private Data data;

    /**
     * This public no-argument constructor lets Gson create the response before binding data.
     */
    public PaymentMethods() {
    }

    private PaymentMethods(Parcel in) {
        data = in.readParcelable(Data.class.getClassLoader());
    }



	public Data getData() {
	return data;
	}

	public void setData(Data data) {
	this.data = data;
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(data, flags);
    }

    public static final Creator<PaymentMethods> CREATOR = new Creator<PaymentMethods>() {
        @Override
        public PaymentMethods createFromParcel(Parcel in) {
            return new PaymentMethods(in);
        }

        @Override
        public PaymentMethods[] newArray(int size) {
            return new PaymentMethods[size];
        }
    };
}

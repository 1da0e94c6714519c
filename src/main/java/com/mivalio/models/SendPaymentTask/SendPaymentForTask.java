package com.mivalio.models.SendPaymentTask;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A priced order on its way to the payment screens (extra "send_payment"). The order travels in
 * the Parcel as its JSON text.
 */
public class SendPaymentForTask implements Parcelable {

    private Data data;

    public SendPaymentForTask() {
    }

    private SendPaymentForTask(Parcel in) {
        data = new Gson().fromJson(in.readString(), Data.class);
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
        dest.writeString(new Gson().toJson(data));
    }

    public static final Creator<SendPaymentForTask> CREATOR = new Creator<SendPaymentForTask>() {
        @Override
        public SendPaymentForTask createFromParcel(Parcel in) {
            return new SendPaymentForTask(in);
        }

        @Override
        public SendPaymentForTask[] newArray(int size) {
            return new SendPaymentForTask[size];
        }
    };
}

package com.mivalio.models.createBookingData;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

/**
 * A taxi booking's result (the server's message and the booked job), handed to the waiting
 * screen as a Parcelable.
 */
public class CreateBookingResponse implements Parcelable {

    private String message;
    private Data data;

    public CreateBookingResponse() {
    }

    /**
     * Reads the message, then the data as JSON text, in writeToParcel's order.
     */
    private CreateBookingResponse(Parcel in) {
        message = in.readString();
        data = new Gson().fromJson(in.readString(), Data.class);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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
        dest.writeString(message);
        dest.writeString(new Gson().toJson(data));
    }

    public static final Creator<CreateBookingResponse> CREATOR = new Creator<CreateBookingResponse>() {
        @Override
        public CreateBookingResponse createFromParcel(Parcel in) {
            return new CreateBookingResponse(in);
        }

        @Override
        public CreateBookingResponse[] newArray(int size) {
            return new CreateBookingResponse[size];
        }
    };
}

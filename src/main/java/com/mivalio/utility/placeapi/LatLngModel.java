/*
 * Carries one place's latitude and longitude between screens as a Parcelable. writeToParcel writes
 * lat then lng as two doubles, and CREATOR reads them back in that same order, so the two methods
 * must change together.
 */
package com.mivalio.utility.placeapi;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picked place's coordinates, handed between screens as a Parcelable under
 * {@code LatLngModel.class.getName()}.
 */
public class LatLngModel implements Parcelable {

    public static final Creator<LatLngModel> CREATOR = new Creator<LatLngModel>() {
        @Override
        public LatLngModel createFromParcel(Parcel in) {
            // Java evaluates constructor arguments left to right, so the first double read becomes
            // lat and the second becomes lng.
            return new LatLngModel(in.readDouble(), in.readDouble());
        }

        @Override
        public LatLngModel[] newArray(int size) {
            return new LatLngModel[size];
        }
    };
    private final double lat;
    private final double lng;

    public LatLngModel(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
    }
}

package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A ride category of the taxi set-up: its name, images, fares and the taxis near the pickup.
 */
public class Category implements Serializable {

    @SerializedName("category_id")
    @Expose
    private int categoryId;
    @SerializedName("category_name")
    @Expose
    private String categoryName;
    @SerializedName("category_image")
    @Expose
    private String categoryImage;
    @SerializedName("selected_category_image")
    @Expose
    private String selectedCategoryImage;
    @SerializedName("base_fare")
    @Expose
    private double baseFare;
    @SerializedName("per_kilometer_charges")
    @Expose
    private double perKilometerCharges;
    @SerializedName("per_minute_charges")
    @Expose
    private double perMinuteCharges;
    @SerializedName("cancellation_charges")
    @Expose
    private double cancellationCharges;
    /**
     * Taxis of this category near the pickup; null or empty when none.
     */
    @SerializedName("taxis")
    @Expose
    private List<Taxi> taxis;

    public int getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public String getSelectedCategoryImage() {
        return selectedCategoryImage;
    }

    public double getBaseFare() {
        return baseFare;
    }

    public double getPerKilometerCharges() {
        return perKilometerCharges;
    }

    public double getPerMinuteCharges() {
        return perMinuteCharges;
    }

    public double getCancellationCharges() {
        return cancellationCharges;
    }

    public List<Taxi> getTaxis() {
        return taxis;
    }

    /**
     * A taxi near the pickup, with its time to arrive in minutes.
     */
    public static class Taxi implements Serializable {

        @SerializedName("eta")
        @Expose
        private double eta;

        public double getEta() {
            return eta;
        }
    }
}

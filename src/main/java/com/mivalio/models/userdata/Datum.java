package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One form (booking set-up) open to the customer: how tasks are named and booked, which payment
 * methods it takes and its scheduling and rating rules.
 */
public class Datum implements Serializable {

    @SerializedName("form_id")
    @Expose
    private int formId;
    /**
     * The word used for a task on this form, e.g. "Delivery".
     */
    @SerializedName("call_tasks_as")
    @Expose
    private String callTasksAs;
    /**
     * The word used for an agent on this form, e.g. "Driver"; null or empty for the default.
     */
    @SerializedName("call_fleet_as")
    @Expose
    private String callFleetAs;
    /**
     * The currency prices are shown and booked in.
     */
    @SerializedName("currency_id")
    @Expose
    private int currencyId;
    @SerializedName("currency_symbol")
    @Expose
    private String currencySymbol;
    /**
     * The form's workflow (layout type) sent with new tasks.
     */
    @SerializedName("work_flow")
    @Expose
    private int workFlow;
    @SerializedName("payment_methods")
    @Expose
    private List<PaymentMethod> paymentMethods;
    /**
     * Minutes from now before which a booking counts as immediate rather than scheduled.
     */
    @SerializedName("schedule_offset_time")
    @Expose
    private int scheduleOffsetTime;
    @SerializedName("show_waiting_screen")
    @Expose
    private int showWaitingScreen;
    @SerializedName("is_rating_required")
    @Expose
    private int isRatingRequired;

    public int getFormId() {
        return formId;
    }

    public String getCallTasksAs() {
        return callTasksAs;
    }

    public String getCallFleetAs() {
        return callFleetAs;
    }

    public int getCurrencyId() {
        return currencyId;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public int getWorkFlow() {
        return workFlow;
    }

    public List<PaymentMethod> getPaymentMethods() {
        return paymentMethods;
    }

    public int getScheduleOffsetTime() {
        return scheduleOffsetTime;
    }

    public int getShowWaitingScreen() {
        return showWaitingScreen;
    }

    public int getIsRatingRequired() {
        return isRatingRequired;
    }
}

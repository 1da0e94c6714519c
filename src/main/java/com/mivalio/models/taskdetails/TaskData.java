/*
 * Extends the task model with the detail screen's fields, which Gson parses from the same JSON
 * object as the inherited ones. Every status helper reads the inherited jobStatus. isTaskCompleted
 * defers to isCompleted, while isJobAssigned and isJobStarted test their own sets of statuses, so
 * SUCCESSFUL and FAILED count as both started and completed. The order's tasks come back as the
 * base Data type, and the custom fields sit one level down in Fields. Fields, FleetMovement and
 * CustomField implement Serializable, matching the Serializable base class.
 */
package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.appdata.Constants.TaskStatus;
import com.mivalio.models.alltaskdata.Data;

import java.io.Serializable;
import java.util.List;

/**
 * A task with everything the task details screen shows: customer, agent (fleet) and its
 * movement, custom fields, history, the order's other tasks and what the screen may offer.
 */
public class TaskData extends Data {

    @SerializedName("payment_type")
    @Expose
    private String paymentType;
    /**
     * Non-null; "" when unknown, like customerPhone and the fleet's notes.
     */
    @SerializedName("customer_username")
    @Expose
    private String customerUsername;
    @SerializedName("customer_email")
    @Expose
    private String customerEmail;
    @SerializedName("customer_phone")
    @Expose
    private String customerPhone;
    /**
     * Text here, though the base class keeps its own ids as ints.
     */
    @SerializedName("fleet_id")
    @Expose
    private String fleetId;
    @SerializedName("fleet_name")
    @Expose
    private String fleetName;
    @SerializedName("fleet_image")
    @Expose
    private String fleetImage;
    @SerializedName("fleet_notes")
    @Expose
    private String fleetNotes;
    @SerializedName("fleet_phone")
    @Expose
    private String fleetPhone;
    /**
     * The agent's last position as decimal text.
     */
    @SerializedName("fleet_latitude")
    @Expose
    private String fleetLatitude;
    @SerializedName("fleet_longitude")
    @Expose
    private String fleetLongitude;
    /**
     * The agent's path since the task started.
     */
    @SerializedName("fleet_movement")
    @Expose
    private List<FleetMovement> fleetMovement;
    /**
     * Distance and, below, time taken arrive as text rather than numbers.
     */
    @SerializedName("total_distance_travelled")
    @Expose
    private String totalDistanceTravelled;
    @SerializedName("total_time_taken")
    @Expose
    private String totalTimeTaken;
    /**
     * Null when the JSON has no fields object, so a caller reaching the custom fields must check
     * for null at both levels.
     */
    @SerializedName("fields")
    @Expose
    private Fields fields;
    /**
     * Oldest first: the first entry is the task's creation.
     */
    @SerializedName("task_history")
    @Expose
    private List<TaskHistory> taskHistory;
    /**
     * All tasks of the order, pickup first.
     */
    @SerializedName("all_tasks")
    @Expose
    private List<Data> allTasks;
    /**
     * Reads as 0 when the key is absent; setIsCustomerRated lets a caller change it locally after
     * the parse.
     */
    @SerializedName("is_customer_rated")
    @Expose
    private int isCustomerRated;
    @SerializedName("order_id")
    @Expose
    private String orderId;
    @SerializedName("vehicle_name")
    @Expose
    private String vehicleName;
    @SerializedName("delivery_instruction")
    @Expose
    private String deliveryInstruction;
    /**
     * Reads as 0.0 when absent, since the field is a primitive.
     */
    @SerializedName("loaders_amount")
    @Expose
    private double loadersAmount;
    /**
     * Address of the proof-of-delivery image.
     */
    @SerializedName("delivery_images")
    @Expose
    private String deliveryImages;
    /**
     * Whether the order has delivery tasks besides the pickup.
     */
    @SerializedName("has_delivery")
    @Expose
    private boolean hasDelivery;
    @SerializedName("is_call_btn_enabled")
    @Expose
    private boolean isCallBtnEnabled;
    @SerializedName("is_sos_visible")
    @Expose
    private boolean isSosVisible;
    @SerializedName("is_driver_detail_shown_on_map")
    @Expose
    private boolean isDriverDetailShownOnMap;

    public String getPaymentType() {
        return paymentType;
    }

    public String getCustomerUsername() {
        return customerUsername;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public String getFleetId() {
        return fleetId;
    }

    public String getFleetName() {
        return fleetName;
    }

    public String getFleetImage() {
        return fleetImage;
    }

    public String getFleetNotes() {
        return fleetNotes;
    }

    public String getFleetPhone() {
        return fleetPhone;
    }

    /**
     * Text that callers must parse into a number before using it as a coordinate; it is null when
     * the key is missing.
     */
    public String getFleetLatitude() {
        return fleetLatitude;
    }

    public String getFleetLongitude() {
        return fleetLongitude;
    }

    public List<FleetMovement> getFleetMovement() {
        return fleetMovement;
    }

    public String getTotalDistanceTravelled() {
        return totalDistanceTravelled;
    }

    public String getTotalTimeTaken() {
        return totalTimeTaken;
    }

    public Fields getFields() {
        return fields;
    }

    public List<TaskHistory> getTaskHistory() {
        return taskHistory;
    }

    /**
     * Elements are base-class Data objects, not TaskData, so they carry none of the detail fields
     * above.
     */
    public List<Data> getAllTasks() {
        return allTasks;
    }

    public int getIsCustomerRated() {
        return isCustomerRated;
    }

    public void setIsCustomerRated(int isCustomerRated) {
        this.isCustomerRated = isCustomerRated;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getVehicle_name() {
        return vehicleName;
    }

    public String getDelivery_instruction() {
        return deliveryInstruction;
    }

    public double getLoaders_amount() {
        return loadersAmount;
    }

    public String getDelivery_images() {
        return deliveryImages;
    }

    public boolean hasDelivery() {
        return hasDelivery;
    }

    public boolean isCallBtnEnabled() {
        return isCallBtnEnabled;
    }

    public boolean isSOSVisible() {
        return isSosVisible;
    }

    public boolean isDriverDetailShownOnMap() {
        return isDriverDetailShownOnMap;
    }

    /**
     * Returns the same value as the inherited getVertical, under a second name.
     */
    public int getJobVertical() {
        return getVertical();
    }

    public boolean isTaskSuccessful() {
        return getJobStatus() == TaskStatus.SUCCESSFUL.value;
    }

    public boolean isTaskCanceled() {
        return getJobStatus() == TaskStatus.CANCELED.value;
    }

    /**
     * Defers to the base isCompleted, so its seven final statuses apply here unchanged.
     */
    public boolean isTaskCompleted() {
        return isCompleted();
    }

    /**
     * Whether an agent holds the task but has not started it.
     */
    public boolean isJobAssigned() {
        // ACCEPTED counts as assigned along with ASSIGNED; STARTED and every later status return
        // false.
        return getJobStatus() == TaskStatus.ASSIGNED.value || getJobStatus() == TaskStatus.ACCEPTED.value;
    }

    /**
     * Whether the agent has started the task: it is under way or was finished by the agent, so
     * it has a path to show.
     */
    public boolean isJobStarted() {
        // Read once so that all four comparisons test the same value.
        int status = getJobStatus();
        // For example, ARRIVED returns true and ACCEPTED false. CANCELED also returns false, even
        // though isTaskCompleted returns true for it.
        return status == TaskStatus.STARTED.value || status == TaskStatus.ARRIVED.value
                || status == TaskStatus.SUCCESSFUL.value || status == TaskStatus.FAILED.value;
    }

    /**
     * The task's custom fields.
     */
    public static class Fields implements Serializable {

        @SerializedName("custom_field")
        @Expose
        private List<CustomField> customField;

        public List<CustomField> getCustomField() {
            return customField;
        }
    }
}

/*
 * Models one task of an order, parsed by Gson from the server's snake_case keys, each field mapped
 * by @SerializedName and marked @Expose. Most fields are read-only once parsed. Only the address,
 * coordinates, landmark and reschedule time have setters, so a screen can change a stop locally.
 * Boxed fields (Integer, Double) stay null when a key is missing, while int fields read as 0. The
 * status checks compare jobStatus with TaskStatus values, and TaskData adds the detail fields on
 * top of this class.
 */
package com.mivalio.models.alltaskdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.appdata.Constants.TaskStatus;

import java.io.Serializable;

/**
 * One task (stop) of an order: the order history lists them grouped by order, and the task
 * details extend them. Job type 0 is the pickup, 1 a delivery.
 */
public class Data implements Serializable {

    @SerializedName("job_id")
    @Expose
    private int jobId;
    @SerializedName("job_type")
    @Expose
    private int jobType;
    /**
     * Only compared against TaskStatus values by isJobUnassigned and isCompleted; a value matching
     * neither counts as neither unassigned nor completed.
     */
    @SerializedName("job_status")
    @Expose
    private int jobStatus;
    @SerializedName("vertical")
    @Expose
    private int vertical;
    @SerializedName("form_id")
    @Expose
    private int formId;
    @SerializedName("unique_order_id")
    @Expose
    private String uniqueOrderId;
    /**
     * The sub-user who booked the order; null for the customer's own orders.
     */
    @SerializedName("customer_id")
    @Expose
    private Integer customerId;
    /**
     * The sender's name on a pickup, the receiver's on a delivery.
     */
    @SerializedName("job_name")
    @Expose
    private String jobName;
    @SerializedName("job_pickup_address")
    @Expose
    private String jobPickupAddress;
    @SerializedName("job_address")
    @Expose
    private String jobAddress;
    /**
     * Boxed so a missing coordinate stays null, so callers that unbox getJobLatitude or
     * getJobLongitude must check for null first.
     */
    @SerializedName("job_latitude")
    @Expose
    private Double jobLatitude;
    @SerializedName("job_longitude")
    @Expose
    private Double jobLongitude;
    @SerializedName("landmark")
    @Expose
    private String landmark;
    /**
     * Dates as "yyyy-MM-dd HH:mm:ss".
     */
    @SerializedName("job_pickup_datetime")
    @Expose
    private String jobPickupDatetime;
    @SerializedName("job_delivery_datetime")
    @Expose
    private String jobDeliveryDatetime;
    @SerializedName("creation_datetime")
    @Expose
    private String creationDatetime;
    /**
     * The new time a reschedule gives the task.
     */
    @SerializedName("time")
    @Expose
    private String time;
    /**
     * Code the customer tells the agent; 0 when none.
     */
    @SerializedName("customer_task_otp")
    @Expose
    private int customerTaskOtp;
    /**
     * Int flags such as this one and isReturnTask read as 0 when the key is absent from the JSON.
     */
    @SerializedName("is_job_edited")
    @Expose
    private int isJobEdited;
    @SerializedName("is_return_task")
    @Expose
    private int isReturnTask;
    @SerializedName("recurring_id")
    @Expose
    private int recurringId;
    /**
     * Kept as text, unlike the int ids above; its getter is named getVehicle_id.
     */
    @SerializedName("vehicle_id")
    @Expose
    private String vehicleId;
    /**
     * The customer's number of tasks so far.
     */
    @SerializedName("task_count")
    @Expose
    private Integer taskCount;

    public int getJobId() {
        return jobId;
    }

    public int getJobType() {
        return jobType;
    }

    public int getJobStatus() {
        return jobStatus;
    }

    public int getVertical() {
        return vertical;
    }

    public int getFormId() {
        return formId;
    }

    public String getUniqueOrderId() {
        return uniqueOrderId;
    }

    public Integer getCustomerId() {
        return customerId;
    }

    public String getJobName() {
        return jobName;
    }

    public String getJobPickupAddress() {
        return jobPickupAddress;
    }

    public String getJobAddress() {
        return jobAddress;
    }

    public void setJobAddress(String jobAddress) {
        this.jobAddress = jobAddress;
    }

    public Double getJobLatitude() {
        return jobLatitude;
    }

    /**
     * Takes a primitive double, so a coordinate set here is never null, unlike one the parser left
     * absent.
     */
    public void setJobLatitude(double jobLatitude) {
        this.jobLatitude = jobLatitude;
    }

    public Double getJobLongitude() {
        return jobLongitude;
    }

    public void setJobLongitude(double jobLongitude) {
        this.jobLongitude = jobLongitude;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getJobPickupDatetime() {
        return jobPickupDatetime;
    }

    public String getJobDeliveryDatetime() {
        return jobDeliveryDatetime;
    }

    public String getCreationDatetime() {
        return creationDatetime;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getCustomerTaskOtp() {
        return customerTaskOtp;
    }

    public int getIsJobEdited() {
        return isJobEdited;
    }

    public int getIsReturnTask() {
        return isReturnTask;
    }

    public int getRecurringId() {
        return recurringId;
    }

    public String getVehicle_id() {
        return vehicleId;
    }

    public Integer getTaskCount() {
        return taskCount;
    }

    /**
     * True only for the single UNASSIGNED value, so any assigned, running or final status returns
     * false.
     */
    public boolean isJobUnassigned() {
        return jobStatus == TaskStatus.UNASSIGNED.value;
    }

    /**
     * Whether the task has reached a final status (successful, failed, incident, declined,
     * cancelled, deleted or ignored).
     */
    public boolean isCompleted() {
        // Builds the seven final statuses afresh on each call and returns on the first match. For
        // example, a jobStatus equal to CANCELED.value stops the loop at the fifth entry and
        // returns true.
        for (TaskStatus status : new TaskStatus[]{TaskStatus.SUCCESSFUL, TaskStatus.FAILED, TaskStatus.INCIDENT,
                TaskStatus.DECLINED, TaskStatus.CANCELED, TaskStatus.DELETED, TaskStatus.IGNORED}) {
            if (jobStatus == status.value)
                return true;
        }
        // Reached for every status outside the seven, such as ASSIGNED or STARTED.
        return false;
    }
}

package com.mivalio.models.taskdetails;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A custom field of a task. Its value is text; an "Image" field holds a JSON array text of image
 * addresses.
 */
public class CustomField implements Serializable {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("data")
    @Expose
    private String data;
    @SerializedName("data_type")
    @Expose
    private String dataType;
    /**
     * Whether the customer may see the field.
     */
    @SerializedName("show")
    @Expose
    private boolean show;

    public String getLabel() {
        return label;
    }

    public String getData() {
        return data;
    }

    public String getDataType() {
        return dataType;
    }

    public boolean isShow() {
        return show;
    }
}

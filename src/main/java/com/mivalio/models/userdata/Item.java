package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One custom field: its label, its data type ("Text", "Number", "Image", "Table", ...) and its
 * value. An "Image" value is a list of image URLs, other values are plain JSON values.
 */
public class Item implements Serializable {

    @SerializedName("label")
    @Expose
    private String label;
    @SerializedName("data_type")
    @Expose
    private String dataType;
    @SerializedName("data")
    @Expose
    private Object data;

    public String getLabel() {
        return label;
    }

    public String getDataType() {
        return dataType;
    }

    public Object getData() {
        return data;
    }
}

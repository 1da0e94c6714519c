package com.mivalio.models.userdata;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The customer's custom-field template: its name, sent with new tasks, and its fields, sent as
 * the pickup meta data.
 */
public class UserOptions implements Serializable {

    @SerializedName("template")
    @Expose
    private String template;
    @SerializedName("items")
    @Expose
    private List<Item> items;

    public String getTemplate() {
        return template;
    }

    public List<Item> getItems() {
        return items;
    }
}

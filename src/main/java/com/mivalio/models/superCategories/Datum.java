package com.mivalio.models.superCategories;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.mivalio.models.userdata.CancelConfig;

import java.util.List;

/**
 * A super category: a service of its own form, with that form's cancel rules.
 */
public class Datum {

    @SerializedName("form_id")
    @Expose
    private int formId;
    @SerializedName("cancel_config")
    @Expose
    private List<CancelConfig> cancelConfig;

    public int getFormId() {
        return formId;
    }

    public List<CancelConfig> getCancelConfig() {
        return cancelConfig;
    }
}

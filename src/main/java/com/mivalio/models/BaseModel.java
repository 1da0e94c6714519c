package com.mivalio.models;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The server's envelope, sent with HTTP 200 by every call:
 * {"status": int, "message": String, "data": any}. The geo-IP lookup adds "geo" and "original".
 * The payload is kept as parsed JSON so each caller converts it to its own model.
 */
public class BaseModel {

    @SerializedName("status")
    @Expose
    private int status;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * The call's payload (object, array or null), converted on demand by toResponseModel.
     */
    @SerializedName("data")
    @Expose
    public JsonElement data;
    @SerializedName("geo")
    @Expose
    private JsonElement geo;
    @SerializedName("original")
    @Expose
    private JsonElement original;

    /**
     * Converts data to the given model class, arrays included (for example
     * {@code WalletHistory[].class}). Returns null when there is no data; a payload that does not
     * fit the class throws gson's unchecked JsonSyntaxException.
     */
    public <T> T toResponseModel(Class<T> classOfT) {
        return new Gson().fromJson(data, classOfT);
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public JsonElement getGeo() {
        return geo;
    }

    public JsonElement getOriginal() {
        return original;
    }
}

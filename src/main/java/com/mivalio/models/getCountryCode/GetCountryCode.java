package com.mivalio.models.getCountryCode;

import com.google.gson.JsonElement;

/**
 * The geo-IP lookup's result as the screens keep it: the codes plus the envelope's "geo" and
 * "original" parts, which are carried along unread.
 */
public class GetCountryCode {

    private Data data;
    private JsonElement geo;
    private JsonElement original;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void setGeo(JsonElement geo) {
        this.geo = geo;
    }

    public void setOriginal(JsonElement original) {
        this.original = original;
    }
}

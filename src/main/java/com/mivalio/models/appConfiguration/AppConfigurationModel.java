package com.mivalio.models.appConfiguration;

/**
 * Holds the app configuration fetched at launch while the launch chain runs.
 */
public class AppConfigurationModel {

    private Datum data;

    public Datum getData() {
        return data;
    }

    public void setData(Datum data) {
        this.data = data;
    }
}

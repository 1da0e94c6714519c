package com.mivalio;

import android.app.Application;

/**
 * The app's own start: sets up what the screens expect to be ready before the first one opens.
 */
public class MivalioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

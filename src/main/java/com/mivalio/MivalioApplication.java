package com.mivalio;

import android.app.Application;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mivalio.appdata.Dependencies;

/**
 * The app's own start: sets up what the screens expect to be ready before the first one opens,
 * namely Firebase (from the options in the string resources) and its analytics, and the
 * application context for the helpers that take none.
 */
public class MivalioApplication extends Application {
    private static MivalioApplication instance;

    /** The running application, for helpers called without a context. */
    public static MivalioApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A process sets Firebase up once; runs that start the application again in the same
        // process (tests) keep the first set-up.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.firebase_application_id))
                    .setApiKey(getString(R.string.firebase_api_key))
                    .setProjectId(getString(R.string.firebase_project_id))
                    .build());
        }
        Dependencies.mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Dependencies.isAppFirstInstall = Dependencies.isFirstTime(this);
    }
}

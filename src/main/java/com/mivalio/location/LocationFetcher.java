package com.mivalio.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Delivers the device's position to an activity at a set interval, from the platform's location
 * providers, until destroyed. Updates start as soon as it is made.
 */
public class LocationFetcher implements LocationListener {
    /** Priority asking for the best accuracy: satellite and network positions. */
    public static final int PRIORITY_HIGH_ACCURACY = 2;

    private final Context context;
    private final OnLocationChangedListener listener;
    private final long interval;
    private final int priority;
    private final LocationManager manager;

    /**
     * @param interval wished time between updates, in milliseconds
     * @param priority {@link #PRIORITY_HIGH_ACCURACY} for satellite and network positions, lower
     *                 values for network positions only
     */
    public <T extends Activity & OnLocationChangedListener> LocationFetcher(T activity, long interval, int priority) {
        this.context = activity;
        this.listener = activity;
        this.interval = interval;
        this.priority = priority;
        this.manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        connect();
    }

    /** (Re)starts the updates; does nothing while location permission is missing. */
    public void connect() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        manager.removeUpdates(this);
        String[] providers = priority >= PRIORITY_HIGH_ACCURACY
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER};
        for (String provider : providers) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, interval, 0, this, Looper.getMainLooper());
            }
        }
    }

    /** Stops the updates. */
    public void destroy() {
        manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onLocationChanged(location, priority);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    /** Told each new position, with the fetcher's priority. */
    public interface OnLocationChangedListener {
        void onLocationChanged(Location location, int priority);
    }
}

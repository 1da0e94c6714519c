package com.mivalio.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.utility.Prefs;

/**
 * The device's last known position, and the place the catalogue is filtered by (its location and
 * address), kept in {@link Prefs}.
 */
public class LocationUtils {
    private static final String KEY_LATITUDE = "last_latitude";
    private static final String KEY_LONGITUDE = "last_longitude";
    private static final String KEY_FILTER_LATITUDE = "filter_latitude";
    private static final String KEY_FILTER_LONGITUDE = "filter_longitude";
    private static final String KEY_FILTER_ADDRESS = "filter_address";

    /** The last position read or saved in this process; 0 while none is known. */
    public static double LATITUDE, LONGITUDE;

    /** Remembers a position as the last known one. */
    public static void saveLocation(Context context, Location location) {
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        Prefs.with(context).save(KEY_LATITUDE, String.valueOf(LATITUDE));
        Prefs.with(context).save(KEY_LONGITUDE, String.valueOf(LONGITUDE));
    }

    /**
     * The newest position the platform knows (saved as the last one), else the last saved one,
     * else a position at 0, 0. Never null.
     */
    public static Location getLastLocation(Context context) {
        Location known = getPlatformLocation(context);
        if (known != null) {
            saveLocation(context, known);
            return known;
        }
        Location location = new Location(LocationManager.PASSIVE_PROVIDER);
        Prefs prefs = Prefs.with(context);
        location.setLatitude(Double.parseDouble(prefs.getString(KEY_LATITUDE, "0")));
        location.setLongitude(Double.parseDouble(prefs.getString(KEY_LONGITUDE, "0")));
        LATITUDE = location.getLatitude();
        LONGITUDE = location.getLongitude();
        return location;
    }

    private static Location getPlatformLocation(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /** The place the catalogue is filtered by, or null while none is set. */
    public static LatLng getFilterLocation(Context context) {
        Prefs prefs = Prefs.with(context);
        String latitude = prefs.getString(KEY_FILTER_LATITUDE, null);
        return latitude == null ? null
                : new LatLng(Double.parseDouble(latitude), Double.parseDouble(prefs.getString(KEY_FILTER_LONGITUDE, "0")));
    }

    public static void clearFilterLocation(Context context) {
        Prefs.with(context).remove(KEY_FILTER_LATITUDE);
        Prefs.with(context).remove(KEY_FILTER_LONGITUDE);
    }

    public static String getFilterAddress(Context context) {
        return Prefs.with(context).getString(KEY_FILTER_ADDRESS, "");
    }

    public static void setFilterAddress(Context context, String address) {
        Prefs.with(context).save(KEY_FILTER_ADDRESS, address);
    }
}

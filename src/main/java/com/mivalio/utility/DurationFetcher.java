/*
 * Builds a distance-matrix URL from the server address and the two points, then reads the reply on
 * a new thread and posts the duration text back through a main-looper Handler. Each execute call
 * starts its own thread and request. Nothing is shared between calls except the final fields.
 */
package com.mivalio.utility;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.LatLng;
import com.mivalio.appdata.Config;
import com.mivalio.listener.OnDurationListener;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Asks the server's distance-matrix path for the driving time between two points and hands its
 * text (for example "12 mins") to the listener on the main thread, or "-" when it cannot be had.
 */
public class DurationFetcher {

    private static final String DISTANCE_MATRIX_PATH = "/maps/api/distancematrix/json";
    private final Context context;
    private final LatLng start, end;
    private final OnDurationListener listener;

    public DurationFetcher(Context context, LatLng start, LatLng end, OnDurationListener listener) {
        // Only the application context is kept, so the background thread holds no screen.
        this.context = context.getApplicationContext();
        this.start = start;
        this.end = end;
        this.listener = listener;
    }

    /** Starts the request in the background. */
    public void execute() {
        // The server address is read on the calling thread, before the thread starts.
        final String base = Config.getServerUrl(context);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String eta = fetch(base);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDurationFetched(eta);
                    }
                });
            }
        }).start();
    }

    private String fetch(String base) {
        HttpURLConnection connection = null;
        try {
            // The path begins with a slash, so it replaces any path of the base and keeps only its
            // scheme and host. Locale.US forces a decimal point, and %f gives six decimals, so
            // 12.5 becomes 12.500000.
            URL url = new URL(new URL(base), String.format(Locale.US, "%s?origins=%f,%f&destinations=%f,%f&mode=driving",
                    DISTANCE_MATRIX_PATH, start.latitude, start.longitude, end.latitude, end.longitude));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The loop stops when read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The request names one origin and one destination, so only the first row and its
            // first element are read.
            JSONObject element = new JSONObject(out.toString("UTF-8")).getJSONArray("rows")
                    .getJSONObject(0).getJSONArray("elements").getJSONObject(0);
            return element.getJSONObject("duration").getString("text");
        } catch (Exception e) {
            Log.e("DurationFetcher", String.valueOf(e));
            return "-";
        } finally {
            // The connection is still null when building the URL failed.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

package com.mivalio.listener;

/**
 * Receives the travel time that {@link com.mivalio.utility.DurationFetcher} found, as text to
 * show ("-" when none could be had).
 */
public interface OnDurationListener {
    void onDurationFetched(String etaText);
}

// Stands in for one area of the app's back-end server: a module registers the paths it serves.
package com.mivalio.stubserver;

/**
 * One area of the stub back-end (accounts, orders, cards …). A module registers its paths with
 * {@link StubServer#route} and keeps its state in the shared {@link Store}.
 */
public interface Module {

    /** Registers this module's paths (API and admin) with the server. */
    void register(StubServer server);
}

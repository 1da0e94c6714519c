// Stands in for the back-end's handling of one API path.
package com.mivalio.stubserver;

/** Serves one path: reads the request and answers a {@link Reply} (or throws {@link Reply.Failure}). */
@FunctionalInterface
public interface Handler {

    Reply handle(Request request);
}

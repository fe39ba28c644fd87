/*
 * Starts the TMDB server once and stores its URL in tmdb.api.url. The synchronized null check
 * means repeated calls start nothing new, and a URL that is already set is kept.
 */
package ro.tormerel.android.tvseriescollector;

import tmdbstub.TmdbStubServer;

/**
 * Starts the TMDB stand-in once per JVM and points the tmdb.api.url setting at it, before the app
 * builds its first request.
 */
final class TmdbServer {
    private TmdbServer() {}

    static synchronized void ensureStarted() {
        if (System.getProperty("tmdb.api.url") == null) {
            System.setProperty("tmdb.api.url", TmdbStubServer.start(0).url());
        }
    }
}

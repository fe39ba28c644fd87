package ro.tormerel.android.library.tmdb;

import ro.tormerel.android.library.tmdb.classes.Season;

/**
 * Called on the UI thread; the season may be only partly filled if parsing failed.
 */
public interface OnSeasonResponseListener {

    void onResponse(Season season);
}

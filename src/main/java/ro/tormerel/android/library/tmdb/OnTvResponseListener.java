package ro.tormerel.android.library.tmdb;

import ro.tormerel.android.library.tmdb.classes.Tv;

/**
 * Called on the UI thread with whatever jsonToTv returned for the response.
 */
public interface OnTvResponseListener {

    void onResponse(Tv tv);

}

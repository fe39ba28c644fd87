package ro.tormerel.android.library.tmdb;

import java.util.List;

import ro.tormerel.android.library.tmdb.classes.Tv;

/**
 * Called on the UI thread; the list is empty, never null, when the request fails.
 */
public interface OnTvListResponseListener {

    void onResponse(List<Tv> list);

}

/*
 * A Tv plus a watchlist flag, false until set.
 */
package ro.tormerel.android.library.tmdb.classes;

public class TvShow extends Tv {
    private boolean onWatchList;

    public boolean isOnWatchList() {
        return onWatchList;
    }

    public void setOnWatchList(boolean onWatchList) {
        this.onWatchList = onWatchList;
    }
}

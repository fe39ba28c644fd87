/*
 * Three choices for which shows to select, by watchlist membership.
 */
package ro.tormerel.android.library.tmdb.classes;

public enum ShowSelection {
    ALL,
    ON_WATCHLIST,
    NOT_ON_WATCHLIST
}

/*
 * Callback contract: a start notice, then calls carrying a tmdbId.
 */
package ro.tormerel.android.tvseriescollector.Models;

public interface OnDownloadListener {
    void onStarted();
    void onDownload(int tmdbId);
}

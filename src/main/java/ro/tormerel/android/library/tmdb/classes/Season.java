/*
 * A season holding its episodes in a list whose position is taken as episode number minus one.
 * Episodes are appended one at a time or the whole list is replaced.
 */
package ro.tormerel.android.library.tmdb.classes;

import java.util.ArrayList;
import java.util.List;

public class Season {
    private int seasonNumber;
    private List<Episode> episodes;
    private int showTmdbId;
    private int tmdbId;
    private String overview;
    private String poster;


    public Season() {
        this.episodes = new ArrayList<>();
    }

    public Season(int tmdbId, int seasonNumber) {
        this.episodes = new ArrayList<>();
        this.seasonNumber = seasonNumber;
        this.tmdbId = tmdbId;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    public String getPoster() {
        return poster;
    }

    public void setPoster(String poster) {
        this.poster = poster;
    }

    public int getShowTmdbId() {
        return showTmdbId;
    }

    public void setShowTmdbId(int showTmdbId) {
        this.showTmdbId = showTmdbId;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    public void addEpisode(Episode episode) {
        this.episodes.add(episode);
    }
    /**
     * Replaces the current list with the given one rather than appending, and keeps that list
     * object itself, so later changes to it show up here; null is ignored.
     */
    public void addEpisodes(List<Episode> episodes) {
        if(episodes != null) {
            this.episodes = episodes;
        }
    }

    /**
     * Treats episode n as sitting at index n - 1; with three episodes, getEpisode(3) returns index
     * 2, while 0 or 4 return null.
     */
    public Episode getEpisode(int episodeNumber) {
        if(this.episodes.size() > episodeNumber - 1 && episodeNumber > 0) {
            return this.episodes.get(episodeNumber - 1);
        }else{
            return null;
        }
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this season.
     */
    public List<Episode> getEpisodes() {
        return this.episodes;
    }

    public int getEpisodesNr() {
        return this.episodes.size();
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }
}

/*
 * A single episode, identified by episode and season number, which start out as a generated
 * "SxxEyy" title. Most setters return this so calls can be chained, but setSeasonTmdbId returns
 * nothing. The airing date is in epoch milliseconds and stays 0 until set.
 */
package ro.tormerel.android.library.tmdb.classes;

import java.util.Locale;

public class Episode {
    private String title;
    private int episodeNumber;
    private int seasonNumber;
    private long airingDate;
    private long id;
    private String overview;
    private String episodeCover;
    private int seasonTmdbId;

    public Episode(int episodeNumber, int seasonNumber) {
        this.episodeNumber = episodeNumber;
        this.seasonNumber = seasonNumber;
        // The title is never null after construction; parsers may overwrite it with the real name.
        this.title = generateDefaultEpisodeTitle();
    }

    /**
     * Uses the same padded format as TmdbApiParser.generateDefaultEpisodeTitle, so both give
     * "S02E05" for season 2, episode 5.
     */
    public String generateDefaultEpisodeTitle() {
        return String.format(Locale.US, "S%02dE%02d", seasonNumber, episodeNumber);
    }

    public long getId() {
        return id;
    }

    public Episode setId(long id) {
        this.id = id;
        return this;
    }

    public long getAiringDate() {
        return airingDate;
    }

    public Episode setAiringDate(long airingDate) {
        this.airingDate = airingDate;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Episode setTitle(String title) {
        this.title = title;
        return this;
    }

    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public String getOverview() {
        return overview;
    }

    public Episode setOverview(String overview) {
        this.overview = overview;
        return this;
    }

    public String getCover() { return episodeCover; }

    public Episode setCover(String episodeCover) {
        this.episodeCover = episodeCover;
        return this;
    }

    public int getSeasonTmdbId() {
        return seasonTmdbId;
    }

    public void setSeasonTmdbId(int seasonTmdbId) {
        this.seasonTmdbId = seasonTmdbId;
    }
}

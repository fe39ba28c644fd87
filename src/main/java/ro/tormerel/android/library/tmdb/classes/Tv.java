/*
 * Holds one TMDB show as plain fields that a parser fills through the setters, with seasons and
 * genres gathered through addSeason and addGenre. Nothing is checked or copied: every setter
 * stores what it is given, null included, and the list getters hand out the live lists.
 * TheMovieDataBaseTest expects firstAirDate and lastAriDate to hold local midnight of the air day,
 * and the third added season to be getSeasons().get(2), so the order of the addSeason calls
 * matters.
 */
package ro.tormerel.android.library.tmdb.classes;

import java.util.ArrayList;
import java.util.List;

/**
 * A TMDB show. Seasons and genres start as empty lists, never null. The status, network and next
 * episode stay null until set; the dates are epoch milliseconds and stay 0 until set.
 */
public class Tv {
    private String title;
    private String overview;
    private String coverFileName;
    private String backCoverFileName;
    private int tmdbId;
    private TvStatus status;
    private float score;
    private long firstAirDate;
    private long lastAriDate;
    private Network network;
    private List<Season> seasons;
    private List<Genre> genres;
    private Episode nextEpisode;

    /**
     * Making both lists here lets addSeason and addGenre, and callers that iterate getSeasons or
     * getGenres, skip null checks.
     */
    public Tv() {
        this.seasons = new ArrayList<>();
        this.genres = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getOverview() {
        return overview;
    }

    public void setOverview(String overview) {
        this.overview = overview;
    }

    /**
     * The TMDB poster path, e.g. "/abc.jpg", with its leading slash.
     */
    public String getCoverFileName() {
        return coverFileName;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }

    /**
     * The TMDB backdrop path, stored in the "backdrop" column.
     */
    public String getBackCoverFile() {
        return backCoverFileName;
    }

    public void setBackCoverFileName(String backCoverFileName) {
        this.backCoverFileName = backCoverFileName;
    }

    public int getTmdbId() {
        return tmdbId;
    }

    public void setTmdbId(int tmdbId) {
        this.tmdbId = tmdbId;
    }

    /**
     * Null until set. TvShowModel.insertTvShow stores a null status as STATUS_ENDED.
     */
    public TvStatus getStatus() {
        return status;
    }

    public void setStatus(TvStatus status) {
        this.status = status;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getFirstAirDate() {
        return firstAirDate;
    }

    public void setFirstAirDate(long firstAirDate) {
        this.firstAirDate = firstAirDate;
    }

    /**
     * Air date of the last aired episode.
     */
    public long getLastAriDate() {
        return lastAriDate;
    }

    public void setLastAriDate(long lastAriDate) {
        this.lastAriDate = lastAriDate;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Returns the internal list, so changes to it change this show. Seasons keep the order in
     * which they were added.
     */
    public List<Season> getSeasons() {
        return seasons;
    }

    /**
     * There is no duplicate check: adding the same season twice keeps two entries, and a null is
     * stored as an element.
     */
    public void addSeason(Season season) {
        this.seasons.add(season);
    }

    /**
     * Returns the internal list, like getSeasons.
     */
    public List<Genre> getGenres() {
        return genres;
    }

    /**
     * Genres keep the order of the calls, which is why TheMovieDataBaseTest can read the second
     * parsed genre at index 1.
     */
    public void addGenre(Genre genre) {
        this.genres.add(genre);
    }

    /**
     * The next episode to air, or null when none is known.
     */
    public Episode getNextEpisode() {
        return nextEpisode;
    }

    /**
     * Set it to null for a show with no next episode; TheMovieDataBaseTest expects an ended show
     * to keep it null.
     */
    public void setNextEpisode(Episode nextEpisode) {
        this.nextEpisode = nextEpisode;
    }
}

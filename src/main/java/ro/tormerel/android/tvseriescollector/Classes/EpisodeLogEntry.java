/*
 * Row model for a watch log in which each entry is either a date segment or a watched-episode
 * record, told apart by entryType. Date segments are built from a type and a watch time. Episode
 * records are built from an id and a show title, and their show, season, episode and cover details
 * are then filled in through setters.
 */
package ro.tormerel.android.tvseriescollector.Classes;

public class EpisodeLogEntry {
    /**
     * Values for entryType: SEGMENT_LOG marks an episode record, and the other three mark kinds of
     * date entry.
     */
    public static final int SEGMENT_START_DATE = 0;
    public static final int SEGMENT_LOG = 1;
    public static final int SEGMENT_MIDDLE_DATE = 2;
    public static final int SEGMENT_JUMP_DATE = 3;

    public int entryType; // one of the SEGMENT_* constants
    private long id;
    private int tvShowTmdbId;
    private long watchListId;
    private String tvShowTitle;
    private long watchTime;
    private int seasonNumber;
    private int seasonTmdbId;
    private int episodeNumber;
    private String episodeTitle;
    private String coverFileName;

    /**
     * Sets only the type and the time; id stays 0 and tvShowTitle stays null, and no setter can
     * change either of them later.
     */
    public EpisodeLogEntry(int entryType, long watchTime) {
        this.entryType = entryType;
        this.watchTime = watchTime;
    }

    /**
     * Forces the type to SEGMENT_LOG; watchTime stays 0 until setWatchTime is called.
     */
    public EpisodeLogEntry(long id, String seriesName) {
        this.id = id;
        this.tvShowTitle = seriesName;
        this.entryType = SEGMENT_LOG;
    }

    public long getId() {
        return id;
    }

    public int getTvShowTmdbId() {
        return tvShowTmdbId;
    }

    public void setTvShowTmdbId(int tvShowTmdbId) {
        this.tvShowTmdbId = tvShowTmdbId;
    }

    public String getTvShowTitle() {
        return tvShowTitle;
    }

    public long getWatchTime() {
        return watchTime;
    }

    public void setWatchTime(long watchTime) {
        this.watchTime = watchTime;
    }


    public int getEpisodeNumber() {
        return episodeNumber;
    }

    public void setEpisodeNumber(int episodeNumber) {
        this.episodeNumber = episodeNumber;
    }

    public int getSeasonNumber() {
        return seasonNumber;
    }

    public void setSeasonNumber(int seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public int getSeasonTmdbId() { return seasonTmdbId; }

    public void setSeasonTmdbId(int seasonTmdbId) { this.seasonTmdbId = seasonTmdbId; }

    public long getWatchListId() {
        return watchListId;
    }

    public void setWatchListId(long watchListId) {
        this.watchListId = watchListId;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public String getCoverFileName() {
        return coverFileName;
    }

    public void setCoverFileName(String coverFileName) {
        this.coverFileName = coverFileName;
    }
}

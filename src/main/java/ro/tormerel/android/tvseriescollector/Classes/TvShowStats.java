/*
 * Collects per-season episode counts for one show, identified by its tmdb id.
 */
package ro.tormerel.android.tvseriescollector.Classes;

import java.util.ArrayList;
import java.util.List;

public class TvShowStats {
    public class Season {
        public final int seasonTmdbId;
        public final int episodeCount;

        Season(int seasonTmdbId, int episodeCount) {
            this.seasonTmdbId = seasonTmdbId;
            this.episodeCount = episodeCount;
        }
    }

    private final int tmdbId;
    private final List<Season> seasons;

    public TvShowStats(int tmdbId) {
        this.tmdbId = tmdbId;
        seasons = new ArrayList<>();
    }

    public void addSeason(int seasonTmdbId, int episodeCount) {
        seasons.add(new Season(seasonTmdbId, episodeCount));
    }

    public int getTmdbId() {
        return tmdbId;
    }

    /**
     * Returns the internal list itself, in insertion order with duplicates kept, so changes made
     * by a caller alter this object.
     */
    public List<Season> getSeasons() {
        return seasons;
    }
}

package ro.tormerel.android.tvseriescollector.Classes;

import java.util.ArrayList;
import java.util.List;

public class TvShowStats {
    /**
     * Non-static inner class, so each Season keeps a reference to its TvShowStats. Its constructor
     * is package-private.
     */
    public class Season {
        public final int seasonNr;
        public final int episodeNr;

        Season(int seasonNr, int episodeNr) {
            this.seasonNr = seasonNr;
            this.episodeNr = episodeNr;
        }
    }

    private final int tmdbId;
    private final List<Season> seasons;

    public TvShowStats(int tmdbId) {
        this.tmdbId = tmdbId;
        seasons = new ArrayList<>();
    }

    public void addSeason(int seasonNr, int episodeNr) {
        seasons.add(new Season(seasonNr, episodeNr));
    }

    public int getTmdbId() {
        return tmdbId;
    }

    /**
     * Returns the live list, so changes made by callers change this object.
     */
    public List<Season> getSeasons() {
        return seasons;
    }
}

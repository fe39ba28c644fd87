/*
 * An immutable pairing of a TMDB genre id and its display name.
 */
package ro.tormerel.android.library.tmdb.classes;

public class Genre {
    private long tmdbId;
    private String name;

    public Genre(long id, String name) {
        this.name = name;
        this.tmdbId = id;
    }

    public String getName() {
        return name;
    }

    public long getTmdbId() {
        return tmdbId;
    }
}

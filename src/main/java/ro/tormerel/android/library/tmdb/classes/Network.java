/*
 * Holds the id, name and logo path of one TMDB network; Tv.getNetwork returns it, and getName is
 * the value the parser test checks.
 */
package ro.tormerel.android.library.tmdb.classes;

/**
 * A TMDB network, such as "HBO". The id and name are fixed at construction; the logo is the
 * TMDB logo path and stays null until set.
 */
public class Network {
    private int tmdbId;
    private String name;
    private String logo;

    public Network(int id, String name) {
        this.tmdbId = id;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}

/*
 * Holds the SQLite schema of the app's database: the file name, the schema version and the table
 * names as public constants, plus one CREATE TABLE statement per table. A single call to create
 * runs all seven statements on the given database. The statements already contain the columns that
 * onUpgrade adds to version-1 databases, so a new database needs no migration.
 */
package ro.tormerel.android.tvseriescollector.Helpers.Database;

import android.database.sqlite.SQLiteDatabase;

public class DatabaseBuilder {

    public static final String DATABASE_NAME = "tv_collector.db";
    /**
     * When this number is passed to SQLiteOpenHelper, raising it makes existing databases go
     * through onUpgrade, so the create statements below must already describe the schema at this
     * version.
     */
    public static final int DATABASE_VERSION = 2;

    public static final String TABLE_TV_SERIES = "tvseries";
    public static final String TABLE_SEASONS = "tvseries_seasons";
    public static final String TABLE_EPISODES = "tvseries_episodes";
    public static final String TABLE_WATCH_LIST = "watch_list";
    public static final String TABLE_WATCH_LIST_LOG = "watch_list_log";
    public static final String TABLE_SERIES_GENRE = "series_genre";
    public static final String TABLE_MOVIE_GENRE = "movies_genre";

    /**
     * One row per logged episode of a watch list, tied to the list through watch_list_id and to a
     * season through season_tmdb_id, with the episode kept by number and title.
     */
    private static final String CREATE_TABLE_WATCH_LIST_LOG =
      "CREATE TABLE " + TABLE_WATCH_LIST_LOG + "( " +
        "id              INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
        " watch_list_id   INTEGER DEFAULT (0), " +
        " season_tmdb_id  INTEGER, " +
        " episode_number  INTEGER, " +
        " episode_title   TEXT, " +
        " watch_time      INTEGER DEFAULT (0), " +
        " source          TEXT, " +
        " missed          NUMERIC, " +
        " rescheduled     INTEGER " +
        " ); ";

    /**
     * A watch list follows one show by show_tmdb_id between start_date and end_date, and active
     * defaults to 1.
     */
    private static final String CREATE_TABLE_WATCH_LIST =
      "CREATE TABLE " + TABLE_WATCH_LIST + " ( " +
      "id INTEGER     PRIMARY KEY AUTOINCREMENT NOT NULL, " +
      " show_tmdb_id   INTEGER, " +
      " start_date     INTEGER, " +
      " end_date       INTEGER, " +
      " active         NUMERIC DEFAULT (1) " +
      "); ";

    private static final String CREATE_TABLE_MOVIE_GENRE =
      "CREATE TABLE " + TABLE_MOVIE_GENRE + " ( " +
      " tmdb_id   INTEGER PRIMARY KEY, " +
      " name TEXT " +
      " ); ";

    /**
     * Shows are keyed by tmdb_id; backdrop is one of the columns that a version-1 database gains
     * in onUpgrade.
     */
    private static final String CREATE_TABLE_TV_SERIES =
      "CREATE TABLE " + TABLE_TV_SERIES + " ( " +
      " tmdb_id         INTEGER PRIMARY KEY, " +
      " title           TEXT, " +
      " description     TEXT, " +
      " cover           TEXT, " +
      " backdrop        TEXT, " +
      " status          NUMERIC, " +
      " score           NUMERIC " +
      " ); ";

    private static final String CREATE_TABLE_SERIES_GENRE =
            "CREATE TABLE " + TABLE_SERIES_GENRE + " ( " +
            " show_tmdb_id   INTEGER PRIMARY KEY, " +
            " genre_tmdb_id   INTEGER DEFAULT (0) " +
            " ); ";

    /**
     * Seasons link to their show through show_tmdb_id; overview and cover are added to version-1
     * databases by onUpgrade.
     */
    private static final String CREATE_TABLE_SEASONS =
      "CREATE TABLE " + TABLE_SEASONS + " ( " +
      " tmdb_id         INTEGER PRIMARY KEY NOT NULL, " +
      " show_tmdb_id    INTEGER , " +
      " season_number   NUMERIC DEFAULT (1), " +
      " overview        TEXT, " +
      " cover           TEXT " +
      " ); ";

    /**
     * Episodes use a local autoincrement id rather than a tmdb id, and point at their season
     * through season_tmdb_id.
     */
    private static final String CREATE_TABLE_EPISODES =
      "CREATE TABLE " + TABLE_EPISODES + " ( " +
      " id             INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
      " season_tmdb_id INTEGER, " +
      " episode_number NUMERIC DEFAULT (1), " +
      " title          TEXT, " +
      " description    TEXT, " +
      " airing_date    NUMERIC, " +
      " cover          TEXT " +
      " ); ";

    /**
     * Create the database tables
     */
    public void create(SQLiteDatabase database) {
        database.execSQL(CREATE_TABLE_WATCH_LIST_LOG);
        database.execSQL(CREATE_TABLE_WATCH_LIST);
        database.execSQL(CREATE_TABLE_MOVIE_GENRE);
        database.execSQL(CREATE_TABLE_TV_SERIES);
        database.execSQL(CREATE_TABLE_SERIES_GENRE);
        database.execSQL(CREATE_TABLE_SEASONS);
        database.execSQL(CREATE_TABLE_EPISODES);
    }
}

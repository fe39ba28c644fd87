package ro.tormerel.android.tvseriescollector.Models;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

import ro.tormerel.android.library.debug.Logs;
import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Classes.TvShowStats;
import ro.tormerel.android.tvseriescollector.R;

/**
 * Class for tv shows, seasons and episodes methods
 *
 */
public class TvShowModel {
    private final SQLiteDatabase db;

    /**
     * Method for class instantiation
     *
     * @param db the database instance that provide connection to database
     */
    public TvShowModel(SQLiteDatabase db) {
        // The connection is supplied by the caller and never opened or closed here.
        this.db = db;
    }

    /**
     * Method for insert a new tv show into database
     *
     * @param show tv show to insert
     */
    public void insertTvShow(Tv show) {
        ContentValues contentValues = new ContentValues();
        Cursor cursor;
        try {
            cursor = db.rawQuery("SELECT tmdb_id FROM `tvseries` WHERE `title` = ? AND `tmdb_id` = ?", new String[]{show.getTitle(), String.valueOf(show.getTmdbId())});
        } catch (IllegalArgumentException e) {
            return;
        }

        // The show row, genres and seasons are written only when no row matches both title and
        // tmdb_id; an existing show is neither updated nor given new seasons here.
        if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
            contentValues.put("tmdb_id", show.getTmdbId());
            contentValues.put("title", show.getTitle());
            contentValues.put("description", show.getOverview());
            contentValues.put("cover", show.getCoverFileName());
            contentValues.put("backdrop", show.getBackCoverFile());
            // A missing status is stored as ended, and the passed object is changed to match.
            if (show.getStatus() == null) {
                show.setStatus(TvStatus.STATUS_ENDED);
            }
            contentValues.put("status", show.getStatus().getValue());
            contentValues.put("score", show.getScore());

            // The show row is written before genres and seasons; the loops run even if this insert
            // fails and returns -1.
            db.insert("tvseries", null, contentValues);

            // Insert show genres
            for (int i = 0; i < show.getGenres().size(); i++) {
                insertShowGenre(show.getTmdbId(), show.getGenres().get(i));
            }

            // Insert show seasons
            for (int i = 0; i < show.getSeasons().size(); i++) {
                insertSeason(show.getSeasons().get(i));
            }
        }
        cursor.close();

    }

    /**
     * Method for insert genres for a specified tv show
     *
     * @param showTmdbId the show tmdb id
     * @param genre      the genre object
     */
    public void insertShowGenre(int showTmdbId, Genre genre) {
        if (genre != null) {
            Cursor cursor = db.rawQuery("SELECT show_tmdb_id FROM series_genre WHERE `show_tmdb_id` = '" + showTmdbId + "'", null);
            if (!cursor.moveToFirst() || cursor.getCount() <= 0) {
                ContentValues contentValues = new ContentValues();
                contentValues.put("show_tmdb_id", showTmdbId);
                contentValues.put("genre_tmdb_id", genre.getTmdbId());

                db.insert("series_genre", null, contentValues);

            }

            cursor.close();
        }
    }

    /**
     * Method for insert a season into database
     *
     * @param season the season object
     */
    public void insertSeason(Season season) {
        if (season != null) {
            ContentValues cv = new ContentValues();
            cv.put("overview", season.getOverview());
            cv.put("cover", season.getPoster());
            // An existing season is matched by show id and season number, not by its own tmdb_id;
            // a match keeps the stored tmdb_id and season_number and only refreshes overview,
            // cover and show id.
            Cursor cursor = db.rawQuery("SELECT tmdb_id FROM tvseries_seasons WHERE `show_tmdb_id` = '" + season.getShowTmdbId() + "' AND `season_number` = '" + season.getSeasonNumber() + "'", null);
            if (cursor.moveToFirst() && cursor.getCount() > 0) {
                cv.put("show_tmdb_id", season.getShowTmdbId());
                db.update("tvseries_seasons", cv, "tmdb_id='" + cursor.getLong(cursor.getColumnIndex("tmdb_id")) + "'", null);
                Logs.d("tv-series-debug", "Season found in database " + cursor.getCount());
                cursor.close();
            } else {
                cv.put("tmdb_id", season.getTmdbId());
                cv.put("show_tmdb_id", season.getShowTmdbId());
                cv.put("season_number", season.getSeasonNumber());
                db.insert("tvseries_seasons", null, cv);
                cursor.close();
            }
            // Insert season episodes
            for (int i = 0; i < season.getEpisodes().size(); i++) {
                insertEpisode(season.getEpisodes().get(i));
            }
        }
    }

    /**
     * Method for remove tv show from database and also all data related with this show
     *
     * @param show the tv show object
     */
    public void removeTvShow(TvShow show) {
        for (int i = 0; i < show.getSeasons().size(); i++) {
            // Log rows are keyed by season tmdb_id, so they are cleared per season before
            // removeSeason deletes the season and its episodes. The season list comes from the
            // passed object, not from the database.
            db.delete("watch_list_log", "season_tmdb_id=" + show.getSeasons().get(i).getTmdbId(), null);
            removeSeason(show.getSeasons().get(i).getTmdbId());
        }
        // All watch list rows of the show go, both active and inactive.
        db.delete("watch_list", "show_tmdb_id=" + show.getTmdbId(), null);
        db.delete("tvseries", "tmdb_id=" + show.getTmdbId(), null);
    }

    /**
     * Method for remove a season from database
     *
     * @param seasonTmdbId the season tmdb id from database
     */
    public void removeSeason(int seasonTmdbId) {
        db.delete("tvseries_seasons", "tmdb_id=" + seasonTmdbId, null);
        // Watch list log rows for the season are left in place; removeTvShow clears them before
        // calling this.
        db.delete("tvseries_episodes", "season_tmdb_id=" + seasonTmdbId, null);
    }

    /**
     * Method for insert an episode into database
     *
     * @param episode the episode object
     */
    public long insertEpisode(Episode episode) {
        ContentValues cv = new ContentValues();
        long result = 0;
        cv.put("title", episode.getTitle());
        cv.put("airing_date", episode.getAiringDate());
        cv.put("cover", episode.getCover());
        cv.put("description", episode.getOverview());
        // An episode is matched by season tmdb_id and episode number; on a match only title,
        // airing date, cover and description change.
        Cursor cursor = db.rawQuery("SELECT id FROM tvseries_episodes WHERE `season_tmdb_id` = '" + episode.getSeasonTmdbId() + "' AND `episode_number` = '" + episode.getEpisodeNumber() + "'", null);
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            db.update("tvseries_episodes", cv, "id='" + cursor.getLong(cursor.getColumnIndex("id")) + "'", null);
            Logs.d("tv-series-debug", "Update episode: " + episode.getTitle());
        } else {
            cv.put("season_tmdb_id", episode.getSeasonTmdbId());
            cv.put("episode_number", episode.getEpisodeNumber());

            result = db.insert("tvseries_episodes", null, cv);
            Logs.d("tv-series-debug", "Insert episode: " + episode.getTitle());
        }
        cursor.close();

        // Returns 0 when an existing row was updated, the new row id on insert, and -1 when the
        // insert fails.
        return result;
    }

    /**
     * Method for returning tv shows after a selection
     *
     * @param showSelection constant for determining what to select
     * @return List<TvShow>
     */
    public List<TvShow> getTvShows(ShowSelection showSelection) {
        return getTvShows(showSelection, -1);
    }

    /**
     * Method for returning tv shows after a selection
     *
     * @param showSelection constant for determining what to select
     * @param limit         the row limit for query
     * @return List<TvShow>
     */
    public List<TvShow> getTvShows(ShowSelection showSelection, int limit) {
        String limitSql = "";

        // A limit of zero or less, such as the -1 used by the one-argument overload, adds no LIMIT
        // clause.
        if (limit > 0) {
            limitSql = "LIMIT " + String.valueOf(limit);
        }

        List<TvShow> shows = new ArrayList<>();
        // LIMIT is applied before the watch list filter below, so a filtered call can return fewer
        // shows than the limit even when more match.
        String query = "SELECT tmdb_id, title, description, cover, status, score, backdrop FROM tvseries as ts ORDER BY title ASC " + limitSql;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Every row is fully loaded, with seasons, episodes, genres and watch list state,
                // before the filter decides whether to keep it.
                TvShow show = cursorToTvShow(cursor);

                // Select only selected elements
                switch (showSelection) {
                    case ON_WATCHLIST:
                        if (!show.isOnWatchList()) {
                            // continue skips the moveToNext at the end of the loop, so the cursor
                            // must be advanced here to stay in step with i.
                            cursor.moveToNext();
                            continue;
                        } else {
                            break;
                        }
                    case NOT_ON_WATCHLIST:
                        if (show.isOnWatchList()) {
                            cursor.moveToNext();
                            continue;
                        } else {
                            break;
                        }
                    default:
                        break;
                }

                shows.add(show);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return shows;
    }

    /**
     * Method for return tv shows that are airing
     *
     * @param showTmdbId default 0 for all tv shows
     * @return List<TvShowStats>
     */
    public List<TvShowStats> getAiringTvShows(int showTmdbId) {
        List<TvShowStats> tvShowStats = new ArrayList<>();
        String showId = "";

        // A showTmdbId of 0 leaves the filter out and returns every airing show.
        if (showTmdbId != 0) {
            showId = " AND `tmdb_id` = '" + showTmdbId + "' ";
        }

        String query = "SELECT tmdb_id FROM tvseries as ts WHERE `status` = '" + TvStatus.STATUS_AIRING.getValue() + "' " + showId + "ORDER BY title ASC";
        Cursor cursor = db.rawQuery(query, null);
        Cursor seasonsCursor;

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                TvShowStats show = new TvShowStats(cursor.getInt(cursor.getColumnIndex("tmdb_id")));
                // Inside the subquery tmdb_id resolves to the outer season row, so episodes gives
                // the number of stored episodes per season. Season number 0 is left out.
                seasonsCursor = db.rawQuery("SELECT `tmdb_id` as s_tmdb_id, (SELECT count(`id`) FROM tvseries_episodes WHERE `season_tmdb_id` = `tmdb_id`) as episodes FROM tvseries_seasons WHERE `show_tmdb_id` = '" + show.getTmdbId() + "' AND `season_number` != 0 ORDER BY `season_number` ASC", null);
                if (seasonsCursor.moveToFirst() && seasonsCursor.getCount() > 0) {
                    for (int j = 0; j < seasonsCursor.getCount(); j++) {
                        show.addSeason(seasonsCursor.getInt(seasonsCursor.getColumnIndex("s_tmdb_id")), seasonsCursor.getInt(seasonsCursor.getColumnIndex("episodes")));
                        seasonsCursor.moveToNext();
                    }
                }
                seasonsCursor.close();
                // The cursor can advance before the add because show is already built from the
                // current row.
                cursor.moveToNext();

                tvShowStats.add(show);
            }
        }
        cursor.close();

        return tvShowStats;
    }


    /**
     * Method for getting a tv show by tmdb id
     *
     * @param tmdbId the tv show tmdb id
     * @return TvShow
     */
    public TvShow getTvShow(long tmdbId) {
        // An id of 0 returns null without querying.
        if (tmdbId == 0) {
            return null;
        }

        String query = "SELECT tmdb_id, title, description, cover, status, score, backdrop FROM tvseries as ts WHERE `tmdb_id` = '" + tmdbId + "' LIMIT 1";

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            TvShow show = cursorToTvShow(cursor);

            cursor.close();

            return show;
        } else {
            cursor.close();

            return null;
        }


    }


    /**
     * Method for transforming a cursor to tv show
     *
     * @param cursor the cursor that contain tv show values
     * @return TvShow
     */
    private TvShow cursorToTvShow(Cursor cursor) {
        TvShow tvShow = new TvShow();

        tvShow.setTmdbId(cursor.getInt(cursor.getColumnIndex("tmdb_id")));
        tvShow.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        tvShow.setCoverFileName(cursor.getString(cursor.getColumnIndex("cover")));
        tvShow.setBackCoverFileName(cursor.getString(cursor.getColumnIndex("backdrop")));
        tvShow.setStatus(TvStatus.fromValue(cursor.getInt(cursor.getColumnIndex("status"))));
        tvShow.setOverview(cursor.getString(cursor.getColumnIndex("description")));
        tvShow.setScore(cursor.getFloat(cursor.getColumnIndex("score")));
        // A show counts as on the watch list only while it has a row with active = 1.
        tvShow.setOnWatchList(isSeriesOnWatchList(tvShow.getTmdbId()) > 0);

        // Insert tv show seasons
        for (Season season : getShowSeasons(tvShow.getTmdbId())) {
            tvShow.addSeason(season);
        }

        // Insert tv show genres
        for (Genre genre : getShowGenres(tvShow.getTmdbId())) {
            tvShow.addGenre(genre);
        }

        return tvShow;
    }

    /**
     * Method for returning a list genre for a tv show from database
     *
     * @param showTmdbId the id tmdb of tv show
     * @return List<Genre>
     */
    public List<Genre> getShowGenres(int showTmdbId) {
        Cursor cursor = db.rawQuery("SELECT name, tmdb_id FROM movies_genre as mg JOIN series_genre as sg ON (sg.genre_tmdb_id = mg.tmdb_id) WHERE `show_tmdb_id` = '" + showTmdbId + "' ORDER BY `name` ASC", null);
        List<Genre> genres = new ArrayList<>();

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            genres.add(new Genre(cursor.getInt(cursor.getColumnIndex("tmdb_id")), cursor.getString(cursor.getColumnIndex("name"))));
        }

        cursor.close();

        return genres;
    }

    /**
     * Method for returning a list of season for a tv show from database
     *
     * @param showTmdbId the tv show tmdb id
     * @return List<Season>
     */
    public List<Season> getShowSeasons(int showTmdbId) {
        Cursor cursor = db.rawQuery("SELECT `tmdb_id`, `show_tmdb_id`, `season_number`, `cover`, `overview` FROM tvseries_seasons WHERE `show_tmdb_id` = '" + showTmdbId + "' ORDER BY `season_number` ASC", null);
        List<Season> seasons = new ArrayList<>();

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Season season = new Season(cursor.getInt(cursor.getColumnIndex("tmdb_id")), cursor.getInt(cursor.getColumnIndex("season_number")));
                season.setShowTmdbId(cursor.getInt(cursor.getColumnIndex("show_tmdb_id")));
                season.setOverview(cursor.getString(cursor.getColumnIndex("overview")));
                season.setPoster(cursor.getString(cursor.getColumnIndex("cover")));
                // Stored episodes carry no season number, so the season's number is passed in to
                // build each Episode.
                season.addEpisodes(getSeasonEpisodes(season.getTmdbId(), cursor.getInt(cursor.getColumnIndex("season_number"))));

                seasons.add(season);
                cursor.moveToNext();
            }
        }
        cursor.close();

        return seasons;
    }

    /**
     * Looks a season up by its own tmdb_id, unlike insertSeason, which matches on show id and
     * season number.
     */
    public boolean seasonIsOnDatabase(int seasonTmdbId) {
        Cursor cursor = db.rawQuery("SELECT `tmdb_id` FROM tvseries_seasons WHERE `tmdb_id` = '" + seasonTmdbId + "'", null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            cursor.close();

            return true;
        } else {
            cursor.close();

            return false;
        }

    }

    /**
     * Method for returning a list of episodes for a season from database
     *
     * @param seasonTmdbId the season tmdb id
     * @param seasonNumber season number of this episode
     * @return List<Episode>
     */
    public List<Episode> getSeasonEpisodes(long seasonTmdbId, int seasonNumber) {
        Cursor cursor = db.rawQuery("SELECT `id`, `season_tmdb_id`, `episode_number`, `title`, `description`, `airing_date`, `cover` FROM tvseries_episodes WHERE `season_tmdb_id` = '" + seasonTmdbId + "' ORDER BY `episode_number` ASC", null);
        List<Episode> episodes = new ArrayList<>();

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Episode episode = new Episode(cursor.getInt(cursor.getColumnIndex("episode_number")), seasonNumber);
                episode.setId(cursor.getLong(cursor.getColumnIndex("id")));
                episode.setSeasonTmdbId(cursor.getInt(cursor.getColumnIndex("season_tmdb_id")));
                episode.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                episode.setOverview(cursor.getString(cursor.getColumnIndex("description")));
                episode.setAiringDate(cursor.getLong(cursor.getColumnIndex("airing_date")));
                episode.setCover(cursor.getString(cursor.getColumnIndex("cover")));

                episodes.add(episode);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return episodes;
    }

    /**
     * Method for add a tv show to watch list
     *
     * @param showTmdbId tv show tmdb id
     * @param startDate  date to begin add on watchlist
     * @param endDate    date to end from watchlist
     * @param status     the status on watchlist
     * @return long (watchlist id)
     */
    public long addShowToWatchList(int showTmdbId, long startDate, long endDate, int status) {
        // An active entry is reused and its id returned; inactive entries are ignored, so a show
        // removed earlier gets a new row and its old rows stay as history. Returns -1 when the
        // insert fails.
        long returnValue = isSeriesOnWatchList(showTmdbId);

        if (returnValue <= 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("show_tmdb_id", showTmdbId);
            contentValues.put("start_date", startDate);
            contentValues.put("end_date", endDate);
            contentValues.put("active", status);

            returnValue = db.insert("watch_list", null, contentValues);
        }

        return returnValue;
    }


    /**
     * Method for get watchlist data by show tmdb id
     *
     * @param showTmdbId tv show tmdb id
     * @return List<Bundle>
     */
    public List<Bundle> getWatchlistEntrys(int showTmdbId) {
        // Rows come oldest first by id, including inactive ones.
        Cursor cursor = db.rawQuery("SELECT * FROM watch_list WHERE `show_tmdb_id` = '" + showTmdbId + "' ORDER BY id ASC; ", null);

        List<Bundle> list = new ArrayList<>();


        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", cursor.getLong(cursor.getColumnIndex("id")));
                bundle.putInt("show_tmdb_id", cursor.getInt(cursor.getColumnIndex("show_tmdb_id")));
                bundle.putLong("start_date", cursor.getLong(cursor.getColumnIndex("start_date")));
                bundle.putLong("end_date", cursor.getLong(cursor.getColumnIndex("end_date")));
                bundle.putInt("active", cursor.getInt(cursor.getColumnIndex("active")));

                list.add(bundle);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Method for remove a tv show from watch list
     *
     * @param showTmdbId the tv show tmdb id
     */
    public void removeShowFromWatchList(int showTmdbId) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("end_date", new Date().getTime());
        contentValues.put("active", 0);

        // Every row of the show is marked inactive with end_date set to now; rows are kept, not
        // deleted.
        db.update("watch_list", contentValues, "show_tmdb_id='" + showTmdbId + "'", null);
    }

    /**
     * Method for count all the series from watch list
     *
     * @return int nr of tv series on watch list
     */
    public int countSeriesOnWatchList() {
        int returnValue = 0;

        // Only rows with active = 1 are counted, so removed shows are excluded.
        Cursor cursor = db.rawQuery("SELECT count(*) as nr  FROM watch_list WHERE `active` = '1'", null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            returnValue = cursor.getInt(cursor.getColumnIndex("nr"));
        }

        cursor.close();

        return returnValue;
    }

    /**
     * Method for add an episode to a watch list log
     *
     * @param tvShowTmdbId  the tv show tmdb id
     * @param seasonTmdbId  the season id where is the episode
     * @param episodeNumber the episode number
     * @param episodeTitle  the episode title
     * @param watchTime     the time to watch that episode
     * @return long
     */
    public long addEpisodeToWatchListLog(int tvShowTmdbId, int seasonTmdbId, int episodeNumber, String episodeTitle, long watchTime) {
        // A log row is written only while the show has an active watch list entry; otherwise 0 is
        // returned and nothing is inserted. On success the return value changes from the watch
        // list id to the new log row id.
        long returnValue = isSeriesOnWatchList(tvShowTmdbId);

        if (returnValue > 0) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("watch_list_id", returnValue);
            contentValues.put("season_tmdb_id", seasonTmdbId);
            contentValues.put("episode_number", episodeNumber);
            contentValues.put("episode_title", episodeTitle);
            contentValues.put("watch_time", watchTime);
            contentValues.put("source", "tv");
            contentValues.put("missed", 0);//missed status [1 - missed, 0 - wasn't missed]
            contentValues.put("rescheduled", 0);//rescheduled status [1 - rescheduled, 0 - wasn't rescheduled]
            returnValue = db.insert("watch_list_log", null, contentValues);
        }

        return returnValue;
    }

    /**
     * Method for checking if a tv show is in watch list
     *
     * @param tvShowTmdbId tv show tmdb id
     * @return long (watch list id in database)
     */
    public long isSeriesOnWatchList(int tvShowTmdbId) {
        long returnValue;
        // Returns 0 when no active row exists; callers test for a value above 0, which holds
        // because SQLite row ids start at 1.
        Cursor cursor = db.rawQuery("SELECT id FROM watch_list WHERE `show_tmdb_id` = '" + tvShowTmdbId + "' AND `active` = '1' LIMIT 1", null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            returnValue = cursor.getLong(cursor.getColumnIndex("id"));
            Logs.d("tv-series-debug", "is on watch list: " + returnValue);
        } else {
            Logs.d("tv-series-debug", "not on watch list");
            returnValue = 0;
        }

        cursor.close();

        return returnValue;
    }

    /**
     * Method for get tv show episode log
     *
     * @param watchListId the watch list id
     * @return List<Bundle>
     */
    public List<Bundle> getWatchListEpisodeLog(long watchListId) {
        Cursor cursor = db.rawQuery("SELECT * FROM watch_list_log WHERE `watch_list_id` = '" + watchListId + "' ORDER BY id ASC; ", null);

        List<Bundle> list = new ArrayList<>();

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                Bundle bundle = new Bundle();
                bundle.putLong("id", cursor.getLong(cursor.getColumnIndex("id")));
                bundle.putLong("watch_list_id", cursor.getLong(cursor.getColumnIndex("watch_list_id")));
                bundle.putInt("season_tmdb_id", cursor.getInt(cursor.getColumnIndex("season_tmdb_id")));
                bundle.putInt("episode_number", cursor.getInt(cursor.getColumnIndex("episode_number")));
                bundle.putString("episode_title", cursor.getString(cursor.getColumnIndex("episode_title")));
                bundle.putLong("watch_time", cursor.getLong(cursor.getColumnIndex("watch_time")));
                bundle.putString("source", cursor.getString(cursor.getColumnIndex("source")));
                bundle.putInt("missed", cursor.getInt(cursor.getColumnIndex("missed")));
                bundle.putInt("rescheduled", cursor.getInt(cursor.getColumnIndex("rescheduled")));

                list.add(bundle);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return list;
    }

    /**
     * Method for return all episode log entrys, newest first, with date header entries between days
     *
     * @return List<EpisodeLogEntry>
     */
    public List<EpisodeLogEntry> getLogEntrys() {
        List<EpisodeLogEntry> result = new ArrayList<>();

        // Inner joins drop any log row whose watch list entry, show or season row no longer
        // exists, so the result holds only log rows tied to stored shows.
        Cursor cursor = db.rawQuery("SELECT wll.id as id, watch_list_id, season_tmdb_id, title, episode_title, wl.show_tmdb_id, episode_number, season_number, watch_time, ts.cover FROM watch_list_log AS wll JOIN watch_list as wl ON (wl.id = wll.watch_list_id)JOIN tvseries as ts ON (wl.show_tmdb_id = ts.tmdb_id)JOIN tvseries_seasons as tss ON (season_tmdb_id = tss.tmdb_id)ORDER BY watch_time DESC; ", null);
        long tmpDate = 0;
        long resetDate;

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                // Header decisions compare only the resetDate values, so two entries share a
                // header exactly when DateTimeHelper.resetDate maps their watch times to the same
                // value.
                resetDate = DateTimeHelper.resetDate(cursor.getLong(cursor.getColumnIndex("watch_time")));

                // Header entry type: start for the first day, jump when more than a day passed, middle otherwise
                if (i == 0) {
                    // The first row always opens a header, and tmpDate is seeded from it so later
                    // rows are compared against the newest day.
                    result.add(new EpisodeLogEntry(EpisodeLogEntry.SEGMENT_START_DATE, resetDate));
                    tmpDate = resetDate;
                } else {
                    if (tmpDate != resetDate) {
                        // Rows arrive newest first, so tmpDate is the later day and resetDate the
                        // earlier one. With tmpDate at day D, an entry on
                        // D-1 gives DAY_IN_MILLIS + resetDate == tmpDate, which is not smaller, so it
                        // gets the middle type; an entry on D-2 falls below, so it gets the jump type.
                        if (DateUtils.DAY_IN_MILLIS + resetDate < tmpDate) {
                            result.add(new EpisodeLogEntry(EpisodeLogEntry.SEGMENT_JUMP_DATE, resetDate));
                        } else {
                            result.add(new EpisodeLogEntry(EpisodeLogEntry.SEGMENT_MIDDLE_DATE, resetDate));
                        }
                        tmpDate = resetDate;
                    }
                }

                EpisodeLogEntry logEntry = new EpisodeLogEntry(cursor.getLong(cursor.getColumnIndex("id")), cursor.getString(cursor.getColumnIndex("title")));
                logEntry.setTvShowTmdbId(cursor.getInt(cursor.getColumnIndex("show_tmdb_id")));
                logEntry.setWatchTime(cursor.getLong(cursor.getColumnIndex("watch_time")));
                logEntry.setEpisodeNumber(cursor.getInt(cursor.getColumnIndex("episode_number")));
                logEntry.setSeasonNumber(cursor.getInt(cursor.getColumnIndex("season_number")));
                logEntry.setWatchListId(cursor.getLong(cursor.getColumnIndex("watch_list_id")));
                logEntry.setSeasonTmdbId(cursor.getInt(cursor.getColumnIndex("season_tmdb_id")));
                logEntry.setEpisodeTitle(cursor.getString(cursor.getColumnIndex("episode_title")));
                logEntry.setCoverFileName(cursor.getString(cursor.getColumnIndex("cover")));
                result.add(logEntry);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return result;
    }


    /**
     * Method for get the start and end date of a tv series
     *
     * @param showTmdbId tv show tmdb id
     * @return Bundle (first and last date)
     */
    public Bundle getTvShowInterval(long showTmdbId) {
        Cursor cursor = db.rawQuery("SELECT airing_date FROM tvseries_episodes as te JOIN tvseries_seasons as tse ON (tse.tmdb_id = te.season_tmdb_id) JOIN tvseries as ts ON (tse.show_tmdb_id = ts.tmdb_id) WHERE  ts.tmdb_id = " + showTmdbId + " ORDER BY airing_date ASC", null);

        Bundle bundle = new Bundle();

        // With no episodes the bundle stays empty, and Bundle.getLong then yields 0 for both
        // "first" and "last".
        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            bundle.putLong("first", cursor.getLong(cursor.getColumnIndex("airing_date")));

            // Results are sorted by airing date ascending, so the last row holds the latest date.
            cursor.moveToLast();

            bundle.putLong("last", cursor.getLong(cursor.getColumnIndex("airing_date")));
        }

        cursor.close();

        return bundle;
    }

    /**
     * Method for returning a episode log entry object for next episode
     *
     * @param showTmdbId tv show tmdb id
     * @return EpisodeLogEntry
     */
    public EpisodeLogEntry getNextEpisode(long showTmdbId) {
        long currentDate = new Date().getTime();
        String query = "SELECT ts.title, season_number, ts.cover, episode_number, season_number, show_tmdb_id, season_tmdb_id, te.title as episode_title, airing_date FROM tvseries as ts JOIN tvseries_seasons as tse ON (ts.tmdb_id = tse.show_tmdb_id) JOIN tvseries_episodes as te ON (tse.tmdb_id = te.season_tmdb_id) WHERE `show_tmdb_id` == '" + showTmdbId + "' AND `airing_date` > '" + currentDate + "' ORDER BY `airing_date` ASC LIMIT 1";
        EpisodeLogEntry logEntry = null;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            logEntry = new EpisodeLogEntry(cursor.getLong(0), cursor.getString(cursor.getColumnIndex("title")));
            logEntry.setTvShowTmdbId(cursor.getInt(cursor.getColumnIndex("show_tmdb_id")));
            logEntry.setWatchTime(cursor.getLong(cursor.getColumnIndex("airing_date")));
            logEntry.setEpisodeNumber(cursor.getInt(cursor.getColumnIndex("episode_number")));
            logEntry.setSeasonNumber(cursor.getInt(cursor.getColumnIndex("season_number")));
            logEntry.setSeasonTmdbId(cursor.getInt(cursor.getColumnIndex("season_tmdb_id")));
            logEntry.setEpisodeTitle(cursor.getString(cursor.getColumnIndex("episode_title")));
            logEntry.setCoverFileName(cursor.getString(cursor.getColumnIndex("cover")));
        }

        cursor.close();

        return logEntry;
    }

    /**
     * Method for returning a list of next episodes
     *
     * @param months months maximum date range
     * @return List<EpisodeLogEntry>
     */
    public List<EpisodeLogEntry> getNextEpisodes(int months) {
        List<EpisodeLogEntry> result = new ArrayList<>();
        long currentDate = new Date().getTime();
        currentDate = DateTimeHelper.midnightDate(currentDate).getTime();
        Calendar calendar = Calendar.getInstance();
        // Zero or negative months fall back to a twelve month window; for example, 3 sets the end
        // three months from today.
        if (months > 0) {
            calendar.add(Calendar.MONTH, months);
        } else {
            calendar.add(Calendar.MONTH, 12);
        }
        // Both bounds go through DateTimeHelper.midnightDate, and the query includes both ends of
        // the range.
        long endDate = DateTimeHelper.midnightDate(calendar.getTimeInMillis()).getTime();
        // Shows with the ended status are excluded, as are episodes outside the window.
        String query = "SELECT ts.title, season_number, ts.cover, episode_number, season_number, show_tmdb_id, season_tmdb_id, te.title as episode_title, airing_date FROM tvseries as ts JOIN tvseries_seasons as tse ON (ts.tmdb_id = tse.show_tmdb_id) JOIN tvseries_episodes as te ON (tse.tmdb_id = te.season_tmdb_id) WHERE `ts`.`status` != '" + TvStatus.STATUS_ENDED.getValue() + "' AND `airing_date` >= '" + currentDate + "' AND `airing_date` <= '" + endDate + "' ORDER BY `airing_date` ASC";
        EpisodeLogEntry logEntry;

        Cursor cursor = db.rawQuery(query, null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                logEntry = new EpisodeLogEntry(cursor.getLong(0), cursor.getString(cursor.getColumnIndex("title")));
                logEntry.setTvShowTmdbId(cursor.getInt(cursor.getColumnIndex("show_tmdb_id")));
                logEntry.setWatchTime(cursor.getLong(cursor.getColumnIndex("airing_date")));
                logEntry.setEpisodeNumber(cursor.getInt(cursor.getColumnIndex("episode_number")));
                logEntry.setSeasonNumber(cursor.getInt(cursor.getColumnIndex("season_number")));
                logEntry.setSeasonTmdbId(cursor.getInt(cursor.getColumnIndex("season_tmdb_id")));
                logEntry.setEpisodeTitle(cursor.getString(cursor.getColumnIndex("episode_title")));
                logEntry.setCoverFileName(cursor.getString(cursor.getColumnIndex("cover")));

                result.add(logEntry);
                cursor.moveToNext();
            }
        }

        cursor.close();

        return result;
    }

    /**
     * Method for remove tv series log entry
     *
     * @param logEntryId the entry id from table watch_list_log
     */
    public void removeLogEntry(long logEntryId) {
        db.delete("watch_list_log", "id='" + logEntryId + "'", null);
    }

    /**
     * Method for clearing all data from tv series data tables
     */
    public void clearDatabase() {
        // movies_genre is not cleared, so genre names survive.
        db.execSQL("DELETE FROM tvseries");
        db.execSQL("DELETE FROM series_genre");
        db.execSQL("DELETE FROM tvseries_seasons");
        db.execSQL("DELETE FROM tvseries_episodes");
        db.execSQL("DELETE FROM watch_list_log");
        db.execSQL("DELETE FROM watch_list");
    }

    /**
     * Method for count all the tv series
     *
     * @return int nr of tv series
     */
    public int countTvSeries() {
        int returnValue = 0;

        Cursor cursor = db.rawQuery("SELECT count(*) as nr  FROM tvseries", null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            returnValue = cursor.getInt(cursor.getColumnIndex("nr"));
        }

        cursor.close();

        return returnValue;
    }

    /**
     * onStarted runs on the calling thread. Network and parsing run on a new thread, and database
     * writes and onDownload are posted to the UI thread. onDownload gets -1 when the show could
     * not be parsed.
     */
    public void getTvSeriesData(final Activity ctx, final long tmdbId, final OnDownloadListener onDownloadListener) {
        if (onDownloadListener != null) {
            onDownloadListener.onStarted();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                final TheMovieDataBase theMovieDataBase = new TheMovieDataBase(ctx.getResources().getString(R.string.tmdb_api_key));
                final Tv tvSeries = theMovieDataBase.getParser().jsonToTv(ctx, theMovieDataBase.getTvSeries(tmdbId));

                if (tvSeries != null) {
                    for (int i = 0; i < tvSeries.getSeasons().size(); i++) {
                        Season season = tvSeries.getSeasons().get(i);
                        try {
                            // A season that fails to parse or is interrupted keeps the summary
                            // entry from the show response, and the loop goes on with the next
                            // season.
                            Season seasonResults = theMovieDataBase.getParser().jsonToSeason(theMovieDataBase.getTvSeason(tmdbId, season.getSeasonNumber()));
                            // The full season, with its episodes, replaces the summary in place so
                            // insertTvShow stores the episodes.
                            tvSeries.getSeasons().set(i, seasonResults);
                            // Season requests are spaced one second apart, so download time grows
                            // by about one second per season.
                            Thread.sleep(1000);
                        } catch (JSONException | InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            insertTvShow(tvSeries);

                            // Add tv series to watch list and start watching it
                            addShowToWatchList(tvSeries.getTmdbId(), new Date().getTime(), 0, 1);

                            if (onDownloadListener != null) {
                                onDownloadListener.onDownload(tvSeries.getTmdbId());
                            }
                        }
                    });
                } else {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (onDownloadListener != null) {
                                onDownloadListener.onDownload(-1);
                            }
                        }
                    });
                }


            }
        }).start();
    }

    /**
     * Runs on the calling thread. A null activity returns before any callback, while
     * onDownloadListener is used without a null check and must be set.
     */
    public void regenerateShowsCovers(final Activity activity, final OnDownloadListener onDownloadListener) {
        if (activity == null) {
            return;
        }

        onDownloadListener.onStarted();
        Cursor cursor = db.rawQuery("SELECT tmdb_id, cover FROM tvseries", null);

        if (cursor.moveToFirst() && cursor.getCount() > 0) {
            for (int i = 0; i < cursor.getCount(); i++) {
                String fileName = cursor.getString(cursor.getColumnIndex("cover"));
                File file = new File(activity.getExternalFilesDir(null) + "/covers/" + fileName);

                // An existing cover is removed before the download, and a SecurityException is
                // only logged so the remaining shows are still processed.
                if (file.exists()) {
                    try {
                        file.delete();
                        Log.d("tv-series-debug", "Regenerate->remove old cover: " + fileName);
                    } catch (SecurityException e) {
                        Log.d("tv-series-debug", "Exception on cover delete: \n" + e.getLocalizedMessage());
                    }
                }

                TheMovieDataBase.downloadImage(activity, TheMovieDataBase.IMAGE_BASE_w342_URL + fileName, AppFiles.getAppFolder(activity) + "/covers/", fileName);
                Log.d("tv-series-debug", "Regenerate->download cover: " + TheMovieDataBase.IMAGE_BASE_w342_URL + fileName);
                cursor.moveToNext();
            }
        }

        cursor.close();

        // Always reports -1, since this run regenerates covers and adds no show.
        onDownloadListener.onDownload(-1);
    }
}

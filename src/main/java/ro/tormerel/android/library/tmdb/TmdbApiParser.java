/*
 * Turns TMDB JSON responses into the library's model objects: lists of TvShow summaries, Genre
 * lists, a full Tv with its seasons, a single Season with its episodes, and the season numbers
 * named in a change feed. Each method catches JSONException itself and returns whatever it had
 * built when parsing stopped, so callers get partial data rather than an exception. jsonToTv is
 * the only method with side effects: it may start a cover download through TheMovieDataBase when
 * the poster file is not already under the app's external files directory.
 * generateDefaultEpisodeTitle is shared by jsonToTv and jsonToSeason to label episodes.
 */
package ro.tormerel.android.library.tmdb;

import android.content.Context;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.Genre;
import ro.tormerel.android.library.tmdb.classes.Network;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;

public class TmdbApiParser {
    /**
     * Maps each entry of "tv_results" to a TvShow with title, overview, poster file name and TMDB
     * id; title comes from "original_name", not "name".
     */
    public List<TvShow> findCall(JSONObject resultObject) {
        List<TvShow> tvShowList = new ArrayList<>();
        try {
            JSONArray resultsArray = resultObject.getJSONArray("tv_results");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject jsonObject = resultsArray.getJSONObject(i);

                TvShow tvShow = new TvShow();
                tvShow.setTitle(jsonObject.getString("original_name"));
                tvShow.setOverview(jsonObject.getString("overview"));
                tvShow.setCoverFileName(jsonObject.getString("poster_path"));
                tvShow.setTmdbId(jsonObject.getInt("id"));

                tvShowList.add(tvShow);
            }
        } catch (JSONException e) {
            // The try wraps the whole loop, so an entry with a missing key stops the loop and the
            // shows parsed before it are still returned.
            e.printStackTrace();
        }
        return tvShowList;
    }

    /**
     * Builds one Genre per entry of the "genres" array; a malformed entry ends the loop and
     * earlier genres are kept.
     */
    public List<Genre> tvGenreList(JSONObject information) {
        List<Genre> genreList = new ArrayList<>();
        try {
            JSONArray genresArray = information.getJSONArray("genres");
            for (int i = 0; i < genresArray.length(); i++) {
                JSONObject jsonObject = genresArray.getJSONObject(i);
                Genre genre = new Genre(jsonObject.getInt("id"), jsonObject.getString("name"));
                genreList.add(genre);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return genreList;
    }

    /**
     * Same mapping as findCall, but over "results", and a null response gives an empty list
     * instead of reaching getJSONArray.
     */
    public List<TvShow> searchCall(JSONObject resultObject) {
        List<TvShow> tvShowList = new ArrayList<>();
        if (resultObject == null) {
            return tvShowList;
        }
        try {
            JSONArray resultsArray = resultObject.getJSONArray("results");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject jsonObject = resultsArray.getJSONObject(i);

                TvShow tvShow = new TvShow();
                tvShow.setTitle(jsonObject.getString("original_name"));
                tvShow.setOverview(jsonObject.getString("overview"));
                tvShow.setCoverFileName(jsonObject.getString("poster_path"));
                tvShow.setTmdbId(jsonObject.getInt("id"));

                tvShowList.add(tvShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tvShowList;
    }

    /**
     * Returns null only for null input; otherwise it always returns a Tv, filled as far as parsing
     * got before any JSONException.
     */
    public Tv jsonToTv(Context context, JSONObject tvInformationJSON) {
        if (tvInformationJSON == null) {
            return null;
        }
        Tv tvInformation = new Tv();
        try {
            tvInformation.setCoverFileName(tvInformationJSON.getString("poster_path"));
            // The cover is looked up as "<external files dir>/covers/<poster_path>"; the download
            // below runs only when that file is not already there.
            File coverFile = new File(context.getExternalFilesDir(null) + "/covers/" + tvInformation.getCoverFileName());
            if (!coverFile.exists()) {
                // The download is given the w342 image URL and the app folder from AppFiles plus
                // "/covers/" as the target directory.
                TheMovieDataBase.downloadImage(context, TheMovieDataBase.IMAGE_BASE_w342_URL + tvInformation.getCoverFileName(), AppFiles.getAppFolder(context) + "/covers/", tvInformation.getCoverFileName());
            }
            // The id must be set here, before the seasons block, because each Season copies it
            // through getTmdbId() as its show id.
            tvInformation.setTmdbId(tvInformationJSON.getInt("id"));

            tvInformation.setTitle(tvInformationJSON.getString("name"));
            tvInformation.setOverview(tvInformationJSON.getString("overview"));

            if (tvInformationJSON.has("poster_path") && !tvInformationJSON.isNull("poster_path")) {
                tvInformation.setCoverFileName(tvInformationJSON.getString("poster_path"));
            }
            if (tvInformationJSON.has("backdrop_path") && !tvInformationJSON.isNull("backdrop_path")) {
                tvInformation.setBackCoverFileName(tvInformationJSON.getString("backdrop_path"));
            }
            // Only two states come from this flag: true gives STATUS_AIRING, false gives
            // STATUS_ENDED; STATUS_ON_BREAK is never chosen here.
            if (tvInformationJSON.getBoolean("in_production")) {
                tvInformation.setStatus(TvStatus.STATUS_AIRING);
            } else {
                tvInformation.setStatus(TvStatus.STATUS_ENDED);
            }

            if (tvInformationJSON.has("first_air_date") && !tvInformationJSON.isNull("first_air_date")) {
                try {
                    // A date that does not match "yyyy-MM-dd" is logged and leaves the first air
                    // date unset, while the rest of the show still parses.
                    long milis = DateTimeHelper.strToMillis(tvInformationJSON.getString("first_air_date"), "yyyy-MM-dd");
                    tvInformation.setFirstAirDate(milis);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The last aired date is read only when both the nested episode object and its
            // "air_date" are present and non-null.
            if (tvInformationJSON.has("last_episode_to_air") && !tvInformationJSON.isNull("last_episode_to_air")) {
                JSONObject lastEpisodeJSON = tvInformationJSON.getJSONObject("last_episode_to_air");
                if (lastEpisodeJSON.has("air_date") && !lastEpisodeJSON.isNull("air_date")) {
                    try {
                        long milis = DateTimeHelper.strToMillis(lastEpisodeJSON.getString("air_date"), "yyyy-MM-dd");
                        tvInformation.setLastAriDate(milis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (tvInformationJSON.has("networks") && !tvInformationJSON.isNull("networks")) {
                JSONArray jsonArray = tvInformationJSON.getJSONArray("networks");
                // Only the first network in the array is kept; an empty array leaves the network
                // unset.
                if (jsonArray.length() > 0) {
                    JSONObject jsonObject = jsonArray.getJSONObject(0);
                    Network network = new Network(jsonObject.getInt("id"), jsonObject.getString("name"));
                    network.setLogo(jsonObject.getString("logo_path"));
                    tvInformation.setNetwork(network);
                }
            }

            // The next episode keeps its episode and season numbers, airing date and overview; a
            // bad air date still leaves the episode attached without a date.
            if (tvInformationJSON.has("next_episode_to_air") && !tvInformationJSON.isNull("next_episode_to_air")) {
                JSONObject nextAiringEpisodeJSONObject = tvInformationJSON.getJSONObject("next_episode_to_air");
                if (nextAiringEpisodeJSONObject != null) {
                    Episode nextEpisode = new Episode(nextAiringEpisodeJSONObject.getInt("episode_number"), nextAiringEpisodeJSONObject.getInt("season_number"));

                    try {
                        long milis = DateTimeHelper.strToMillis(nextAiringEpisodeJSONObject.getString("air_date"), "yyyy-MM-dd");
                        nextEpisode.setAiringDate(milis);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    nextEpisode.setOverview(nextAiringEpisodeJSONObject.getString("overview"));
                    tvInformation.setNextEpisode(nextEpisode);
                }
            }

            // Seasons are built from summary counts only, so every episode here is a placeholder
            // with a generated title and no TMDB id.
            if (tvInformationJSON.has("seasons") && !tvInformationJSON.isNull("seasons")) {
                JSONArray seasonsJSONArray = tvInformationJSON.getJSONArray("seasons");
                for (int i = 0; i < seasonsJSONArray.length(); i++) {
                    int seasonNumber = seasonsJSONArray.getJSONObject(i).getInt("season_number");
                    // Season numbers of zero or below are skipped and never added to the Tv.
                    if (seasonNumber > 0) {
                        int episodeCount = seasonsJSONArray.getJSONObject(i).getInt("episode_count");
                        Season season = new Season(seasonsJSONArray.getJSONObject(i).getInt("id"), seasonNumber);
                        season.setShowTmdbId(tvInformation.getTmdbId());
                        // Episodes are numbered from 1 to episode_count; for season 2 with
                        // episode_count 3 this adds S02E01, S02E02 and S02E03, each linked to the
                        // season's id.
                        for (int epno_index = 0; epno_index < episodeCount; epno_index++) {
                            Episode episode = new Episode(epno_index + 1, seasonNumber);
                            episode.setTitle(generateDefaultEpisodeTitle(seasonNumber, epno_index + 1));
                            episode.setSeasonTmdbId(season.getTmdbId());
                            season.addEpisode(episode);
                        }
                        tvInformation.addSeason(season);
                    }
                }
            }

            // Genres are added in the order the response lists them.
            if (tvInformationJSON.has("genres") && !tvInformationJSON.isNull("genres")) {
                JSONArray genresJSONArray = tvInformationJSON.getJSONArray("genres");
                for (int i = 0; i < genresJSONArray.length(); i++) {
                    tvInformation.addGenre(new Genre(genresJSONArray.getJSONObject(i).getInt("id"), genresJSONArray.getJSONObject(i).getString("name")));
                }
            }
        } catch (JSONException e) {
            // Exceptions are only logged, so the returned Tv can lack the fields that follow the
            // failing key.
            e.printStackTrace();
        }
        return tvInformation;
    }

    // get changes in Tv Series
    public List<Integer> tvSeriesChangesCall(JSONObject seriesChanges) {
        // Collects each distinct season number from "changes" entries whose "key" is "season", in
        // first-seen order; entries with other keys are ignored.
        List<Integer> seasonList = new ArrayList<>();
        try {
            JSONArray changesArray = seriesChanges.getJSONArray("changes");
            for (int i = 0; i < changesArray.length(); i++) {
                JSONObject jsonObject = changesArray.getJSONObject(i);
                if (jsonObject.getString("key").equals("season")) {
                    JSONArray itemsArray = jsonObject.getJSONArray("items");
                    for (int j = 0; j < itemsArray.length(); j++) {
                        // Each item must hold a "value" object with "season_number", otherwise the
                        // JSONException ends parsing and the numbers found so far are returned.
                        int seasonNo = itemsArray.getJSONObject(j).getJSONObject("value").getInt("season_number");
                        // contains() keeps the list free of duplicates, so two items for season 3
                        // add 3 only once.
                        if (!seasonList.contains(seasonNo)) {
                            seasonList.add(seasonNo);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return seasonList;
    }

    /**
     * Returns null for null input, and also when "id" or "season_number" is missing, because the
     * Season is only created after both are read.
     */
    public Season jsonToSeason(JSONObject seasonJson) {
        Season season = null;
        if (seasonJson != null) {
            try {
                int seasonTmdbId = seasonJson.getInt("id");
                season = new Season(seasonTmdbId, seasonJson.getInt("season_number"));
                // "show_tmdb_id" is optional; without it the show id keeps the Season's default of
                // 0.
                if (seasonJson.has("show_tmdb_id")) {
                    season.setShowTmdbId(seasonJson.getInt("show_tmdb_id"));
                }
                season.setOverview(seasonJson.getString("overview"));
                season.setPoster(seasonJson.getString("poster_path"));

                JSONArray episodesArray = seasonJson.getJSONArray("episodes");
                for (int i = 0; i < episodesArray.length(); i++) {
                    JSONObject singleEpisode = episodesArray.getJSONObject(i);
                    Episode episode = new Episode(singleEpisode.getInt("episode_number"), singleEpisode.getInt("season_number"));
                    episode.setId(singleEpisode.getInt("id"));
                    episode.setSeasonTmdbId(seasonTmdbId);
                    // A missing, null or empty "name" falls back to the generated title, so
                    // episode 4 of season 1 is titled "S01E04".
                    if (!singleEpisode.has("name") || singleEpisode.isNull("name") || singleEpisode.getString("name").isEmpty()) {
                        episode.setTitle(generateDefaultEpisodeTitle(season.getSeasonNumber(), episode.getEpisodeNumber()));
                    }else{
                        episode.setTitle(singleEpisode.getString("name"));
                    }
                    episode.setOverview(singleEpisode.getString("overview"));
                    if(singleEpisode.has("still_path") && !singleEpisode.isNull("still_path")) {
                        episode.setCover(singleEpisode.getString("still_path"));
                    }
                    // A new formatter per episode, using the default time zone, turns "yyyy-MM-dd"
                    // into epoch milliseconds.
                    DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    try {
                        Date date = format.parse(singleEpisode.getString("air_date"));
                        episode.setAiringDate(date.getTime());
                    } catch (ParseException e) {
                        // An unparseable air date leaves the airing date at its default of 0, and
                        // the episode is still added.
                        e.printStackTrace();
                    }
                    season.addEpisode(episode);
                }
            } catch (JSONException e) {
                // Failing partway returns the Season with only the episodes added before the
                // failure.
                e.printStackTrace();
            }
        }
        return season;
    }

    /**
     * Locale.US keeps ASCII digits and %02d pads to two digits: (3, 7) gives "S03E07", while (1,
     * 123) gives "S01E123" since wider numbers are not cut.
     */
    public static String generateDefaultEpisodeTitle(int seasonNumber, int episodeNumber) {
        return String.format(Locale.US, "S%02dE%02d", seasonNumber, episodeNumber);
    }
    /**
     * Same mapping as searchCall over "results", without the null check on the response.
     */
    public List<TvShow> popularTvShowsDataCall(JSONObject resultObject) {
        List<TvShow> tvShowList = new ArrayList<>();
        try {
            JSONArray resultsArray = resultObject.getJSONArray("results");
            for (int i = 0; i < resultsArray.length(); i++) {
                JSONObject jsonObject = resultsArray.getJSONObject(i);

                TvShow tvShow = new TvShow();
                tvShow.setTitle(jsonObject.getString("original_name"));
                tvShow.setOverview(jsonObject.getString("overview"));
                tvShow.setCoverFileName(jsonObject.getString("poster_path"));
                tvShow.setTmdbId(jsonObject.getInt("id"));

                tvShowList.add(tvShow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tvShowList;
    }
}

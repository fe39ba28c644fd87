package ro.tormerel.android.library.tmdb;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.Tv;

public class TheMovieDataBase {

    private static final String TMDB_API = System.getProperty("tmdb.api.url", "https://api.themoviedb.org/3");
    public  static final String IMAGE_BASE_w342_URL = "https://image.tmdb.org/t/p/w342";

    private String apiKey;
    private JSONObject lastResponse;
    private Activity ctx;
    private TmdbApiParser parser;

    public TheMovieDataBase(String apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * The callback methods post their results through ctx, so only instances built this way can
     * use them.
     */
    public TheMovieDataBase(Activity ctx, String apiKey) {
        this.apiKey = apiKey;
        this.ctx = ctx;
    }

    public JSONObject getLastResponse() {
        return this.lastResponse;
    }

    /**
     * Runs the request synchronously on the calling thread, so callers must be off the main
     * thread. It never returns null. A status other than 200, a missing body, or an I/O or JSON
     * error all yield an empty JSONObject. The result is also kept in lastResponse, which holds
     * whichever call finished last; each call returns its own result.
     */
    private JSONObject callApi(String url) {

        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder()
                .addHeader("Content-Language","en-US")
                .url(url)
                .build();

        // Set before the request so a failure leaves an empty object, not the previous
        // response.
        JSONObject result = new JSONObject();
        try {

            //Run requests in sync mode
            Response response = client.newCall(request).execute();

            if (response.code() == 200){
                ResponseBody body = response.body();
                if (body != null){
                    String strResponse = body.string();
                    if (strResponse != null){
                        result = new JSONObject(strResponse);
                    }
                }
            }
            response.close();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        lastResponse = result;
        return result;
    }

    public TmdbApiParser getParser() {
        if (parser == null) {
            parser = new TmdbApiParser();
        }
        return parser;
    }

    public JSONObject getTvFromImdb(String imdbId) {
        return callApi(TMDB_API + "/find/" + imdbId + "?api_key=" + apiKey + "&external_source=imdb_id");
    }

    public JSONObject searchTv(String name) throws UnsupportedEncodingException {
        // The name is form-encoded as UTF-8, so spaces become "+". Only the first result page is
        // asked for.
        return callApi(TMDB_API + "/search/tv?api_key=" + apiKey + "&query=" + URLEncoder.encode(name, "UTF-8") + "&page=1");
    }

    public JSONObject getTvGenereList() {
        return callApi(TMDB_API + "/genre/tv/list?api_key=" + apiKey);
    }

    public JSONObject getPopularTvShows(int page) {
        return callApi(TMDB_API + "/tv/popular/" + page + "?api_key=" + apiKey);
    }

    public JSONObject getTvSeries(long id) {
        return callApi(TMDB_API + "/tv/" + id + "?api_key=" + apiKey);
    }

    /**
     * Fetches on a new thread and delivers the result on the UI thread through ctx.
     */
    public void getTvDetailes(long id, OnTvResponseListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String url = TMDB_API + "/tv/" + id + "?api_key=" + apiKey;
                JSONObject response = callApi(url);

                TmdbApiParser parser = getParser();
                final Tv tv = parser.jsonToTv(ctx, response);

                ctx.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(tv);
                    }
                });

            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public JSONObject getTvSeriesChanges(int tmdbId, String startDate, String endDate) {
        String url = TMDB_API + "/tv/" + tmdbId + "/changes" + "?api_key=" + apiKey;

        // The date range is added only when both dates have the yyyy-MM-dd shape. This checks
        // digits only, so "9999-99-99" passes. Otherwise the request has no range.
        if (startDate != null && endDate != null
                && startDate.matches("\\d{4}-\\d{2}-\\d{2}")
                && endDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            url += "&start_date=" + startDate + "&end_date=" + endDate;
        }

        return callApi(url);
    }

    public JSONObject getTvSeason(long showTmdbId, int seasonNumber) throws JSONException {
        JSONObject season = callApi(TMDB_API + "/tv/" + showTmdbId + "/season/" + seasonNumber + "?api_key=" + apiKey);

        // callApi never returns null, so even a failed call yields an object that holds only
        // show_tmdb_id.
        if (season != null)
            season.put("show_tmdb_id", showTmdbId);

        return season;
    }

    /**
     * If any required key is missing, a JSONException stops parsing. The fields set so far are
     * kept and the listener still gets the partial Season.
     */
    public void getTvSeason(final int tvShowTmdbId, final int seasonNr, final OnSeasonResponseListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                final Season season = new Season();
                try {
                    JSONObject jsonSeason = getTvSeason(tvShowTmdbId, seasonNr);
                    season.setTmdbId(jsonSeason.getInt("id"));
                    season.setShowTmdbId(tvShowTmdbId);
                    season.setSeasonNumber(jsonSeason.getInt("season_number"));
                    season.setOverview(jsonSeason.getString("overview"));
                    season.setPoster(jsonSeason.getString("poster_path"));

                    JSONArray episodesArray = jsonSeason.getJSONArray("episodes");

                    for (int x = 0; x < episodesArray.length(); x++){

                        JSONObject json = episodesArray.getJSONObject(x);

                        // The episode takes the requested seasonNr, not the season_number from the
                        // response.
                        Episode episode = new Episode(json.getInt("episode_number"), seasonNr);
                        episode.setId(json.getInt("id"))
                                .setTitle(json.getString("name"))
                                .setOverview(json.getString("overview"));

                        // still_path may be JSON null, in which case no cover is set.
                        if (!json.isNull("still_path")){
                            episode.setCover(json.getString("still_path"));
                        }

                        // An unparsable or missing air_date only leaves that episode's airing date
                        // unset. Parsing uses the device time zone.
                        DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                        try {

                            Date date = df.parse(json.getString("air_date"));
                            episode.setAiringDate(date.getTime());

                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        season.addEpisode(episode);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {

                    // Runs in finally so the listener is called exactly once, even after a parse
                    // failure.
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(season);
                        }
                    });

                }
            }
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void getAiringTvShows(final String country, final OnTvListResponseListener listener) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                final List<Tv> mList = new ArrayList<>();

                // Only the first page of on-the-air shows is checked.
                String url = TMDB_API + "/tv/on_the_air?api_key=" + apiKey + "&language=en-US&page=1";
                JSONObject response = callApi(url);

                try {

                    JSONArray arr = response.getJSONArray("results");

                    List<String> acceptCountries = new ArrayList<>();
                    acceptCountries.add("US");
                    acceptCountries.add("GB");
                    // Codes are compared as exact strings, e.g. "DE"; a null country matches
                    // nothing real.
                    acceptCountries.add(country);

                    for (int x = 0; x < arr.length(); x++) {

                        JSONObject obj = arr.getJSONObject(x);
                        // A result without origin_country throws and ends the loop. Shows already
                        // added are still delivered.
                        if (allowedCountries(obj.getJSONArray("origin_country"), acceptCountries)) {

                            Tv tv = new Tv();
                            tv.setTitle(obj.getString("original_name"));
                            tv.setOverview(obj.getString("overview"));
                            tv.setCoverFileName(obj.getString("poster_path"));
                            tv.setTmdbId(obj.getInt("id"));

                            mList.add(tv);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(mList);
                        }
                    });
                }
            }
        };
        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * True if any origin is in accepts. An empty array or a read error gives false.
     */
    public boolean allowedCountries(JSONArray origins, List<String> accepts) {
        try {
            for (int x = 0; x < origins.length(); x++) {
                String country = origins.getString(x);
                if (accepts.contains(country)){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void downloadImage(Context context, String url, String imagePath, String imageName) {

        // imageName is appended to imagePath with no separator, so imagePath must end with "/".
        File dir = new File(imagePath);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                Log.d("tv-series-debug", "folder not created, image could not be downloaded");
                return;
            }
        }

        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);


        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle("Demo")
                .setDescription("Something useful. No, really.")
                .setDestinationUri(Uri.fromFile(new File(imagePath + imageName)));

        if (manager != null){
            try{
                // Enqueueing only schedules the download; the file does not exist yet when this
                // method returns.
                manager.enqueue(request);
            }catch (SecurityException e){
                FirebaseCrashlytics.getInstance().log(e.getMessage());
            }

        }
    }

}

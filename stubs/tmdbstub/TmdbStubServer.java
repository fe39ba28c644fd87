// Stand-in for the TMDB web API (v3) for local runs and tests: invented shows, answered on 127.0.0.1 only.
package tmdbstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers the requests TheMovieDataBase sends, under the base url() (".../3"), which stands for
 * "https://api.themoviedb.org/3". Every answer is computed from the request and the data below.
 * Air dates and "added" dates are stored as day offsets from today and turned into yyyy-MM-dd at
 * answer time (JVM default time zone), so upcoming episodes stay upcoming.
 */
public class TmdbStubServer {

    /** TMDB's TV genre list. */
    private static final Object[][] GENRES = {
        {10759, "Action & Adventure"}, {16, "Animation"}, {35, "Comedy"}, {80, "Crime"},
        {99, "Documentary"}, {18, "Drama"}, {10751, "Family"}, {10762, "Kids"}, {9648, "Mystery"},
        {10763, "News"}, {10764, "Reality"}, {10765, "Sci-Fi & Fantasy"}, {10766, "Soap"},
        {10767, "Talk"}, {10768, "War & Politics"}, {37, "Western"},
    };

    static final class Episode {
        final int number;
        final int day;
        final String name;

        Episode(int number, int day, String name) {
            this.number = number;
            this.day = day;
            this.name = name;
        }
    }

    static final class Season {
        final int number;
        final int addedDay;
        final List<Episode> episodes = new ArrayList<>();

        Season(int number, int addedDay) {
            this.number = number;
            this.addedDay = addedDay;
        }
    }

    static final class Show {
        final int id;
        final String name;
        final String code;
        final String imdbId;
        final boolean ended;
        final String country;
        final int[] genreIds;
        final int networkId;
        final String networkName;
        final double vote;
        final double popularity;
        final String overview;
        final List<Season> seasons = new ArrayList<>();

        Show(int id, String name, String code, String imdbId, boolean ended, String country, int[] genreIds,
             int networkId, String networkName, double vote, double popularity, String overview) {
            this.id = id;
            this.name = name;
            this.code = code;
            this.imdbId = imdbId;
            this.ended = ended;
            this.country = country;
            this.genreIds = genreIds;
            this.networkId = networkId;
            this.networkName = networkName;
            this.vote = vote;
            this.popularity = popularity;
            this.overview = overview;
        }

        /** Adds a season: names are "|"-separated, days are the episodes' air-day offsets. */
        Show season(int number, int addedDay, String names, int... days) {
            Season season = new Season(number, addedDay);
            String[] titles = names.split("\\|");
            for (int i = 0; i < days.length; i++) {
                season.episodes.add(new Episode(i + 1, days[i], titles[i]));
            }
            seasons.add(season);
            return this;
        }

        Season findSeason(int number) {
            for (Season s : seasons) {
                if (s.number == number) {
                    return s;
                }
            }
            return null;
        }

        /**
         * Ids are built from the show id: show 71001 season 3 gives 71001*100+3 = 7100103, and its
         * episode 2 gives 71001*10000+300+2 = 710010302; TMDB's season and episode ids are
         * separate numbers, not derived this way.
         */
        int seasonId(Season s) {
            return id * 100 + s.number;
        }

        int episodeId(Season s, Episode e) {
            return id * 10000 + s.number * 100 + e.number;
        }
    }

    /** The shows (all invented). Days are offsets from today: -5 is five days ago, 2 is in two days. */
    static final List<Show> SHOWS = Arrays.asList(
        new Show(71001, "The Lantern Keepers", "lkp", "tt4710231", false, "US", new int[]{18, 9648},
                4101, "Harborline", 7.9, 142.6,
                "Three siblings inherit a lighthouse whose lamp reveals ships that sank a century ago.")
            .season(1, -800, "Wick and Flame|Harbor Fog|The Keeper's Ledger|Ninth Light", -760, -753, -746, -739)
            .season(2, -420, "Low Tide|Signal Rock|Salt in the Lens|Beacon Night", -380, -373, -366, -359)
            .season(3, -60, "The Return|Brass and Glass|Undertow|The Drowned Bell|Last Watch", -12, -5, 2, 9, 16),
        new Show(71002, "Copper Valley Kitchen", "cvk", "tt5830442", false, "GB", new int[]{10764, 35},
                4102, "Channel Meridian", 7.1, 61.3,
                "Home cooks from a small valley town compete to run the village pub kitchen for a season.")
            .season(1, -430, "Opening Night|Pie Trials|The Burnt Roux|Family Feast", -400, -393, -386, -379)
            .season(2, -30, "Back to the Pass|Smoke and Citrus|The Copper Pot|Harvest Supper", -6, 1, 8, 15),
        new Show(71003, "Starfall Freight", "sff", "tt6914573", false, "US", new int[]{10765, 10759},
                4103, "NovaStream", 8.3, 98.2,
                "A patched-up cargo hauler takes the jobs no one else will along the outer shipping lanes.")
            .season(1, -330, "Cargo Manifest|Dead Orbit|The Ice Run|Dock Seven", -300, -293, -286, -279)
            .season(2, -1, "Relaunch|Grav Shear|Silent Beacon|Homeport", 40, 47, 54, 61),
        new Show(71004, "Maple Ridge Patrol", "mrp", "tt7025614", false, "CA", new int[]{80, 18},
                4104, "Northway TV", 6.8, 35.0,
                "Two rookie officers keep the peace in a mountain town that hides more than it shows.")
            .season(1, -50, "First Shift|Black Ice|The Mill Fire|Crossing Lines|Snowbound", -17, -10, -3, 4, 11),
        new Show(71005, "The Quiet Orchard", "tqo", "tt3396805", true, "GB", new int[]{16, 10751},
                4102, "Channel Meridian", 8.0, 20.4,
                "A hedgehog and a field mouse look after an old orchard through the turning seasons.")
            .season(0, -900, "Winter Special", -745)
            .season(1, -1200, "Blossom Time|The Lost Hive|Rainy Day Picnic|Apple Moon", -1100, -1093, -1086, -1079)
            .season(2, -760, "Frost on the Bough|The Scarecrow's Hat|Cider Fair|Goodnight, Orchard",
                    -730, -723, -716, -709)
    );

    /** An error answer: HTTP status plus TMDB's status_code and status_message. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final int httpStatus;
        final int code;

        ApiError(int httpStatus, int code, String message) {
            super(message);
            this.httpStatus = httpStatus;
            this.code = code;
        }
    }

    private static ApiError notFound() {
        return new ApiError(404, 34, "The resource you requested could not be found.");
    }

    private static ApiError invalidParams() {
        return new ApiError(400, 5, "Invalid parameters: Your request parameters are incorrect.");
    }

    private final HttpServer server;
    private final ExecutorService pool;

    private TmdbStubServer(HttpServer server, ExecutorService pool) {
        this.server = server;
        this.pool = pool;
    }

    /** Starts on 127.0.0.1 at the given port (0 = any free port). */
    public static TmdbStubServer start(int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "tmdb-stub");
                t.setDaemon(true);
                return t;
            });
            server.setExecutor(pool);
            server.createContext("/", TmdbStubServer::handle);
            server.start();
            return new TmdbStubServer(server, pool);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL without a trailing slash, e.g. "http://127.0.0.1:8089/3". */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/3";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        System.out.println(start(port).url());
    }

    // ---- request handling ----

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            body = route(ex.getRequestMethod(), ex.getRequestURI().getRawPath(),
                    query(ex.getRequestURI().getRawQuery()), LocalDate.now()).toString();
        } catch (ApiError e) {
            status = e.httpStatus;
            body = "{\"success\":false,\"status_code\":" + e.code + ",\"status_message\":"
                    + JSONObject.quote(e.getMessage()) + "}";
        } catch (Exception e) {
            status = 500;
            body = "{\"success\":false,\"status_code\":11,\"status_message\":"
                    + JSONObject.quote("Internal error: " + e) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : bytes.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    static JSONObject route(String method, String path, Map<String, String> q, LocalDate today)
            throws ApiError, JSONException {
        if (!"GET".equals(method) && !"HEAD".equals(method)) {
            throw new ApiError(405, 3, "Method not allowed: only GET and HEAD are answered.");
        }
        if (!path.startsWith("/3/")) {
            throw notFound();
        }
        // Any non-empty api_key passes, and only as a query parameter; TMDB checks the key and
        // also accepts a bearer token in the Authorization header.
        String key = q.get("api_key");
        if (key == null || key.isEmpty()) {
            throw new ApiError(401, 7, "Invalid API key: You must be granted a valid key.");
        }
        List<String> p = new ArrayList<>();
        for (String part : path.substring(3).split("/")) {
            if (!part.isEmpty()) {
                p.add(part);
            }
        }
        int n = p.size();
        if (n == 2 && p.get(0).equals("search") && p.get(1).equals("tv")) {
            // Only a case-insensitive substring of the name matches, in list order; TMDB also
            // searches original and alternative titles and ranks by relevance, and parameters such
            // as language are ignored here.
            String text = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
            List<Show> found = new ArrayList<>();
            for (Show s : SHOWS) {
                if (!text.isEmpty() && s.name.toLowerCase(Locale.ROOT).contains(text)) {
                    found.add(s);
                }
            }
            return page(found, page(q.get("page")), today);
        }
        if (n == 2 && p.get(0).equals("find")) {
            return find(p.get(1), q, today);
        }
        if (n == 3 && p.get(0).equals("genre") && p.get(1).equals("tv") && p.get(2).equals("list")) {
            JSONArray arr = new JSONArray();
            for (Object[] g : GENRES) {
                arr.put(obj("id", g[0], "name", g[1]));
            }
            return obj("genres", arr);
        }
        if (n < 2 || !p.get(0).equals("tv")) {
            throw notFound();
        }
        if (p.get(1).equals("popular") && n <= 3) {
            // The app asks for /tv/popular/{page}; TMDB's own form /tv/popular?page=N works too.
            int pageNo = page(n == 3 ? p.get(2) : q.get("page"));
            List<Show> sorted = new ArrayList<>(SHOWS);
            sorted.sort(Comparator.comparingDouble((Show s) -> s.popularity).reversed());
            return page(sorted, pageNo, today);
        }
        if (p.get(1).equals("on_the_air") && n == 2) {
            List<Show> airing = new ArrayList<>();
            for (Show s : SHOWS) {
                if (airsWithinAWeek(s)) {
                    airing.add(s);
                }
            }
            airing.sort(Comparator.comparingDouble((Show s) -> s.popularity).reversed());
            return page(airing, page(q.get("page")), today);
        }
        // Parameters such as language and append_to_response are ignored here, so answers are in
        // English only and nothing is appended, where TMDB merges the asked parts into the
        // details.
        Show show = show(pathInt(p.get(1)));
        if (n == 2) {
            return details(show, today);
        }
        if (n == 4 && p.get(2).equals("season")) {
            Season season = show.findSeason(pathInt(p.get(3)));
            if (season == null) {
                throw notFound();
            }
            return season(show, season, today);
        }
        if (n == 3 && p.get(2).equals("changes")) {
            return changes(show, q, today);
        }
        if (n == 3 && p.get(2).equals("external_ids")) {
            return obj("id", show.id, "imdb_id", show.imdbId, "tvdb_id", null, "wikidata_id", null,
                    "facebook_id", null, "instagram_id", null, "twitter_id", null);
        }
        // Other TMDB routes under a show, such as credits, images or videos, get 404 here.
        throw notFound();
    }

    // ---- answers ----

    private static JSONObject find(String externalId, Map<String, String> q, LocalDate today)
            throws ApiError, JSONException {
        // Only imdb_id is accepted here; other sources such as tvdb_id get 400, where TMDB looks
        // them up; movie and person matches stay empty, since only shows are held.
        if (!"imdb_id".equals(q.get("external_source"))) {
            throw invalidParams();
        }
        JSONArray tv = new JSONArray();
        for (Show s : SHOWS) {
            if (s.imdbId.equalsIgnoreCase(externalId)) {
                tv.put(summary(s, today).put("media_type", "tv"));
            }
        }
        return obj("movie_results", new JSONArray(), "person_results", new JSONArray(), "tv_results", tv,
                "tv_episode_results", new JSONArray(), "tv_season_results", new JSONArray());
    }

    /** 20 results a page, as TMDB does. */
    private static JSONObject page(List<Show> shows, int page, LocalDate today) throws JSONException {
        JSONArray results = new JSONArray();
        for (int i = (page - 1) * 20; i < Math.min(shows.size(), page * 20); i++) {
            results.put(summary(shows.get(i), today));
        }
        return obj("page", page, "results", results,
                "total_pages", Math.max(1, (shows.size() + 19) / 20), "total_results", shows.size());
    }

    /**
     * vote_count is popularity times ten, cut to an int (142.6 gives 1426), not a tally of votes
     * as on TMDB.
     */
    private static JSONObject summary(Show s, LocalDate today) throws JSONException {
        return obj("adult", false, "backdrop_path", "/" + s.code + "Backdrop.jpg", "genre_ids", new JSONArray(s.genreIds),
                "id", s.id, "origin_country", new JSONArray().put(s.country), "original_language", "en",
                "original_name", s.name, "overview", s.overview, "popularity", s.popularity,
                "poster_path", "/" + s.code + "Poster.jpg", "first_air_date", date(today, firstAirDay(s)),
                "name", s.name, "vote_average", s.vote, "vote_count", (int) (s.popularity * 10));
    }

    private static JSONObject details(Show s, LocalDate today) throws JSONException {
        JSONArray genres = new JSONArray();
        for (int id : s.genreIds) {
            for (Object[] g : GENRES) {
                if (g[0].equals(id)) {
                    genres.put(obj("id", id, "name", g[1]));
                }
            }
        }
        JSONArray seasons = new JSONArray();
        int seasonCount = 0;
        int episodeCount = 0;
        Season lastSeason = null;
        Episode last = null;
        Season nextSeason = null;
        Episode next = null;
        for (Season season : s.seasons) {
            if (season.number > 0) {
                seasonCount++;
                episodeCount += season.episodes.size();
            }
            seasons.put(obj("air_date", date(today, season.episodes.get(0).day),
                    "episode_count", season.episodes.size(), "id", s.seasonId(season),
                    "name", seasonName(season), "overview", seasonOverview(s, season),
                    "poster_path", seasonPoster(s, season), "season_number", season.number, "vote_average", s.vote));
            for (Episode e : season.episodes) {
                if (e.day <= 0 && (last == null || e.day > last.day)) {
                    last = e;
                    lastSeason = season;
                }
                if (e.day > 0 && (next == null || e.day < next.day)) {
                    next = e;
                    nextSeason = season;
                }
            }
        }
        // created_by and production_companies are always empty here and episode_run_time is fixed
        // at 45.
        return obj("adult", false, "backdrop_path", "/" + s.code + "Backdrop.jpg", "created_by", new JSONArray(),
                "episode_run_time", new JSONArray().put(45), "first_air_date", date(today, firstAirDay(s)),
                "genres", genres, "homepage", "", "id", s.id, "in_production", !s.ended,
                "languages", new JSONArray().put("en"),
                "last_air_date", last == null ? null : date(today, last.day),
                "last_episode_to_air", last == null ? null : episodeSummary(s, lastSeason, last, today),
                "name", s.name,
                "next_episode_to_air", next == null ? null : episodeSummary(s, nextSeason, next, today),
                "networks", new JSONArray().put(obj("id", s.networkId, "logo_path", "/net" + s.networkId + ".png",
                        "name", s.networkName, "origin_country", s.country)),
                "number_of_episodes", episodeCount, "number_of_seasons", seasonCount,
                "origin_country", new JSONArray().put(s.country), "original_language", "en",
                "original_name", s.name, "overview", s.overview, "popularity", s.popularity,
                "poster_path", "/" + s.code + "Poster.jpg", "production_companies", new JSONArray(),
                "seasons", seasons, "status", s.ended ? "Ended" : "Returning Series", "tagline", "",
                "type", "Scripted", "vote_average", s.vote, "vote_count", (int) (s.popularity * 10));
    }

    private static JSONObject season(Show s, Season season, LocalDate today) throws JSONException {
        JSONArray episodes = new JSONArray();
        for (Episode e : season.episodes) {
            episodes.put(episodeSummary(s, season, e, today)
                    .put("crew", new JSONArray()).put("guest_stars", new JSONArray()));
        }
        return obj("_id", String.format("%024x", s.seasonId(season)),
                "air_date", date(today, season.episodes.get(0).day), "episodes", episodes,
                "name", seasonName(season), "overview", seasonOverview(s, season), "id", s.seasonId(season),
                "poster_path", seasonPoster(s, season), "season_number", season.number, "vote_average", s.vote);
    }

    /** Episodes that have not aired yet have no still (null) and no votes, as on TMDB. */
    private static JSONObject episodeSummary(Show s, Season season, Episode e, LocalDate today)
            throws JSONException {
        boolean aired = e.day <= 0;
        return obj("id", s.episodeId(season, e), "name", e.name,
                "overview", "Episode " + e.number + " of " + seasonName(season).toLowerCase(Locale.ROOT)
                        + " of " + s.name + ".",
                "vote_average", aired ? s.vote : 0, "vote_count", aired ? 12 : 0,
                "air_date", date(today, e.day), "episode_number", e.number, "episode_type", "standard",
                "production_code", "", "runtime", 45, "season_number", season.number, "show_id", s.id,
                "still_path", aired ? String.format("/%sS%02dE%02d.jpg", s.code, season.number, e.number) : null);
    }

    /** Season changes whose "added" day falls in [start_date, end_date]; default range: the last day. */
    private static JSONObject changes(Show s, Map<String, String> q, LocalDate today) throws ApiError, JSONException {
        // Only season additions are listed, under the key season; TMDB also reports other kinds of
        // changes and limits a query to 14 days, a limit not checked here.
        LocalDate end;
        LocalDate start;
        try {
            end = q.containsKey("end_date") ? LocalDate.parse(q.get("end_date")) : today;
            start = q.containsKey("start_date") ? LocalDate.parse(q.get("start_date")) : end.minusDays(1);
        } catch (DateTimeParseException e) {
            throw invalidParams();
        }
        JSONArray items = new JSONArray();
        for (Season season : s.seasons) {
            LocalDate added = today.plusDays(season.addedDay);
            if (!added.isBefore(start) && !added.isAfter(end)) {
                items.put(obj("id", String.format("%024x", s.seasonId(season) * 7L), "action", "added",
                        "time", added + " 09:30:00 UTC",
                        "value", obj("season_id", s.seasonId(season), "season_number", season.number)));
            }
        }
        JSONArray changes = new JSONArray();
        if (items.length() > 0) {
            changes.put(obj("key", "season", "items", items));
        }
        return obj("changes", changes);
    }

    // ---- helpers ----

    private static boolean airsWithinAWeek(Show s) {
        for (Season season : s.seasons) {
            for (Episode e : season.episodes) {
                if (e.day >= 0 && e.day <= 7) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int firstAirDay(Show s) {
        Season first = s.findSeason(1);
        return first.episodes.get(0).day;
    }

    private static String seasonName(Season season) {
        return season.number == 0 ? "Specials" : "Season " + season.number;
    }

    private static String seasonOverview(Show s, Season season) {
        return season.number == 0 ? "Specials of " + s.name + "." : "Season " + season.number + " of " + s.name + ".";
    }

    private static String seasonPoster(Show s, Season season) {
        return String.format("/%sS%02d.jpg", s.code, season.number);
    }

    private static Show show(int id) throws ApiError {
        for (Show s : SHOWS) {
            if (s.id == id) {
                return s;
            }
        }
        throw notFound();
    }

    private static int pathInt(String text) throws ApiError {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            throw notFound();
        }
    }

    private static int page(String text) throws ApiError {
        try {
            int page = text == null ? 1 : Integer.parseInt(text);
            if (page >= 1 && page <= 500) {
                return page;
            }
        } catch (NumberFormatException e) {
            // falls through to the error below
        }
        throw new ApiError(400, 22, "Invalid page: Pages start at 1 and max at 500. They are expected to be an integer.");
    }

    private static String date(LocalDate today, int day) {
        return today.plusDays(day).toString();
    }

    /** Builds an object from key/value pairs; a null value becomes JSON null. */
    private static JSONObject obj(Object... kv) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.put((String) kv[i], kv[i + 1] == null ? JSONObject.NULL : kv[i + 1]);
        }
        return o;
    }
}

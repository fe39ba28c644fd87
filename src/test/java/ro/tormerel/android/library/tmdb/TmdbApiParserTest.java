/*
 * Exercises TmdbApiParser on small JSON bodies and checks how each parse method handles missing
 * keys, explicit nulls and malformed input. List calls are expected to stop at the first item that
 * lacks a needed key and keep only the items before it. Show and season details come back null or
 * partly filled, and season change lists come back deduplicated in first-seen order. jsonToTv gets
 * the Robolectric application context from the shared base class.
 */
package ro.tormerel.android.library.tmdb;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class TmdbApiParserTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    private final TmdbApiParser parser = new TmdbApiParser();

    /**
     * Turns single quotes into double quotes so bodies can be written inside Java strings without
     * escaping, so no value in these bodies can contain an apostrophe.
     */
    private static JSONObject json(String text) throws Exception {
        return new JSONObject(text.replace('\'', '"'));
    }

    /**
     * Formatted with the id and then the number in the title, so String.format(ITEM, 3, 3) gives
     * id 3 and 'Show 3'. Every key an item needs is present.
     */
    private static final String ITEM = "{'id':%d,'original_name':'Show %d','overview':'o','poster_path':'/p.jpg'}";

    @Test
    public void listAnswersKeepTheItemsBeforeABadOne() throws Exception {
        // The middle item has no poster_path. Each call below returns only item 1, so the complete
        // item 3 after it is dropped too.
        String list = "[" + String.format(ITEM, 1, 1) + ",{'id':2,'original_name':'No poster','overview':'o'},"
                + String.format(ITEM, 3, 3) + "]";
        assertEquals(1, parser.searchCall(json("{'results':" + list + "}")).size());
        assertEquals("Show 1", parser.findCall(json("{'tv_results':" + list + "}")).get(0).getTitle());
        assertEquals(1, parser.popularTvShowsDataCall(json("{'results':" + list + "}")).size());
        // A null body, an error body without results, and a tv_results holding a string instead of
        // an array all give an empty list, not an exception.
        assertEquals(0, parser.searchCall(null).size());
        assertEquals(0, parser.searchCall(json("{'status_code':34,'status_message':'not found'}")).size());
        assertEquals(0, parser.findCall(json("{'tv_results':'none'}")).size());
        // The genre with id 80 has no name, so only Drama is kept and Comedy, though complete, is
        // lost.
        assertEquals(1, parser.tvGenreList(json("{'genres':[{'id':18,'name':'Drama'},{'id':80},{'id':35,'name':'Comedy'}]}")).size());
    }

    @Test
    public void showDetailsSkipNullsAndStopAtAMissingKey() throws Exception {
        assertNull(parser.jsonToTv(context, null));

        // Without poster_path a Tv object is still returned, but its id stays 0 and its title null
        // even though both are in the body.
        Tv noPoster = parser.jsonToTv(context, json("{'id':5,'name':'No poster','overview':'o','in_production':true}"));
        assertEquals(0, noPoster.getTmdbId());
        assertNull(noPoster.getTitle());

        // Explicit nulls, an empty date string, an empty networks array and null genres are all
        // tolerated. Of the two seasons, season 0 is dropped and only season 2 is kept.
        Tv sparse = parser.jsonToTv(context, json("{'poster_path':'/p.jpg','id':5,'name':'Sparse','overview':'o',"
                + "'backdrop_path':null,'in_production':false,'first_air_date':'','last_episode_to_air':null,"
                + "'next_episode_to_air':null,'networks':[],'genres':null,"
                + "'seasons':[{'id':50,'season_number':0,'episode_count':2},{'id':52,'season_number':2,'episode_count':3}]}"));
        assertEquals("Sparse", sparse.getTitle());
        assertNull(sparse.getBackCoverFile());
        // in_production false maps to STATUS_ENDED, and the empty first_air_date gives 0.
        assertEquals(TvStatus.STATUS_ENDED, sparse.getStatus());
        assertEquals(0, sparse.getFirstAirDate());
        assertNull(sparse.getNextEpisode());
        assertNull(sparse.getNetwork());
        assertEquals(0, sparse.getGenres().size());
        assertEquals(1, sparse.getSeasons().size());
        Season second = sparse.getSeasons().get(0);
        assertEquals(2, second.getSeasonNumber());
        // The season takes its show id from the enclosing show's id 5, which is not in the season
        // body.
        assertEquals(5, second.getShowTmdbId());
        // episode_count 3 yields episodes titled by season and number, so the third is "S02E03".
        assertEquals("S02E03", second.getEpisode(3).getTitle());

        // Without in_production the title is set, but status and network stay null even though a
        // network entry is given.
        Tv noStatus = parser.jsonToTv(context, json("{'poster_path':'/p.jpg','id':5,'name':'No status','overview':'o',"
                + "'networks':[{'id':1,'name':'Net','logo_path':null}]}"));
        assertEquals("No status", noStatus.getTitle());
        assertNull(noStatus.getStatus());
        assertNull(noStatus.getNetwork());
    }

    @Test
    public void aSeasonNeedsItsIdsAndKeepsTheEpisodesBeforeABadOne() throws Exception {
        assertNull(parser.jsonToSeason(null));
        // A season without its own id gives null, even with season_number and show_tmdb_id
        // present.
        assertNull(parser.jsonToSeason(json("{'season_number':1,'show_tmdb_id':5}")));

        // The third episode has no overview, so only the first two episodes are kept.
        Season season = parser.jsonToSeason(json("{'id':53,'season_number':3,'overview':'o','poster_path':'/s.jpg','episodes':["
                + "{'id':1,'episode_number':1,'season_number':3,'name':'','overview':'a','air_date':'','still_path':null},"
                + "{'id':2,'episode_number':2,'season_number':3,'name':null,'overview':'b','air_date':'2020-02-03'},"
                + "{'id':3,'episode_number':3,'season_number':3,'name':'No overview'}]}"));
        // The body carries no show id, so it stays 0.
        assertEquals(0, season.getShowTmdbId());
        assertEquals(2, season.getEpisodesNr());
        // An empty or null name falls back to the SxxEyy title. An empty air_date gives 0 and a
        // null still_path gives no cover.
        assertEquals("S03E01", season.getEpisode(1).getTitle());
        assertEquals(0, season.getEpisode(1).getAiringDate());
        assertNull(season.getEpisode(1).getCover());
        assertEquals("S03E02", season.getEpisode(2).getTitle());
        assertTrue(season.getEpisode(2).getAiringDate() > 0);
    }

    @Test
    public void seasonChangesAreListedOnceInFirstSeenOrder() throws Exception {
        // The name change is ignored. Season numbers 4 and 2 are kept and the repeated 4 is
        // skipped. Season 7 is lost because it follows a value without season_number.
        assertEquals(Arrays.asList(4, 2), parser.tvSeriesChangesCall(json("{'changes':["
                + "{'key':'name','items':[{'value':'New name'}]},"
                + "{'key':'season','items':[{'value':{'season_number':4}},{'value':{'season_number':2}},"
                + "{'value':{'season_number':4}},{'value':{}},{'value':{'season_number':7}}]}]}")));
        // An error body without changes gives an empty list.
        assertEquals(0, parser.tvSeriesChangesCall(json("{'success':false,'status_code':7}")).size());
    }
}

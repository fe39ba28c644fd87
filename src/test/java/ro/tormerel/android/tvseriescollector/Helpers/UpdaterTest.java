/*
 * Checks Updater.loadBackupModel. Pointed at the app's own database file, it returns a TvShowModel
 * that sees a show inserted just before. Pointed at a path with no file, it creates the file.
 */
package ro.tormerel.android.tvseriescollector.Helpers;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvStatus;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.Ui.SplashScreenActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class UpdaterTest extends AppTestCase {

    @Test
    public void aBackupModelReadsTheShowsOfTheGivenFileAndAMissingFileIsCreated() {
        Tv show = new Tv();
        show.setTmdbId(71002);
        show.setTitle("Copper Valley Kitchen");
        show.setStatus(TvStatus.STATUS_AIRING);
        model().insertTvShow(show);
        // get() without setup() gives an activity that was never created, which is all the Updater
        // constructor needs here.
        Updater updater = new Updater(Robolectric.buildActivity(SplashScreenActivity.class).get());

        // This is the same path as the live database, so the show just inserted through model()
        // must be readable.
        TvShowModel backup = updater.loadBackupModel(App.getInstance().getDatabase().getPath());
        assertEquals("Copper Valley Kitchen", backup.getTvShow(71002).getTitle());

        File missing = new File(App.getInstance().getFilesDir(), "restore.db");
        updater.loadBackupModel(missing.getPath());
        assertTrue(missing.exists());
    }
}

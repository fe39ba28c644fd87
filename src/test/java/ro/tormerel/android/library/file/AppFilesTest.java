/*
 * Checks that AppFiles.getAppFolder gives the app's external files folder, as an absolute path,
 * while external storage is mounted, and the internal files folder otherwise.
 */
package ro.tormerel.android.library.file;

import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertEquals;

public class AppFilesTest extends AppTestCase {

    @Test
    public void theAppFolderIsOnExternalStorageWhileMountedElseInternal() {
        Context app = App.getInstance();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(app.getExternalFilesDir(null).getAbsolutePath(), AppFiles.getAppFolder(app));

        // Only the storage state changes between the two checks, so the different answer comes
        // from that state alone.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(app.getFilesDir().getAbsolutePath(), AppFiles.getAppFolder(app));
    }
}

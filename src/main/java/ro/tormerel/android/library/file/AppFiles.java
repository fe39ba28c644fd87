package ro.tormerel.android.library.file;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class AppFiles {

    public static String getAppFolder(Context context) {
        String appPath;

        // Prefer the app-specific external folder. Fall back to internal storage when it is not
        // mounted or getExternalFilesDir returns null.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File filesDir = context.getExternalFilesDir(null);
            if (filesDir == null) {
                filesDir = context.getFilesDir();
                appPath = filesDir.getAbsolutePath();
            } else {
                appPath = filesDir.getAbsolutePath();
            }
        } else {
            appPath = context.getFilesDir().getAbsolutePath();
        }

        return appPath;
    }
}

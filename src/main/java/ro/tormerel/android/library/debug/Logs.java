package ro.tormerel.android.library.debug;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Logs {

    /**
     * Every method below does nothing until setDebugFlag(true) is called.
     */
    private static boolean debug = false;

    public static void setDebugFlag(boolean flag) {
        debug = flag;
    }

    private static String getDateTime(String format) {

        Calendar calendar = Calendar.getInstance();
        // Locale.US keeps the digits ASCII. The time uses the device's default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.US);
        return formatter.format(calendar.getTime());
    }

    public static void append(String file, String message) throws IOException {
        if (debug){
            String dateTime = getDateTime("yyyy-MM-dd HH:mm:ss");
            // Each line becomes "[yyyy-MM-dd HH:mm:ss] message".
            message = String.format("[%s] %s", dateTime, message);

            // The file is opened in append mode and closed again for every line.
            BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
            buf.append(message).append("\n").close();
        }
    }

    public static void d(String tag, String message) {
        if (debug){
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        if (debug){
            Log.i(tag, message);
        }
    }

    public static void e(String tag, String message) {
        if (debug){
            Log.e(tag, message);
        }
    }

    public static void e(String tag, String message, Throwable tr) {
        if (debug){
            Log.e(tag, message, tr);
        }
    }
}

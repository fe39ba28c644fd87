/*
 * Checks three debug helpers against a real file and real handlers under Robolectric: Logs.append
 * writes to a file in the app's files folder only while the debug flag is on,
 * DebugTools.saveUncaughtExceptions wraps the default uncaught exception handler, and
 * getCertificateSHA1Fingerprint reads the signing certificate. The debug flag and the default
 * handler are process-wide, so restore puts both back after every test.
 */
package ro.tormerel.android.library.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Base64;

import org.junit.After;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.AppTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DebugToolsTest extends AppTestCase {

    /** A self-signed certificate and its SHA-1 fingerprint as openssl prints it. */
    private static final String CERTIFICATE = "MIIBdDCCARmgAwIBAgIUR8TU+wysAVKPfckldldEr39Xm9swCgYIKoZIzj0EAwIwDzENMAsGA1UEAwwEVGVzdDAeFw0y"
            + "NjEyMTUyMDA0MDNaFw0zNjEyMTIyMDA0MDNaMA8xDTALBgNVBAMMBFRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARplzIWVO5pv5kezh6c"
            + "bgrVyunY3+yyyDbvpjHlrVoFJ2UCQU7QtF9ep1pJsTKntp5d3KioTJOWkj65UFglBifSo1MwUTAdBgNVHQ4EFgQUllWJXrSXrB07N+B6PmLrzObV"
            + "R5MwHwYDVR0jBBgwFoAUllWJXrSXrB07N+B6PmLrzObVR5MwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNJADBGAiEAx/B9cQruX4UrQBpF"
            + "7ZsxpeXAEMJNLzCQ98cGJWS0YAICIQDpRjAQ7gonCYT11Kb9j4dv/1u2OVG/MeaFkH8Y+dEzBQ==";
    private static final String FINGERPRINT = "CE:F9:13:96:49:28:1D:8E:45:33:4D:A7:9A:0B:8C:5F:C8:C9:92:B5";

    /**
     * This is read when JUnit builds the test instance, which it does once per test, so it holds
     * the handler from before that test.
     */
    private final Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(original);
        Logs.setDebugFlag(false);
    }

    private static File logFile() {
        return new File(App.getInstance().getFilesDir(), "debug.log");
    }

    private static List<String> lines() throws Exception {
        // An absent file counts as no lines, so the checks read the same whether or not anything
        // was written.
        return logFile().exists() ? Files.readAllLines(logFile().toPath()) : new ArrayList<>();
    }

    @Test
    public void appendWritesDatedLinesOnlyInDebugMode() throws Exception {
        Logs.setDebugFlag(false);
        Logs.append(logFile().getPath(), "hidden");
        assertFalse(logFile().exists());

        Logs.setDebugFlag(true);
        Logs.append(logFile().getPath(), "first");
        Logs.append(logFile().getPath(), "second");
        assertEquals(2, lines().size());
        // Each line must be a bracketed local date and time to the second, a space, then the text,
        // as in "[2011-04-17 21:05:09] first".
        assertTrue(lines().get(0), lines().get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] first"));
        assertTrue(lines().get(1).endsWith("] second"));
    }

    @Test
    public void aCrashIsWrittenOutermostFrameFirstAndPassedOn() throws Exception {
        Logs.setDebugFlag(true);
        final List<Throwable> passedOn = new ArrayList<>();
        // This handler is installed first, so it is the one saveUncaughtExceptions finds and must
        // pass the crash on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        DebugTools.saveUncaughtExceptions(logFile().getPath(), false);

        IllegalStateException crash = new IllegalStateException("boom");
        // Index 0 of a stack trace is the innermost frame, so Inner.fail is where the crash
        // happened and Outer.main is its caller.
        crash.setStackTrace(new StackTraceElement[]{
                new StackTraceElement("Inner", "fail", "Inner.java", 3),
                new StackTraceElement("Outer", "main", "Outer.java", 9)});
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        List<String> lines = lines();
        // The log holds one line for the message and one per frame, written in reverse of the
        // trace order, so the outer caller comes first.
        assertEquals(3, lines.size());
        assertTrue(lines.get(0).endsWith("] boom"));
        assertTrue(lines.get(1).endsWith("] Outer.main(Outer.java:9)"));
        assertTrue(lines.get(2).endsWith("] Inner.fail(Inner.java:3)"));
        assertEquals(1, passedOn.size());
        assertSame(crash, passedOn.get(0));
    }

    @Test
    public void theFingerprintIsTheSha1OfTheSigningCertificate() {
        Context app = App.getInstance();
        // Robolectric's mutable package info lets the test replace the app's signatures with this
        // one certificate.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(Base64.decode(CERTIFICATE, Base64.DEFAULT))};
        // The expected value has 20 colon-separated uppercase hex pairs, one for each byte of the
        // SHA-1 digest.
        assertEquals(FINGERPRINT, DebugTools.getCertificateSHA1Fingerprint(app));
    }
}

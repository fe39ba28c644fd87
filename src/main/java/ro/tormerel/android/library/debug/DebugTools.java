package ro.tormerel.android.library.debug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class DebugTools {

	private static Thread.UncaughtExceptionHandler uncaughtExceptionHandler;

	public static void saveUncaughtExceptions(final String file, final boolean display) {

		// Keep the previous default handler so the new one can pass each crash on to it.
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();

		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable throwable) {

				if (display)
					throwable.printStackTrace();

				try {

					// The message may be null; it is then written as the text "null".
					String message = throwable.getMessage();
					// Nothing is written unless Logs.setDebugFlag(true) was called, because
					// Logs.append checks that flag.
					Logs.append(file, message);
					StackTraceElement[] errors = throwable.getStackTrace();

					// Frames are written from last to first, so the outermost caller comes first
					// and the throwing frame ends the entry.
					for (int index = errors.length - 1; index >= 0; --index) {
						StackTraceElement error = errors[index];
						Logs.append(file, error.toString());
					}

				} catch (IOException e) {
					e.printStackTrace();
				}
				Log.d("DEBUG", "hello world:");
				// Hands the crash to the handler that was the default before this method ran, so
				// its usual handling still happens.
				uncaughtExceptionHandler.uncaughtException(thread, throwable);
			}
		});
	}

	/**
	 * Copies the named database to /mnt/sdcard/DB_DEBUG for inspection.
	 */
	public static boolean copyDatabase(Context context, String databaseName) {
		// Returns true whether or not the file existed or the copy succeeded.
		String dbPath = context.getDatabasePath(databaseName).getPath();

		File file = new File(dbPath);
		Log.d("testing", " testing db path " + dbPath);

		Log.d("testing", " testing db exist " + file.exists());

		if (file.exists()) {
			// Open your local db as the input stream
			InputStream myInput = null;
			// Open the empty db as the output stream
			OutputStream myOutput = null;

			try {
				File file2 = new File("/mnt/sdcard/DB_DEBUG");
				if(!file2.exists())
				{
					file2.mkdir();
				}

				//create the output stream
				myOutput = new FileOutputStream(file2.getAbsolutePath() + "/" + databaseName);

				//Open your local db as the input stream
				myInput = new FileInputStream(dbPath);

				// transfer bytes from the input file to the output file
				byte[] buffer = new byte[1024];
				int length;
				// read() returns -1 at end of file, so the loop stops there or on a zero-byte
				// read.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
			}catch (Exception e) {
				Log.d("testing", e.getMessage());
			}
			finally {
				// Close the streams
				try {
					if (myOutput != null)
						myOutput.close();
					if (myInput != null)
						myInput.close();
				} catch (Exception e) {
					Logs.e("tv-series-debug", e.getMessage());
				}

			}
		}

		return true;
	}


	public static String getCertificateSHA1Fingerprint(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		int flags = PackageManager.GET_SIGNATURES;
		PackageInfo packageInfo = null;
		try {
			packageInfo = pm.getPackageInfo(packageName, flags);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Signature[] signatures = packageInfo.signatures;
		// Only the first signing certificate is used.
		byte[] cert = signatures[0].toByteArray();
		InputStream input = new ByteArrayInputStream(cert);
		CertificateFactory cf = null;
		try {
			cf = CertificateFactory.getInstance("X509");
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		X509Certificate c = null;
		try {
			c = (X509Certificate) cf.generateCertificate(input);
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		String hexString = null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA1");
			// The digest covers the whole encoded certificate, not only its key.
			byte[] publicKey = md.digest(c.getEncoded());
			hexString = byte2HexFormatted(publicKey);
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		} catch (CertificateEncodingException e) {
			e.printStackTrace();
		}
		return hexString;
	}

	/**
	 * Formats bytes as uppercase hex pairs joined by colons, e.g. {0x0A, (byte)0xAB} gives
	 * "0A:AB". A 20-byte SHA-1 digest gives 59 characters.
	 */
	private static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			// Negative bytes sign-extend, e.g. (byte)0xAB gives "ffffffab", so only the last two
			// digits are kept. A single digit gets a leading zero, e.g. 0x0A becomes "0A".
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1) h = "0" + h;
			if (l > 2) h = h.substring(l - 2, l);
			str.append(h.toUpperCase());
			if (i < (arr.length - 1)) str.append(':');
		}
		return str.toString();
	}
}

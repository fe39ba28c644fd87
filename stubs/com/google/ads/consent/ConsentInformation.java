// Stand-in for the Consent SDK: no consent server here. It keeps the status the form sets in
// private SharedPreferences, so it lasts across app starts, and reports it on every update
// request (UNKNOWN until one is set), on the main looper.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public final class ConsentInformation {

    private static final String PREFS_NAME = "consent_stand_in";
    private static final String KEY_STATUS = "consent_status";

    private final SharedPreferences prefs;

    private ConsentInformation(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        return new ConsentInformation(appContext != null ? appContext : context);
    }

    /**
     * publisherIds are ignored; the SDK sends them to its server to learn the status and the ad
     * providers.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus status = getStoredStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(status);
            }
        });
    }

    public void setConsentStatus(ConsentStatus consentStatus, String source) {
        prefs.edit().putString(KEY_STATUS, consentStatus.name()).commit();
    }

    public ConsentData loadConsentData() {
        return new ConsentData();
    }

    /**
     * Always false; the SDK returns what setTagForUnderAgeOfConsent stored.
     */
    public boolean isTaggedForUnderAgeOfConsent() {
        return false;
    }

    private ConsentStatus getStoredStatus() {
        String name = prefs.getString(KEY_STATUS, null);
        if (name == null) {
            return ConsentStatus.UNKNOWN;
        }
        try {
            return ConsentStatus.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ConsentStatus.UNKNOWN;
        }
    }
}

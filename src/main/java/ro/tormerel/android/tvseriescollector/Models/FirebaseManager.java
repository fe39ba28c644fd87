/*
 * Lazily created singleton that holds two consent flags: one for personalised ads and one for
 * analytics collection. Both flags are loaded from the app's shared preferences, default to true,
 * and are written back by change callbacks. init applies the analytics flag and starts Mobile Ads.
 * initConsentForm asks for the stored consent status and either shows the consent dialog or
 * reports the known choice to the caller; choices made in the dialog update the same flags. Banner
 * requests read the ads flag when they are built, and the track methods log SELECT_CONTENT
 * analytics events.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.databinding.Observable;
import androidx.databinding.ObservableBoolean;

import com.google.ads.consent.ConsentAlertDialog;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.consent.CustomConsentListener;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.MalformedURLException;
import java.net.URL;

import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.R;

public class FirebaseManager {

    /**
     * Created on the first getInstance call and then reused for the rest of the process.
     */
    private static FirebaseManager instance = null;

    /**
     * Drives getAdRequest: when false, ad requests ask for non-personalised ads.
     */
    private ObservableBoolean dataCollectionAllowed;
    /**
     * Controls analytics collection, and is also what collectStats reports.
     */
    private ObservableBoolean firebaseAllowed;

    /**
     * Keeps the most recently built consent dialog.
     */
    private ConsentAlertDialog form = null;
    /**
     * Only one ad-free listener is held at a time; a new registration replaces the old one.
     */
    private FirebaseManager.OnFormButtonClick listener = null;
    private static final String TOS_LINK = "https://privacy.example/privacy-policy/tv-series-collector.html";

    private FirebaseManager() {
        final SharedPreferences sharedPrefs = App.getSharedPrefs();
        // With nothing stored yet, both flags start as true, so analytics and personalised ads are
        // on until the user opts out.
        dataCollectionAllowed = new ObservableBoolean(sharedPrefs.getBoolean("dataCollectionAllowed", true));
        firebaseAllowed = new ObservableBoolean(sharedPrefs.getBoolean("firebaseAllowed", true));
        Log.d("tv-series-debug", "cached data collection: " + dataCollectionAllowed.get());

        // ObservableBoolean fires this only when set() changes the value; apply saves
        // asynchronously.
        dataCollectionAllowed.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                ObservableBoolean updatedValue = (ObservableBoolean) observable;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("dataCollectionAllowed", updatedValue.get());
                editor.apply();
            }
        });

        firebaseAllowed.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable observable, int i) {
                ObservableBoolean updatedValue = (ObservableBoolean) observable;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("firebaseAllowed", updatedValue.get());
                editor.apply();

                // Analytics is switched on or off as soon as the flag changes, so a choice made in
                // the dialog takes effect without calling init again.
                FirebaseAnalytics.getInstance(App
                        .getInstance()
                        .getApplicationContext())
                        .setAnalyticsCollectionEnabled(firebaseAllowed.get());
            }
        });
    }

    public static FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * Reports the analytics flag only; the personalised-ads flag plays no part.
     */
    public boolean collectStats() {
        return firebaseAllowed.get();
    }

    public FirebaseManager addFormResponseListener(FirebaseManager.OnFormButtonClick listener) {
        this.listener = listener;
        return this;
    }

    public FirebaseManager removeFormResponseListener() {
        this.listener = null;
        return this;
    }

    /**
     * Applies the saved analytics flag and starts the Mobile Ads SDK; nothing waits on the empty
     * completion callback, and this is returned so calls can be chained.
     */
    public FirebaseManager init(Context ctx) {
        FirebaseAnalytics.getInstance(ctx).setAnalyticsCollectionEnabled(this.firebaseAllowed.get());

        Log.d("tv-series-debug", "admob app id: " + ctx.getString(R.string.admob_app_id));
        MobileAds.initialize(ctx, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        return this;
    }

    /**
     * The view is added to the container before loadAd, and the request carries the consent choice
     * in force at that moment; the listener only logs.
     */
    public AdView getBannerAd(Context ctx, ViewGroup container, String ad_unit){
        AdView adView = new AdView(ctx);
        adView.setAdSize(AdSize.BANNER);


        adView.setAdUnitId(ad_unit);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.d("tv-series-debug", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(int i) {
                Log.d("tv-series-debug", "onAdFailedToLoad: " + i);
            }

            @Override
            public void onAdOpened() {
                Log.d("tv-series-debug", "onAdOpened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.d("tv-series-debug", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.d("tv-series-debug", "onAdClosed");
            }
        });

        container.addView(adView);
        adView.loadAd(getAdRequest());

        return adView;
    }

    private AdRequest getAdRequest() {
        Bundle bundle = new Bundle();
        if (!dataCollectionAllowed.get()) {
            // The AdMob adapter extra "npa" set to "1" asks for non-personalised ads; the bundle
            // stays empty when consent was given.
            bundle.putString("npa", "1");
        }
        return new AdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, bundle)
                .addKeyword("tv series")
                .addKeyword("netflix")
                .addKeyword("movie")
                .build();
    }

    /**
     * The consent status is fetched asynchronously; an unknown status opens the dialog with the
     * ad-free button, and any known status is reported to the caller.
     */
    public void initConsentForm(final Activity context, final OnUserConsent onUserConsentListener) {
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {context.getString(R.string.admob_publisher_id)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                Log.d("tv-series-debug", "Show consent status: " + consentStatus + ", Firebase Logs:" + firebaseAllowed.get());

                if (consentStatus == ConsentStatus.UNKNOWN) {
                    Log.d("tv-series-debug", "show consent form");
                    // If the consent status is unknown, show the consent form.
                    // would you like an ad free application?
                    showConsentForm(context, onUserConsentListener, true);
                } else if (consentStatus == ConsentStatus.PERSONALIZED) {
                    Log.d("tv-series-debug", "no consent form");
                    // The consent status is already known, load ads with appropriate consent.
                    dataCollectionAllowed.set(true);
                    // PERSONALIZED sets the flag to true; any other known status falls to the
                    // branch below and sets it to false.
                    onUserConsentListener.onConsent(true);
                } else {
                    dataCollectionAllowed.set(false);
                    onUserConsentListener.onConsent(false);
                }
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // On failure the error is only logged, so onUserConsentListener is never called
                // and the flags keep their saved values.
                Log.d("tv-series-debug", "Failed To Update Consent Info: " + errorDescription);
                // User's consent status failed to update.
            }
        });
    }

    public void showConsentForm(final Activity context, final OnUserConsent onUserConsentListener, boolean includeAdFree) {
        // If the link fails to parse, privacyUrl stays null and is passed to the builder as it is.
        URL privacyUrl = null;
        try {
            privacyUrl = new URL(TOS_LINK);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        ConsentAlertDialog.Builder consentAlertDialogBuilder = new ConsentAlertDialog.Builder(context, privacyUrl);
        consentAlertDialogBuilder.withListener(new CustomConsentListener() {
            @Override
            public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree, boolean userFirebaseWantsData) {
                Log.d("tv-series-debug", "Requesting Consent: onConsentFormClosed");

                // The analytics choice is applied first, whichever button closed the dialog.
                firebaseAllowed.set(userFirebaseWantsData);

                // A null answer counts as not choosing ad-free.
                if (userPrefersAdFree != null ? userPrefersAdFree : false) {
                    Log.d("tv-series-debug", "Requesting Consent: User prefers AdFree");
                    // On the ad-free path only the registered listener is told;
                    // onUserConsentListener is not called and the ads flag is left unchanged.
                    if (listener != null) {
                        listener.onAdFreeClick();
                    }
                } else {
                    Log.d("tv-series-debug", "Requesting Consent: onConsentFormClosed. Consent Status = " + consentStatus);

                    switch (consentStatus) {
                        case PERSONALIZED:
                            Log.d("tv-series-debug", "loadAds(true)");
                            dataCollectionAllowed.set(true);
                            onUserConsentListener.onConsent(true);
                            break;

                        case NON_PERSONALIZED:
                            Log.d("tv-series-debug", "loadAds(false)");
                            dataCollectionAllowed.set(false);
                            onUserConsentListener.onConsent(false);
                            break;

                        // An unknown status after closing the dialog is handled like PERSONALIZED.
                        case UNKNOWN:
                            Log.d("tv-series-debug", "unknown consent -> loadAds(true)");
                            dataCollectionAllowed.set(true);
                            onUserConsentListener.onConsent(true);
                            break;
                    }
                }
            }
        });

        // The ad-free button is added only on request; initConsentForm always passes true.
        if (includeAdFree) {
            consentAlertDialogBuilder.withAdFreeOption();
        }

        form = consentAlertDialogBuilder.build();
        form.show();
    }

    /**
     * Receives true for personalised ads and false for non-personalised ones.
     */
    public interface OnUserConsent{
        void onConsent(boolean consent);
    }
    public interface OnFormButtonClick {
        void onAdFreeClick();
    }


    /**
     * Google analytics
     *
     * Important events
     */
    public void trackAddEpisodeEvent(Context ctx, String tvshowName, String episodeName) {
        // Logs SELECT_CONTENT with content type "episode", item id "save" and the show name as a
        // custom parameter.
        Bundle params = new Bundle();
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "episode");

        /**
         * Common
         */
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "save");

        /**
         * Custom
         */
        params.putString("tvshow_name", tvshowName);

        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Same event shape as for an episode, but with content type "show".
     */
    public void trackAddSeriesEvent(Context ctx, String tvshowName) {

        Bundle params = new Bundle();

        /**
         * Common
         */
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "show");
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "save");

        /**
         * Custom
         */
        params.putString("tvshow_name", tvshowName);

        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Records that the rating prompt was shown; only the content type is set.
     */
    public void trackShowRatingFormEvent(Context ctx) {
        Bundle params = new Bundle();

        /**
         * Common
         */
        String formType = "rating_form";
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, formType);
        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }

    /**
     * Adds item id "click" and a value of "yes" or "no" to the rating-form event.
     */
    public void trackRatingFormClickEvent(Context ctx, boolean clickedYes) {
        Bundle params = new Bundle();

        /**
         * Common
         */
        String formType = "rating_form";
        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, formType);

        /**
         * Custom
         */
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "click");
        params.putString(FirebaseAnalytics.Param.VALUE, clickedYes ? "yes" : "no");

        FirebaseAnalytics.getInstance(ctx).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
    }
}

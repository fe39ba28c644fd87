/*
 * Builds and shows a full-screen, non-cancelable consent dialog for ad personalization, created
 * through a Builder that requires an Activity and an app privacy policy URL. The constructor
 * inflates the layout and wires every button and link once, reading ad provider data from
 * ConsentInformation at that moment. Three panels, consent0, consent1 and consent2, are swapped by
 * navigation buttons and in-text links. Choosing yes, ad-free or agree dismisses the dialog,
 * stores the status and reports it to the listener along with the firebase_agree switch state.
 * Failures to open a browser or show the dialog go to onConsentFormError instead of being thrown.
 */
package com.google.ads.consent;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.rm.rmswitch.RMSwitch;

import java.net.URL;

import ro.tormerel.android.tvseriescollector.R;

/**
 * Instances come only from Builder.build(), because the constructor is private.
 */
public class ConsentAlertDialog {

    /**
     * Held as an Activity rather than a plain Context so that show() can check isFinishing() and
     * startActivity launches from it.
     */
    private final Activity context;
    private final CustomConsentListener listener;
    private final boolean adFreeOption;
    private final URL appPrivacyPolicyURL;
    /**
     * Created once in the constructor and reused by show(), so calling show() again redisplays the
     * same panels in whatever state they were left.
     */
    private final Dialog dialog;



  /**
   * Returns the label the package manager reports for the app; it fills the first format argument
   * of the header text.
   */
  private static String getApplicationName(Context context) {
      return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
  }


  private ConsentAlertDialog(Builder builder) {
        context = builder.context;

        // Fall back to a no-op listener when none was given
        if (builder.listener == null) {
            listener = new CustomConsentListener(){};
        } else {
            listener = builder.listener;
        }

        adFreeOption = builder.adFreeOption;
        appPrivacyPolicyURL = builder.appPrivacyPolicyURL;

        // The translucent no-title theme, together with the window settings in show(), makes the
        // layout cover the screen; because the dialog cannot be cancelled, back presses do not
        // close it and the user must pick an option.
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.setContentView(R.layout.dialog_consent);
        dialog.setCancelable(false);
        updateDialogContent(dialog);
    }

    private void updateDialogContent(final Dialog dialog) {
        final View consent0 = dialog.findViewById(R.id.consent0);
        final View consent1 = dialog.findViewById(R.id.consent1);
        final View consent2 = dialog.findViewById(R.id.consent2);


        TextView tv =  dialog.findViewById(R.id.head_detail_text);
        LinkInterceptor linkInterceptor = new LinkInterceptor(new LinkInterceptor.OnLinkClick() {
            @Override
            public void onClick(String url) {
                Log.d("tv-series-debug", "link clicked: " + url);
                if(url.equals("#showProviders")) {
                    consent0.setVisibility(View.GONE);
                    consent2.setVisibility(View.VISIBLE);
                } else if(url.equals("#showAppPrivacyPolicy")) {
                    handleOpenBrowser(appPrivacyPolicyURL.toString());
                }
            }
        });

        final ConsentData consentData = ConsentInformation.getInstance(context).loadConsentData();
        // Format arguments are the app label and the number of loaded ad providers, so a list of
        // 12 providers puts 12 into the header string.
        String html = String.format(context.getString(R.string.head_detail_text), getApplicationName(context), consentData.getAdProviders().size());
        // Html.fromHtml with a flags argument exists only from API 24 (N); older devices fall back
        // to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv.setText(Html.fromHtml(html));
        }
        tv.setLinksClickable(true);
        // Links in this text go to the interceptor instead of a browser, so the "#showProviders"
        // anchor can switch panels inside the dialog.
        tv.setMovementMethod(linkInterceptor);

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigation buttons leave status null, which keeps the dialog open; only the
                // three choice buttons set it.
                boolean isAdFree = false;
                ConsentStatus status = null;
                switch (view.getId()) {
                    case R.id.btn_no:
                        consent0.setVisibility(View.GONE);
                        consent1.setVisibility(View.VISIBLE);
                        break;
                    case R.id.btn_yes:
                        status = ConsentStatus.PERSONALIZED;
                        break;
                    case R.id.btn_adfree:
                        isAdFree = true;
                        // Ad-free is reported as UNKNOWN consent with isAdFree true, so the
                        // listener must use the flag to tell it apart.
                        status = ConsentStatus.UNKNOWN;
                        break;
                    case R.id.btn_agree:
                        status = ConsentStatus.NON_PERSONALIZED;
                        break;
                    case R.id.btn_back:
                        consent0.setVisibility(View.VISIBLE);
                        consent1.setVisibility(View.GONE);
                        break;
                    case R.id.btn_back2:
                        consent0.setVisibility(View.VISIBLE);
                        consent2.setVisibility(View.GONE);
                        break;
                    case R.id.provider_google:
                        // Opens the policy of the first provider named exactly "Google"; if no
                        // provider matches, the tap does nothing.
                        for(AdProvider ap : consentData.getAdProviders()){
                            if (ap.getName().equals("Google")){
                                Log.d("tv-series-debug", "provider: " + ap.getName() + " - " + ap.getPrivacyPolicyUrlString());
                                handleOpenBrowser(ap.getPrivacyPolicyUrlString());
                                break;
                            }
                        }
                }
                // A choice persists the status with source "form" before the listener runs, so
                // ConsentInformation already holds the new status inside onConsentFormClosed.
                if (status != null) {
                    dialog.dismiss();
                    RMSwitch rms = dialog.findViewById(R.id.firebase_agree);
                    ConsentInformation.getInstance(context).setConsentStatus(status, "form");
                    listener.onConsentFormClosed(status, isAdFree, rms.isChecked());
                }
            }
        };
        dialog.findViewById(R.id.btn_yes).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_no).setOnClickListener(clickListener);

        Button btn_adfree = dialog.findViewById(R.id.btn_adfree);
        // INVISIBLE keeps the button's space in the layout, and without the option no listener is
        // attached, so the hidden button cannot fire.
        btn_adfree.setVisibility(adFreeOption ? View.VISIBLE : View.INVISIBLE);
        if (adFreeOption) {
            btn_adfree.setOnClickListener(clickListener);
        }
        dialog.findViewById(R.id.btn_back).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_agree).setOnClickListener(clickListener);
        dialog.findViewById(R.id.btn_back2).setOnClickListener(clickListener);
        dialog.findViewById(R.id.provider_google).setOnClickListener(clickListener);

        TextView tv2 =  dialog.findViewById(R.id.how_we_use_data);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tv2.setText(Html.fromHtml(context.getString(R.string.how_we_use_data), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tv2.setText(Html.fromHtml(context.getString(R.string.how_we_use_data)));
        }
        tv2.setLinksClickable(true);
        tv2.setMovementMethod(linkInterceptor);
    }


    // Helper method to handle opening a url in a browser. First checks to make sure the URL isn't
    // empty, then attempts to launch the desired Intent
    private void handleOpenBrowser(String filledURL) {
        // Empty or null URLs are reported instead of building an Intent.
        if (TextUtils.isEmpty(filledURL)) {

            listener.onConsentFormError("No valid URL for browser navigation.");
            return;
        }

        try {
            // If no installed app handles ACTION_VIEW for the parsed URI, startActivity throws,
            // and that becomes an error callback.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(filledURL));
            context.startActivity(i);

        } catch (ActivityNotFoundException e) {
            listener.onConsentFormError("No Activity found to handle browser intent.");
        }
    }

    public void show() {

        // Make sure dialog is not null and that we have a context to show it in
        if (dialog == null || context.isFinishing()) {
            listener.onConsentFormError("Consent form could not be displayed.");
            return;
        }

        // If publisher is tagged for child-directed treatment, we can't show a consent form.
        if (ConsentInformation.getInstance(context).isTaggedForUnderAgeOfConsent()) {
            listener.onConsentFormError("Error: tagged for under age of consent");
            return;
        }

        // Set the dialog size to fill the screen
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // A transparent window background, so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With the window already stretched to match the parent, centering only matters if the
        // layout does not fill it.
        dialog.getWindow().setGravity(Gravity.CENTER);

        // Show the dialog
        dialog.show();

        // Catches the case where show() returns without the dialog becoming visible.
        if (!dialog.isShowing()) {
            listener.onConsentFormError("Consent form could not be displayed.");
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }


  /**
   * Collects the required Activity and URL plus the optional listener and ad-free flag, then hands
   * itself to the private constructor.
   */
  public static class Builder {

        private final Activity context;
        private boolean adFreeOption;
        private final URL appPrivacyPolicyURL;
        private CustomConsentListener listener;

        // Required parameters
        public Builder(Activity context, URL appPrivacyPolicyURL) {
            this.context = context;
            this.adFreeOption = false; // all other values optional
            this.appPrivacyPolicyURL = appPrivacyPolicyURL;
            // The check runs after assignment, but the exception stops construction, so no Builder
            // with a null URL is ever returned.
            if (appPrivacyPolicyURL == null) {
                throw new IllegalArgumentException("Must provide valid app privacy policy url to create a ConsentForm");
            }
        }

        /**
         * Passing null is allowed; the dialog then uses a listener whose callbacks do nothing.
         */
        public Builder withListener(CustomConsentListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withAdFreeOption() {
            this.adFreeOption = true;
            return this;
        }

        public ConsentAlertDialog build() {
            return new ConsentAlertDialog(this);
        }
    }
}

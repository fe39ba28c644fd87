/*
 * Receives consent form outcomes and errors; both callbacks do nothing unless overridden.
 */
package com.google.ads.consent;

public abstract class CustomConsentListener {

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree, boolean userFirebaseWantsData) {
    }

    public void onConsentFormError(String errorDescription) {
    }

}

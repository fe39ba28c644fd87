// Stand-in for the Consent SDK's ad provider. With no consent server here no provider is
// known, so none is ever made.
package com.google.ads.consent;

public final class AdProvider {

    private final String name;
    private final String privacyPolicyUrlString;

    AdProvider(String name, String privacyPolicyUrlString) {
        this.name = name;
        this.privacyPolicyUrlString = privacyPolicyUrlString;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrlString;
    }
}

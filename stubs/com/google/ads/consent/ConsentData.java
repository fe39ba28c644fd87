// Stand-in for the Consent SDK's stored consent data. With no consent server here it knows
// no ad providers.
package com.google.ads.consent;

import java.util.ArrayList;
import java.util.List;

public final class ConsentData {

    ConsentData() {
    }

    public List<AdProvider> getAdProviders() {
        return new ArrayList<>();
    }
}

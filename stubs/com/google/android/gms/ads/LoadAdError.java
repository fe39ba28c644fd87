// Stand-in for the Mobile Ads SDK's LoadAdError. With no ad network here every load fails
// with no fill.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}

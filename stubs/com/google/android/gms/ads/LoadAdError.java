// Stand-in for the Mobile Ads SDK's LoadAdError. With no ad network here every load fails
// with the no-fill code, 3.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(int code, String message) {
        super(code, message);
    }
}

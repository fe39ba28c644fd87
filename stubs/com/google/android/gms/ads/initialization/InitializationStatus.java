// Stand-in for the Mobile Ads SDK's initialization status: there is nothing to report.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}

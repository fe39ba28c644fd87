/*
 * Contract through which a fragment supplies an optional header view and a title.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.app.Activity;
import android.view.View;

public interface IAppFragment {
    boolean hasHeader();

    View getHeaderView(Activity activity);

    String getTitle();
}

package ro.tormerel.android.tvseriescollector.Ui.Fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ro.tormerel.android.library.device.DeviceHelper;

/**
 * Base for the app's fragments. It records whether the device is a tablet and supplies
 * IAppFragment defaults: no header, no header view and an empty title.
 */
public class AppFragment extends Fragment implements IAppFragment {
    protected boolean isTabled = false;


    /**
     * Called to have the fragment instantiate its user interface view.
     * This is optional, and non-graphical fragments can return null. This will be called between
     * {@link #onCreate(Bundle)} and {@link #onActivityCreated(Bundle)}.
     * <p>
     * It is recommended to <strong>only</strong> inflate the layout in this method and move
     * logic that operates on the returned View to {@link #onViewCreated(View, Bundle)}.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate
     *                           any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's
     *                           UI should be attached to.  The fragment should not add the view itself,
     *                           but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed
     *                           from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        // A subclass that overrides onCreateView without calling super keeps isTabled false.
        isTabled = DeviceHelper.isTablet(getActivity());

        // Returns no view; subclasses inflate their own layout.
        return null;
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    @Override
    public View getHeaderView(Activity activity) {
        return null;
    }

    @Override
    public String getTitle() {
        return "";
    }
}

/*
 * Builds the app's overview screen from three RecyclerViews: a horizontal watchlist, a vertical
 * list of saved shows, and suggested airing shows from TMDB, laid out either as a grid or as a
 * horizontal row. onCreateView inflates the layout, creates the adapters and their backing lists,
 * wires buttons and popup menus, and decides once whether a banner ad slot is used. onResume then
 * refills those lists from a lazily created TvShowModel, shows or hides cards depending on whether
 * any show is saved, requests airing shows, reloads the banner and shows the rating card. onResume
 * depends on everything onCreateView creates, so it must not run before a view exists. Popup menus
 * from both sections route their item clicks to onMenuItemClick.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.library.networking.NetworkHelper;
import ro.tormerel.android.library.tmdb.OnTvListResponseListener;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.ShowSelection;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Models.AppRatingModel;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.TvShowModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.AddEpisodeToTimelineActivity;
import ro.tormerel.android.tvseriescollector.Ui.Fragments.AppFragment;
import ro.tormerel.android.tvseriescollector.Ui.TvSeriesActivity;
import ro.tormerel.android.tvseriescollector.Ui.TvSeriesPreviewActivity;
import ro.tormerel.android.tvseriescollector.Ui.TvShowOnlinePreviewActivity;
import ro.tormerel.android.tvseriescollector.Ui.Watchlist.AddTVSeriesOnWatchlistActivity;
import ro.tormerel.android.tvseriescollector.Ui.Watchlist.WatchListActivity;
import ro.tormerel.android.tvseriescollector.Ui.Watchlist.WatchListAdapter;
import ro.tormerel.android.tvseriescollector.Ui.Watchlist.WatchlistEntryPreviewActivity;

public class MainConsoleFragment extends AppFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Single shared instance returned by getInstance. Field values such as tvModel and
     * appRatingModel therefore carry over between views that this same object creates.
     */
    private static MainConsoleFragment fragment = null;

    private TvShowModel tvModel;
    private WatchListAdapter watchlistAdapter;
    private List<TvShow> watchlistTvSeries;
    private TvSeriesCollectionAdapter tvShowsAdapter;
    private List<TvShow> listTvSeries;
    private SuggestedShowsAdapter suggestedAdapter;
    private List<Tv> suggestedSeries;
    private RecyclerView suggestedList;

    private View appRatingCard;
    // Cards
    private View cardActions;
    private View cardWatchlist;
    private View cardSavedTvshows;
    private View cardHintCard;

    private Context ctxWrapper;
    private AppRatingModel appRatingModel;
    /**
     * Column count for the suggested grid, set by updateGridSpan and read each time
     * updateListStyle builds a grid.
     */
    private int gridSpan;
    /**
     * Stays null unless onCreateView found the ad slot under the conditions it checks. A null
     * value makes onResume skip the banner.
     */
    private LinearLayout adViewLocation;
    /**
     * 1 while the card asks its first question, 2 after the first yes. The yes button reads it to
     * choose between changing the texts and opening the store page.
     */
    private int ratingStep = 1;

    /**
     * The instance is created on the first call and reused by every later call.
     */
    public static MainConsoleFragment getInstance() {
        if (fragment == null)
            fragment = new MainConsoleFragment();
        return fragment;
    }

    @Override
    public View getHeaderView(Activity activity) {
        return activity.getLayoutInflater().inflate(R.layout.header_console, null);
    }

    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * Serves both popup menus. It returns true for the three known item ids and false for any
     * other id, so unhandled items fall through to default handling.
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        Log.d("tv-series-debug", "item: " + menuItem.getItemId() + " pressed");
        switch (menuItem.getItemId()) {
            case R.id.action_manage_watchlist:
                startActivity(new Intent(getActivity(), WatchListActivity.class));
                return true;

            case R.id.action_add_to_watchlist:
                startActivity(new Intent(getActivity(), AddTVSeriesOnWatchlistActivity.class));
                return true;

            case R.id.action_tv_series_view_all:
                startActivity(new Intent(getActivity(), TvSeriesActivity.class));
                return true;

            default:
                return false;
        }
    }

    /**
     * Recomputes the span for the new orientation, then calls onResume. That rebuilds the
     * suggested list's layout manager with the new span, and also reloads all data and requests
     * TMDB again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateGridSpan(newConfig.orientation);
        onResume();
    }

    /**
     * Worked spans from the inherited isTabled flag: landscape gives 6 on a tablet and 4
     * otherwise, and portrait gives 3 on a tablet and 2 otherwise.
     */
    private void updateGridSpan(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTabled)
                gridSpan = 6;
            else
                gridSpan = 4;
        } else {
            if (isTabled)
                gridSpan = 3;
            else
                gridSpan = 2;
        }
    }

    @Override
    public String getTitle() {
        return "Overview";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_main_console, null, false);

        // gridSpan has to be set before the first onResume, which may switch the suggested list to
        // a grid that uses it.
        updateGridSpan(getResources().getConfiguration().orientation);

        // The popup menus are built on this light AppCompat-themed context rather than directly on
        // the activity.
        ctxWrapper = new ContextThemeWrapper(getActivity(), R.style.Theme_AppCompat_Light);

        setupWatchListRecycler(rootView);
        setupTvShowRecycler(rootView);
        // Suggestions start as a horizontal row. onResume switches them to a grid when no show is
        // saved.
        setupSuggestedRecycler(rootView, false);

        /* Add episode */
        rootView.findViewById(R.id.btn_add_new_episode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // tvModel is created in onResume, so this handler relies on onResume having run
                // before the button can be tapped.
                if (tvModel.countSeriesOnWatchList() > 0) {
                    startActivity(new Intent(getActivity(), AddEpisodeToTimelineActivity.class));
                } else {
                    Toast.makeText(getActivity(), getString(R.string.toast_no_tv_series), Toast.LENGTH_LONG).show();
                }
            }
        });
        // Card: Actions
        cardActions = rootView.findViewById(R.id.card_actions);
        // Card: watchlist
        cardWatchlist = rootView.findViewById(R.id.card_watchlist);
        // Card: saved tv shows
        cardSavedTvshows = rootView.findViewById(R.id.card_saved_tv_shows);

        cardHintCard = rootView.findViewById(R.id.hint);

        appRatingCard = rootView.findViewById(R.id.app_rating);
        ((TextView) rootView.findViewById(R.id.lbl_hint)).setText(getString(R.string.main_hint));

        initRating(rootView);

        FragmentActivity activity = getActivity();
        adViewLocation = null;
        // The ad slot is used only when an activity is attached, the ad-free upgrade is absent and
        // the device is online. Connectivity is checked only here, so a later change takes effect
        // on the next view creation.
        if (activity != null && !App.getInstance().getUpgrades().isAdFree()) {
            if (NetworkHelper.isOnline(activity)) {
                adViewLocation = rootView.findViewById(R.id.adViewLocation);
            }
        }
        return rootView;
    }

    /**
     * A two-step rating card. The first yes swaps the buttons and question to the second-step
     * texts, the second yes opens the store page, hides the card and tracks true, and no at either
     * step turns the prompt off, hides the card and tracks false. Each new view restarts at step
     * 1.
     */
    private void initRating(final View rootView) {
        ratingStep = 1;
        rootView.findViewById(R.id.btn_rating_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appRatingModel.setShowRating(false);
                appRatingCard.setVisibility(View.GONE);
                FirebaseManager.getInstance().trackRatingFormClickEvent(getActivity(), false);
            }
        });
        rootView.findViewById(R.id.btn_rating_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ratingStep == 1) {
                    // Moving to step 2 here makes the next tap on yes take the else branch.
                    ratingStep++;
                    Button btnYes = rootView.findViewById(R.id.btn_rating_yes);
                    btnYes.setText(R.string.rating_yes2);
                    Button btnNo = rootView.findViewById(R.id.btn_rating_no);
                    btnNo.setText(R.string.rating_no2);
                    TextView lblQuestion = rootView.findViewById(R.id.lbl_rating_question);
                    lblQuestion.setText(R.string.rating_question2);
                } else {
                    appRatingModel.openGooglePlayPage(getActivity());
                    appRatingCard.setVisibility(View.GONE);
                    FirebaseManager.getInstance().trackRatingFormClickEvent(getActivity(), true);
                }
            }
        });
    }

    /**
     * Horizontal list whose backing list starts empty and is refilled by onResume. A tap opens the
     * watchlist entry preview for the show's TMDB id.
     */
    private void setupWatchListRecycler(final View rootView) {
        RecyclerView listView = rootView.findViewById(R.id.linear_list);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        watchlistTvSeries = new ArrayList<>();
        watchlistAdapter = new WatchListAdapter(getActivity(), watchlistTvSeries, new WatchListAdapter.OnClick() {
            @Override
            public void onItemClick(TvShow show) {
                WatchlistEntryPreviewActivity.startActivity(getActivity(), show.getTmdbId());
            }
        });
        listView.setAdapter(watchlistAdapter);
        // Watchlist menu
        rootView.findViewById(R.id.watchList_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anchored to the tapped menu button. Item taps go to this fragment's
                // onMenuItemClick.
                PopupMenu popup = new PopupMenu(ctxWrapper, view, Gravity.RIGHT);
                //Inflating the Popup using xml file
                popup.setOnMenuItemClickListener(MainConsoleFragment.this);
                popup.getMenuInflater().inflate(R.menu.main_console_watchlist_popup, popup.getMenu());
                popup.show();
            }
        });
    }

    /**
     * Vertical list of saved shows, filled by onResume. A tap opens TvSeriesPreviewActivity with
     * the show's TMDB id stored under App.PARAMETER_ID.
     */
    private void setupTvShowRecycler(View rootView) {
        RecyclerView listView = rootView.findViewById(R.id.tv_shows_list);
        listView.setNestedScrollingEnabled(false);
        listView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        listView.setItemAnimator(new DefaultItemAnimator());
        listTvSeries = new ArrayList<>();
        tvShowsAdapter = new TvSeriesCollectionAdapter(getActivity(), listTvSeries, new TvSeriesCollectionAdapter.OnListInteraction() {
            @Override
            public void onClick(TvShow item) {
                Intent tvSeries = new Intent(getActivity(), TvSeriesPreviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt(App.PARAMETER_ID, item.getTmdbId());
                tvSeries.putExtras(bundle);
                startActivity(tvSeries);
            }
        });
        listView.setAdapter(tvShowsAdapter);
        // Tv shows Menu
        rootView.findViewById(R.id.btn_tv_shows_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PopupMenu popup = new PopupMenu(ctxWrapper, view, Gravity.RIGHT);
                //Inflating the Popup using xml file
                popup.setOnMenuItemClickListener(MainConsoleFragment.this);
                popup.getMenuInflater().inflate(R.menu.main_console_tv_series_popup, popup.getMenu());
                popup.show();
            }
        });

        rootView.findViewById(R.id.btn_view_all_shows).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), TvSeriesActivity.class));
            }
        });
    }

    /* Layout manager */
    private void updateListStyle(RecyclerView recyclerView, boolean gridOn) {
        // Each call installs a new layout manager. A grid reads gridSpan at that moment, so a span
        // change shows only on the next call; false gives a single horizontal row.
        if (gridOn) {
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), gridSpan));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /**
     * gridMode only sets the initial layout, because onResume chooses grid or row again on every
     * resume.
     */
    private void setupSuggestedRecycler(View rootView, boolean gridMode) {
        suggestedList = rootView.findViewById(R.id.suggested_list);
        suggestedList.setNestedScrollingEnabled(false);
        updateListStyle(suggestedList, gridMode);
        suggestedList.setItemAnimator(new DefaultItemAnimator());
        suggestedSeries = new ArrayList<>();
        suggestedAdapter = new SuggestedShowsAdapter(getActivity(), suggestedSeries, new SuggestedShowsAdapter.OnClick() {
            @Override
            public void onItemClick(Tv tv) {
                TvShowOnlinePreviewActivity.startActivity(getActivity(), tv.getTmdbId());
            }
        });
        suggestedList.setAdapter(suggestedAdapter);
    }

    @Override
    public void onResume() {
        // The model is created on the first resume, opened on the app's database, and kept for
        // later resumes.
        if (tvModel == null) {
            SQLiteDatabase db = App.getInstance().getDatabase();
            tvModel = new TvShowModel(db);
        }

        // Each list is cleared and refilled rather than replaced, because the adapters hold these
        // exact list objects, and notifyDataSetChanged then redraws from the new contents.
        watchlistTvSeries.clear();
        watchlistTvSeries.addAll(tvModel.getTvShows(ShowSelection.ON_WATCHLIST));
        watchlistAdapter.notifyDataSetChanged();

        listTvSeries.clear();
        listTvSeries.addAll(tvModel.getTvShows(ShowSelection.ALL, 3));
        tvShowsAdapter.notifyDataSetChanged();

        // With no saved shows, the watchlist, saved-shows and actions cards are hidden, the hint
        // is shown, and suggestions take the grid layout. Otherwise the saved and watchlist cards
        // show even if the watchlist is empty, and the actions card appears only when the
        // watchlist has entries.
        if (listTvSeries.size() == 0) {
            cardWatchlist.setVisibility(View.GONE);
            cardSavedTvshows.setVisibility(View.GONE);
            cardActions.setVisibility(View.GONE);
            cardHintCard.setVisibility(View.VISIBLE);
            updateListStyle(suggestedList, true);
        } else {
            cardSavedTvshows.setVisibility(View.VISIBLE);
            cardWatchlist.setVisibility(View.VISIBLE);
            cardHintCard.setVisibility(View.GONE);
            updateListStyle(suggestedList, false);

            if (watchlistTvSeries.size() > 0) {
                cardActions.setVisibility(View.VISIBLE);
            } else {
                cardActions.setVisibility(View.GONE);
            }
        }

        // getActivity must be non-null here. A new TheMovieDataBase client is built on each
        // resume, and its response replaces the whole suggestion list in place.
        Resources resources = getActivity().getResources();
        TheMovieDataBase tmdb = new TheMovieDataBase(getActivity(), resources.getString(R.string.tmdb_api_key));
        tmdb.getAiringTvShows("", new OnTvListResponseListener() {
            @Override
            public void onResponse(List<Tv> tvSeries) {
                suggestedSeries.clear();
                suggestedSeries.addAll(tvSeries);
                suggestedAdapter.notifyDataSetChanged();
            }
        });

        // Reports this screen to Firebase Analytics as "Main" on every resume.
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        firebaseAnalytics.setCurrentScreen(getActivity(), "Main", null);

        // The banner is requested again on every resume, but only when onCreateView kept the ad
        // slot.
        if (adViewLocation != null) {
            Log.d("tv-series-debug", "Add reloaded");
            FirebaseManager firebaseManager = FirebaseManager.getInstance();
            firebaseManager.getBannerAd(getActivity(), adViewLocation, getString(R.string.ad_unit_main_banner));
        }

        // Created on the first resume from the shared preferences. showRating then decides whether
        // the card is visible, and each resume that shows it also tracks a rating-form event.
        if (appRatingModel == null) {
            appRatingModel = new AppRatingModel(App.getSharedPrefs());
        }

        if (appRatingModel.showRating()) {
            appRatingCard.setVisibility(View.VISIBLE);
            // show rating form: Analytics
            FirebaseManager.getInstance().trackShowRatingFormEvent(getActivity());
        } else {
            appRatingCard.setVisibility(View.GONE);
        }

        super.onResume();
    }
}

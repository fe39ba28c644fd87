/*
 * Shows a list of TvShow objects as poster cells in a RecyclerView, each with a title, a watchlist
 * marker and a gradient overlay chosen by whether the row's position is marked selected.
 * onCreateViewHolder inflates the poster layout, onBindViewHolder passes the show at that position
 * to the holder's setRow, and the holder's click listener reports the bound show to the
 * OnListInteraction callback. setRow loads the poster with Glide from a local covers folder when
 * the file exists, else from the TMDB w342 image base URL. Holders read the selection marks from
 * the adapter's position-keyed SparseBooleanArray.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareImageView;
import ro.tormerel.android.tvseriescollector.R;

public class TvSeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnListInteraction listener;
    /**
     * Kept by reference as passed in, so changes the caller makes to this list show up only after
     * one of the adapter's notify calls.
     */
    private final List<TvShow> values;
    private final Context context;
    /**
     * Keyed by adapter position, not by show, so if the list is reordered the marks stay with the
     * positions. Only true entries are stored, because selectView deletes a key instead of storing
     * false.
     */
    private SparseBooleanArray mSelectedItemsIds;

    public TvSeriesAdapter(Context context, List<TvShow> items, OnListInteraction listener) {
        this.context = context;
        values = items;
        this.listener = listener;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public List<TvShow> getValues() {
        return values;
    }

    public TvShow getItem(int index) {
        return values.get(index);
    }

    /**
     * Putting on true and deleting on false keeps only selected positions in the array.
     * notifyDataSetChanged then rebinds every row, so each overlay picks up its new state.
     */
    private void selectView(int position, boolean value) {
        if (value)
            mSelectedItemsIds.put(position, value);
        else
            mSelectedItemsIds.delete(position);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.adapter_item_tvshow_poster, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        final TvShow row = values.get(position);
        ((ViewHolder) holder).setRow(row, position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public interface OnListInteraction {
        void onClick(TvShow item);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * The show last bound to this holder. The click listener reads it at click time, so after
         * recycling a tap reports the current row rather than the one bound first.
         */
        private TvShow show;
        private SquareImageView tvSeriesPoster;
        private TextView tvSeriesTitle;
        private ImageView onWatchlist;
        private ImageView overLayer;

        public ViewHolder(View view) {
            super(view);
            tvSeriesPoster = view.findViewById(R.id.episode_poster);
            tvSeriesTitle = view.findViewById(R.id.tvSeries_title);
            onWatchlist = view.findViewById(R.id.onWatchlist);
            overLayer = view.findViewById(R.id.overlayer);

            // Registered once per holder when it is created, not on each bind. A null listener
            // makes taps do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onClick(show);
                }
            });
        }

        public void setRow(TvShow tvSeries, int position) {
            this.show = tvSeries;
            // SparseBooleanArray.get returns false for a missing key, so any position never marked
            // gets the normal gradient.
            if (mSelectedItemsIds.get(position)) {
                overLayer.setBackgroundResource(R.drawable.selected_gradient_background);
            } else {
                overLayer.setBackgroundResource(R.drawable.tvseries_gradient_background);
            }
            if (tvSeries.isOnWatchList()) {
                onWatchlist.setVisibility(View.VISIBLE);
            } else {
                onWatchlist.setVisibility(View.GONE);
            }
            String coverUrl;
            // The cover name is appended directly after "/covers" with no separator, so it must
            // begin with a slash to land inside that folder, e.g. "/abc.jpg" gives
            // "<appFolder>/covers/abc.jpg".
            File file = new File(AppFiles.getAppFolder(context) + "/covers" + tvSeries.getCoverFileName());
            if (file.exists()) {
                // The "file:" prefix makes Glide read the same path as a local file URI instead of
                // fetching it over the network.
                coverUrl = "file:" + AppFiles.getAppFolder(context) + "/covers" + tvSeries.getCoverFileName();
            } else {
                coverUrl = TheMovieDataBase.IMAGE_BASE_w342_URL + tvSeries.getCoverFileName();
            }
            // If the load fails, Glide shows the no_cover drawable in the poster view.
            Glide
                    .with(context)
                    .load(coverUrl)
                    .fitCenter()
                    .error(R.drawable.no_cover)
                    .into(tvSeriesPoster);

            tvSeriesTitle.setText(tvSeries.getTitle());
        }
    }
}

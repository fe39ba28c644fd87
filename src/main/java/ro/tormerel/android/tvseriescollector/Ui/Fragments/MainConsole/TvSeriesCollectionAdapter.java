/*
 * Shows the user's collection of TvShow entries as rows with a poster, a title, a watchlist marker
 * and a season count, and reports row taps through OnListInteraction. Each bind goes from
 * onBindViewHolder to ViewHolder.setRow. setRow loads a local cover file when one exists under the
 * app folder and otherwise the remote w342 image. The holder remembers its bound show, so the
 * click listener, set once, reports whatever show the recycled row currently holds.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.List;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareImageView;
import ro.tormerel.android.tvseriescollector.R;

public class TvSeriesCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference and returned as is by getValues, so changes a caller makes to it show up
     * once the adapter is notified.
     */
    private final List<TvShow> values;
    private OnListInteraction listener;

    private final Context context;

    public List<TvShow> getValues() {
        return values;
    }

    public interface OnListInteraction {
        void onClick(TvShow show);
    }

    public TvShow getItem(int position) {
        return values.get(position);
    }

    public TvSeriesCollectionAdapter(Context context, List<TvShow> values, OnListInteraction listener) {
        this.context = context;
        this.values = values;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_item_tvshow_collection, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        TvShow show = values.get(position);
        ((ViewHolder) holder).setRow(show, position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private TvShow show;
        private SquareImageView tvSeriesPoster;
        private TextView tvSeriesTitle;
        private ImageView onWatchlist;
        private TextView seasonCount;

        public ViewHolder(View view) {
            super(view);
            tvSeriesPoster = view.findViewById(R.id.episode_poster);
            tvSeriesTitle = view.findViewById(R.id.tvSeries_title);
            onWatchlist = view.findViewById(R.id.onWatchlist);
            seasonCount = view.findViewById(R.id.season_count);

            // The whole row is clickable. With a null listener, taps do nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(show);
                    }
                }
            });
        }

        public void setRow(TvShow show, int position) {
            this.show = show;

            // Both branches set visibility because a recycled row may still carry the previous
            // show's marker.
            if (show.isOnWatchList()) {
                onWatchlist.setVisibility(View.VISIBLE);
            } else {
                onWatchlist.setVisibility(View.GONE);
            }

            // Prefer the locally cached cover, fall back to the remote one
            String imgSrc;
            // The path is the app folder, then "/covers", then the cover file name, with no
            // separator added. The file name must therefore start with a slash to match:
            // "/abc.jpg" gives <folder>/covers/abc.jpg.
            if (new File(AppFiles.getAppFolder(context) + "/covers" + show.getCoverFileName()).exists()) {
                // The file: scheme makes Glide load the same path as a local URI.
                imgSrc = "file:" + AppFiles.getAppFolder(context) + "/covers" + show.getCoverFileName();
            } else {
                imgSrc = TheMovieDataBase.IMAGE_BASE_w342_URL + show.getCoverFileName();
            }

            RequestBuilder<Drawable> glide = Glide.with(context).load(imgSrc);
            glide
                    .error(R.drawable.no_cover)
                    .fitCenter()
                    .into(tvSeriesPoster);
            tvSeriesTitle.setText(show.getTitle());

            // The label depends on the count: 0 gives "no seasons", 1 gives "1 season" and 3 gives
            // "3 seasons".
            int seasons = show.getSeasons().size();
            if (seasons == 0) {
                seasonCount.setText("no seasons");
            } else if (seasons == 1) {
                seasonCount.setText("1 season");
            } else {
                seasonCount.setText(String.format("%d seasons", seasons));
            }
        }
    }
}

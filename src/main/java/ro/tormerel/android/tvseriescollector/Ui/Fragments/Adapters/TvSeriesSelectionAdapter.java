/*
 * Shows a list of TvShow objects in a RecyclerView as selection rows with a poster, a title and a
 * season count, and reports taps through OnListInteraction. onCreateViewHolder inflates the
 * selection layout, onBindViewHolder hands the show at the position to the holder's setRow, and
 * each holder's click listener sends its bound show to the callback. Covers come from the local
 * covers folder when the file exists, else from the TMDB w342 image base URL.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class TvSeriesSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnListInteraction listener;
    /**
     * Kept as passed in, so the caller's later edits appear only after a notify call on this
     * adapter.
     */
    private final List<TvShow> values;
    private final Context context;

    public TvSeriesSelectionAdapter(Context context, List<TvShow> items, OnListInteraction listener) {
        this.context = context;
        values = items;
        this.listener = listener;
    }

    public List<TvShow> getValues() {
        return values;
    }

    public TvShow getItem(int index) {
        return values.get(index);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new TvSeriesSelectionAdapter.ViewHolder(inflater.inflate(R.layout.adapter_item_tvshow_selection, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TvShow row = values.get(position);
        ((TvSeriesSelectionAdapter.ViewHolder) holder).setRow(row, position);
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
         * Set on every bind and read when the row is tapped, so a recycled holder reports the show
         * it currently displays.
         */
        private TvShow show;
        private SquareImageView tvSeriesPoster;
        private TextView tvSeriesTitle;
        private TextView seasonCount;

        public ViewHolder(View view) {
            super(view);
            tvSeriesPoster = view.findViewById(R.id.episode_poster);
            tvSeriesTitle = view.findViewById(R.id.tvSeries_title);
            seasonCount = view.findViewById(R.id.season_count);

            // Attached once when the holder is created. Taps are ignored when no listener was
            // given.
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
            String coverUrl;
            // "/covers" and the cover name are joined with no separator, so a name like "/abc.jpg"
            // gives "<appFolder>/covers/abc.jpg". The same string, prefixed with "file:", becomes
            // the Glide source when that file exists.
            File file = new File(AppFiles.getAppFolder(context) + "/covers" + tvSeries.getCoverFileName());
            if (file.exists()) {
                coverUrl = "file:" + AppFiles.getAppFolder(context) + "/covers" + tvSeries.getCoverFileName();
            } else {
                coverUrl = TheMovieDataBase.IMAGE_BASE_w342_URL + tvSeries.getCoverFileName();
            }
            // A failed load from either source shows the no_cover drawable.
            Glide.with(context)
                    .load(coverUrl)
                    .fitCenter()
                    .error(R.drawable.no_cover)
                    .into(tvSeriesPoster);
            tvSeriesTitle.setText(tvSeries.getTitle());
            // getSeasons must return a non-null list here. The count picks the wording: 0 gives
            // "no seasons", 1 gives "1 season", and 4 gives "4 seasons" through the format branch.
            int seasons = tvSeries.getSeasons().size();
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

/*
 * Shows a list of Tv entries as rows with a poster and a title, and reports a tap on a poster to
 * the OnClick listener. onCreateViewHolder inflates the playlist item layout, and onBindViewHolder
 * passes the show at that position to ViewHolder.setRow. The adapter keeps the list reference it
 * was given and does not copy it, so the size and order of that list are what the view shows.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.MainConsole;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Tv;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareImageView;
import ro.tormerel.android.tvseriescollector.R;

public class SuggestedShowsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private List<Tv> values;
    /**
     * Receives the show currently bound to the row whose poster was tapped.
     */
    private OnClick contextListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_item_playlist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Tv show = values.get(position);
        ((ViewHolder) holder).setRow(show);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    public Tv getItem(int position) {
        return values.get(position);
    }

    public interface OnClick {
        void onItemClick(Tv show);
    }

    public SuggestedShowsAdapter(Activity activity, List<Tv> values, OnClick listener) {
        this.activity = activity;
        this.values = values;
        this.contextListener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Reassigned on every bind because RecyclerView reuses holders. The click listener is set
         * once in the constructor and reads this field, so it reports the row's current show.
         */
        private Tv show;
        private SquareImageView tvSeriesPoster;
        private TextView tvSeriesTitle;

        public ViewHolder(View view) {
            super(view);
            this.tvSeriesPoster = view.findViewById(R.id.episode_poster);
            this.tvSeriesTitle = view.findViewById(R.id.tvSeries_title);

            // Only the poster is clickable, not the whole row.
            this.tvSeriesPoster.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    contextListener.onItemClick(show);
                }
            });
        }

        public void setRow(Tv show) {
            this.show = show;
            // The poster URL is the w342 image base joined to the show's cover file name. If the
            // load fails, Glide shows the no_cover drawable instead.
            Glide.with(activity)
                    .load(TheMovieDataBase.IMAGE_BASE_w342_URL + show.getCoverFileName())
                    .fitCenter()
                    .error(R.drawable.no_cover)
                    .into(tvSeriesPoster);
            tvSeriesTitle.setText(show.getTitle());
        }
    }

}

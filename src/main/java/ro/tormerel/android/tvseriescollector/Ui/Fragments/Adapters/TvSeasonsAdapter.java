/*
 * Lists a show's seasons, each row with a short code, a "Season N" title and an episode count.
 * Tapping a row passes the bound Season to the OnListInteraction listener. The listener may be
 * null, and taps are then ignored. getValues returns the same list object the adapter displays.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ro.tormerel.android.library.tmdb.classes.Season;
import ro.tormerel.android.tvseriescollector.R;

public class TvSeasonsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Season> values;
    private OnListInteraction listener;

    public TvSeasonsAdapter(List<Season> items, OnListInteraction listener) {
        this.values = items;
        this.listener = listener;
    }

    public List<Season> getValues(){
        return values;
    }

    /**
     * There is no bounds check here, so an invalid position throws from the list.
     */
    public Season getItem(int position){
        return values.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.adapter_item_season, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Season season = values.get(position);
        ((ViewHolder) holder).setRow(season, position);
    }

    @Override
    public int getItemCount() {
        return values.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvSeriesTitle;
        private TextView seasonCount;
        private TextView shortNr;
        private Season season;

        /**
         * The click handler is set once and reads the season field, so it reports the season last
         * bound to this holder.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tvSeriesTitle = itemView.findViewById(R.id.tvSeries_title);
            seasonCount = itemView.findViewById(R.id.season_count);
            shortNr = itemView.findViewById(R.id.short_nr);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onClick(season);
                    }
                }
            });
        }

        public void setRow(Season season, int position){
            this.season = season;
            // Season 3 gives "S03" and season 12 gives "S12".
            shortNr.setText("S"+String.format("%02d", season.getSeasonNumber()));

            tvSeriesTitle.setText("Season "+String.valueOf(season.getSeasonNumber()));
            //get season episodes count
            int eps = season.getEpisodes().size();
            // The count text is "no episodes" for 0, "1 episode" for 1, and for example "8
            // episodes" for 8.
            seasonCount.setText((eps == 0) ? "no episodes" : (eps == 1)
                    ? "1 episode"
                    : String.format("%d episodes", eps));
        }
    }

    /**
     * Callback for a tap on a season row.
     */
    public interface OnListInteraction{
        void onClick(Season season);
    }
}

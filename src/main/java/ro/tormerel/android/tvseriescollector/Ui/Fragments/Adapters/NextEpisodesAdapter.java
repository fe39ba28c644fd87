/*
 * Lists upcoming episodes, each row with the show cover, show title, season/episode code, episode
 * title, the due date and a countdown in days. Each holder stores the entry it shows, so its click
 * listener, set once when the holder is created, reports the current entry to the OnTouchListener
 * given at construction. prepareEmptyView fills a separate empty-state view with a white tinted
 * icon and the countdown empty message, then returns that same view.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Helpers.DrawableHelper;
import ro.tormerel.android.tvseriescollector.R;

public class NextEpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<EpisodeLogEntry> items;
    private Context mContext;
    private OnTouchListener listener;

    public NextEpisodesAdapter(Context context, List<EpisodeLogEntry> items, OnTouchListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * The given view must contain txt_empty_state and img_empty.
     */
    public View prepareEmptyView(View view){

        TextView emptyMessage = view.findViewById(R.id.txt_empty_state);
        ImageView icon = view.findViewById(R.id.img_empty);

        Bitmap icone = DrawableHelper.tintResource(mContext,R.drawable.ic_error_outline_white_24dp, R.color.white);
        icon.setImageBitmap(icone);

        emptyMessage.setText(R.string.empty_state_countdown);
        emptyMessage.setTextColor(mContext.getResources().getColor(R.color.white));

        return view;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public EpisodeLogEntry getItem(int position){
        // Positions at or past the end give null; for 2 items, getItem(2) returns null.
        if (items.size() <= position){
            return null;
        }
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new ViewHolder(inflater.inflate(R.layout.adapter_item_next_episode, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpisodeLogEntry entry = items.get(position);
        ((ViewHolder) holder).setRow(entry);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView textView;
        private TextView timeView;
        private ImageView coverView;
        private TextView epNumberView;
        private EpisodeLogEntry log;
        private TextView lblDays;
        private TextView lblTimeUnit;

        /**
         * The click listener is attached here once per holder. It reads the log field, so it
         * always reports whatever entry was bound last.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.titleView);
            textView = itemView.findViewById(R.id.textView);
            timeView = itemView.findViewById(R.id.timeView);
            coverView = itemView.findViewById(R.id.coverView);
            epNumberView = itemView.findViewById(R.id.epNumberView);
            lblDays = itemView.findViewById(R.id.lbl_days);
            lblTimeUnit = itemView.findViewById(R.id.lbl_time_unit);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLayoutClick(log);
                }
            });
        }

        public void setRow(EpisodeLogEntry log){
            this.log = log;

            // The cover is loaded from the app folder path plus "/covers" and the entry's cover
            // file name, with no_cover shown if loading fails.
            Glide
                    .with(mContext)
                    .load("file:" + AppFiles.getAppFolder(mContext) + "/covers" + this.log.getCoverFileName())
                    .fitCenter()
                    .error(R.drawable.no_cover)
                    .into(coverView);
            titleView.setText(this.log.getTvShowTitle());

            // Locale.US keeps the digits ASCII; the two-digit padding turns season 1 episode 5
            // into "S01E05".
            String episodeNr = String.format(Locale.US, "S%02dE%02d", log.getSeasonNumber(), log.getEpisodeNumber());

            epNumberView.setText(episodeNr);
            textView.setText(this.log.getEpisodeTitle());

            // "cccc, d MMMM" gives the full weekday, the day of the month and the full month name.
            timeView.setText(DateTimeHelper.dateToStr(this.log.getWatchTime(), "cccc, d MMMM"));

            // dif is in milliseconds: positive for watch times in the future, negative for times
            // in the past.
            long dif = this.log.getWatchTime() - System.currentTimeMillis();

            // TimeUnit.convert truncates toward zero, so partial days are dropped before 1 is
            // added. A time 10 hours ahead gives 0 + 1 = 1, and one 2.5 days ahead gives 2 + 1 =
            // 3.
            long days = 1 + TimeUnit.DAYS.convert(dif, TimeUnit.MILLISECONDS);

            // days is 0 only when convert returns -1, which happens when dif is at most minus one
            // day and more than minus two days.
            if (days == 0){
                lblDays.setText(mContext.getString(R.string.today));
                lblTimeUnit.setText("");
                // The unit label is hidden so the "today" text stands alone.
                lblTimeUnit.setVisibility(View.GONE);
            }else {
                lblDays.setText(String.valueOf(days));
                lblTimeUnit.setVisibility(View.VISIBLE);
                // The singular label is used for exactly 1; any other count gets the plural label.
                if (days == 1){
                    lblTimeUnit.setText(mContext.getString(R.string.day));
                }else {
                    lblTimeUnit.setText(mContext.getString(R.string.days));
                }
            }

        }
    }

    public interface OnTouchListener{
        void onLayoutClick(EpisodeLogEntry log);
    }
}

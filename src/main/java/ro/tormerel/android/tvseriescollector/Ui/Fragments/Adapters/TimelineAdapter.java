/*
 * Shows a watch history as a timeline that mixes date segment markers and watched-episode rows in
 * one list. Each entry's entryType serves as the RecyclerView view type: the three segment types
 * get a date-marker holder, and any other value gets an episode holder with cover, titles and
 * time. Episode rows report taps to onLayoutClick and report the remove action from a long-press
 * popup to onLayoutLongClick. Segment markers report taps only. The row at the last position gets
 * a closing connector background. prepareEmptyView fills a given empty-state view with a tinted
 * icon and the timeline message.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.Classes.EpisodeLogEntry;
import ro.tormerel.android.tvseriescollector.Helpers.DrawableHelper;
import ro.tormerel.android.tvseriescollector.R;

public class TimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<EpisodeLogEntry> items;
    /**
     * Used for the popup menu, Glide loads, strings and resources.
     */
    private Activity mContext;
    private OnTouchListener listener;

    public TimelineAdapter(Activity context, List<EpisodeLogEntry> items, OnTouchListener listener) {
        this.mContext = context;
        this.listener = listener;
        this.items = items;
    }

    /**
     * Works on the view passed in, which must contain txt_empty_state and img_empty, and returns
     * that same view.
     */
    public View prepareEmptyView(View view){

        TextView emptyMessage = view.findViewById(R.id.txt_empty_state);
        ImageView icon = view.findViewById(R.id.img_empty);

        Bitmap icone = DrawableHelper.tintResource(mContext,R.drawable.ic_error_outline_white_24dp, R.color.white);
        icon.setImageBitmap(icone);

        emptyMessage.setText(R.string.empty_state_timeline);
        emptyMessage.setTextColor(mContext.getResources().getColor(R.color.white));

        return view;
    }

    @Override
    public int getItemViewType(int position) {
        // entryType doubles as the view type, so onCreateViewHolder receives it directly and can
        // pick the matching holder.
        return items.get(position).entryType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public EpisodeLogEntry getItem(int position){
        // Positions at or past the end give null; with 4 items, getItem(4) returns null.
        if (items.size() <= position){
            return null;
        }
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // the start, middle and jump entry types are segment markers
        if (viewType == EpisodeLogEntry.SEGMENT_START_DATE
                || viewType == EpisodeLogEntry.SEGMENT_MIDDLE_DATE
                || viewType == EpisodeLogEntry.SEGMENT_JUMP_DATE){
            return new SegmentViewHolder(inflater.inflate(R.layout.adapter_item_log_day, parent, false));
        }

        // Any type other than the three markers is treated as an episode entry.
        return new ViewHolder(inflater.inflate(R.layout.adapter_item_log_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EpisodeLogEntry entry = items.get(position);
        // The holder's class, which the view type decided, selects which setRow runs.
        if (holder instanceof ViewHolder){
            // Only the final entry gets isLast set to true; with 5 items, that is position 4.
            if (position == items.size() - 1) {
                ((ViewHolder) holder).setRow(entry, true);
            }else {
                ((ViewHolder) holder).setRow(entry, false);
            }
        }else {
            ((SegmentViewHolder) holder).setRow(entry);
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView textView;
        private TextView timeView;
        private ImageView coverView;
        private EpisodeLogEntry log;

        /**
         * Listeners are attached once per holder and read the log field, so they act on whatever
         * entry is bound when the touch happens.
         */
        public ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.titleView);
            textView = itemView.findViewById(R.id.textView);
            timeView = itemView.findViewById(R.id.timeView);
            coverView = itemView.findViewById(R.id.coverView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLayoutClick(log);
                }
            });
            // A long press opens a popup anchored to the row, aligned right and drawn with the
            // centralized popup style. Returning true consumes the long press, so no plain click
            // follows it.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    PopupMenu popupMenu = new PopupMenu(mContext, view,
                            Gravity.RIGHT,
                            0,
                            R.style.PopupMenuMoreCentralized);
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            // Only the remove action is forwarded to the listener; any other menu
                            // item does nothing.
                            if (menuItem.getItemId() == R.id.action_remove_entry){
                                listener.onLayoutLongClick(log);
                            }
                            return false;
                        }
                    });
                    popupMenu.getMenuInflater().inflate(R.menu.timeline_items_popup, popupMenu.getMenu());
                    popupMenu.show();
                    return true;
                }
            });
        }

        public void setRow(EpisodeLogEntry log, boolean isLast){
            this.log = log;

            // The cover comes from the app folder plus "/covers" plus the cover file name, with
            // no_cover shown if loading fails.
            Glide
                    .with(mContext)
                    .load("file:" + AppFiles.getAppFolder(mContext) + "/covers" + this.log.getCoverFileName())
                    .fitCenter()
                    .error(R.drawable.no_cover)
                    .into(coverView);

            String episodeNr = String.format(Locale.US, "S%02dE%02d", log.getSeasonNumber(), log.getEpisodeNumber());
            titleView.setText(this.log.getTvShowTitle());
            // The code is added only when the title doesn't already contain it. Season 2 episode 7
            // with the title "Finale" shows "S02E07 Finale", while a title that already contains
            // "S02E07" is shown unchanged.
            if (!log.getEpisodeTitle().contains(episodeNr)){
                textView.setText(episodeNr+" "+this.log.getEpisodeTitle());
            }else {
                textView.setText(this.log.getEpisodeTitle());
            }
            // Shows only hours and minutes in 24-hour form; the segment rows carry the full date.
            timeView.setText(DateTimeHelper.dateToStr(this.log.getWatchTime(), "HH:mm "));

            // The end background marks the last entry of the whole list.
            if (isLast){
                timeView.setBackgroundResource(R.drawable.segment_entry_end);
            }else {
                timeView.setBackgroundResource(R.drawable.segmententry);
            }
        }
    }

    /**
     * A date-marker row that shows the full date and a connector graphic, which setRow chooses by
     * entry type.
     */
    class SegmentViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private EpisodeLogEntry log;
        /**
         * The container whose background draws the marker graphic.
         */
        private FrameLayout no;

        public SegmentViewHolder(View itemView) {
            super(itemView);

            timeView = itemView.findViewById(R.id.timeView);
            no = itemView.findViewById(R.id.no);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onLayoutClick(log);
                }
            });
        }

        public void setRow(EpisodeLogEntry log){
            this.log = log;
            // "cccc, dd LLL yyyy" gives the full weekday, a two-digit day, the short stand-alone
            // month name and the year.
            timeView.setText(DateTimeHelper.dateToStr(this.log.getWatchTime(), "cccc, dd LLL yyyy"));
            // A jump gives a pause marker and a start a start marker. The middle type and any
            // unexpected type fall through to the middle marker.
            switch (log.entryType){
                case EpisodeLogEntry.SEGMENT_JUMP_DATE: {
                    no.setBackgroundResource(R.drawable.segment_pause);
                    break;
                }
                case EpisodeLogEntry.SEGMENT_START_DATE: {
                    no.setBackgroundResource(R.drawable.segment_entry_start);
                    break;
                }
                case EpisodeLogEntry.SEGMENT_MIDDLE_DATE:
                default: {
                    no.setBackgroundResource(R.drawable.segment_middle);
                    break;
                }
            }
        }
    }

    /**
     * Callbacks for a tap on any row and for the remove action in an episode row's long-press
     * menu.
     */
    public interface OnTouchListener{
        void onLayoutClick(EpisodeLogEntry log);
        void onLayoutLongClick(EpisodeLogEntry log);
    }
}

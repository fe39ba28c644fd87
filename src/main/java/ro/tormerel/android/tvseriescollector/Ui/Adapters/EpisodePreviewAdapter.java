package ro.tormerel.android.tvseriescollector.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import ro.tormerel.android.library.tmdb.TheMovieDataBase;
import ro.tormerel.android.library.tmdb.classes.Episode;
import ro.tormerel.android.library.views.datetime.DateTimeHelper;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareLandImageView;
import ro.tormerel.android.tvseriescollector.R;

/**
 * Shows a list of episodes, one row each, and reports row clicks through OnListInteraction.
 */
public class EpisodePreviewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<Episode> values;
    private OnListInteraction listener;

    public EpisodePreviewAdapter(Context context, List<Episode> entries,
                            OnListInteraction listener) {
        this.context = context;
        // The list is kept by reference and not copied. Changes the caller makes show up after a
        // notify call, and getValues hands back this same list.
        this.values = entries;
        this.listener = listener;
    }

    public List<Episode> getValues() {
        return values;
    }

    /**
     * origPos indexes the list directly, so a position out of range throws
     * IndexOutOfBoundsException.
     */
    public Episode getItem(int origPos) {
        return values.get(origPos);
    }

    /**
     * Called when RecyclerView needs a new {@link RecyclerView.ViewHolder} of the given type to represent
     * an item.
     * <p>
     * This new ViewHolder should be constructed with a new View that can represent the items
     * of the given type. You can either create a new View manually or inflate it from an XML
     * layout file.
     * <p>
     * The new ViewHolder will be used to display items of the adapter using
     * {@link #onBindViewHolder(RecyclerView.ViewHolder, int)}. Since it will be re-used to display
     * different items in the data set, it is a good idea to cache references to sub views of
     * the View to avoid unnecessary {@link View#findViewById(int)} calls.
     *
     * @param parent   The ViewGroup into which the new View will be added after it is bound to
     *                 an adapter position.
     * @param viewType The view type of the new View.
     * @return A new ViewHolder that holds a View of the given view type.
     * @see #getItemViewType(int)
     * @see #onBindViewHolder(RecyclerView.ViewHolder, int)
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so the row's XML layout params are applied.
        return new ViewHolder(inflater.inflate(R.layout.adapter_item_episode_preview, parent, false));
    }

    /**
     * Called by RecyclerView to display the data at the specified position. This method should
     * update the contents of the {@link RecyclerView.ViewHolder#itemView} to reflect the item at the given
     * position.
     * <p>
     * Note that unlike {@link ListView}, RecyclerView will not call this method
     * again if the position of the item changes in the data set unless the item itself is
     * invalidated or the new position cannot be determined. For this reason, you should only
     * use the <code>position</code> parameter while acquiring the related data item inside
     * this method and should not keep a copy of it. If you need the position of an item later
     * on (e.g. in a click listener), use {@link RecyclerView.ViewHolder#getAdapterPosition()} which will
     * have the updated adapter position.
     * <p>
     * Override {@link #onBindViewHolder(RecyclerView.ViewHolder, int, List)} instead if Adapter can
     * handle efficient partial bind.
     *
     * @param holder   The ViewHolder which should be updated to represent the contents of the
     *                 item at the given position in the data set.
     * @param position The position of the item within the adapter's data set.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position is used only to fetch the item. The holder stores the Episode itself, not the
        // index.
        final Episode entry = values.get(position);
        ((ViewHolder)holder).setRow(entry, position);
    }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in this adapter.
     */
    @Override
    public int getItemCount() {
        return values.size();
    }

    /**
     * Non-static inner class, so rows can reach the adapter's context and listener.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private SquareLandImageView episodePoster;
        private TextView title;
        private TextView overview;
        private TextView quickInfo;
        private Episode episode;

        public ViewHolder(View view) {
            super(view);
            episodePoster = (SquareLandImageView)view.findViewById(R.id.episode_poster);
            title = (TextView)view.findViewById(R.id.title);
            overview = (TextView)view.findViewById(R.id.overview);
            quickInfo = (TextView)view.findViewById(R.id.quick_info);
            // The click reads the episode field when the tap happens. A recycled holder therefore
            // reports the episode it was last bound to, and before its first bind it passes null.
            view.setOnClickListener(new View.OnClickListener() {
                /**
                 * Called when a view has been clicked.
                 *
                 * @param v The view that was clicked.
                 */
                @Override
                public void onClick(View v) {
                    // With a null listener the rows are still clickable, but a tap does nothing.
                    if (listener != null) {
                        listener.onClick(episode);
                    }
                }
            });
        }

        public void setRow(Episode episode, int position) {
            this.episode = episode;
            // The cover path is appended to the w342 image base. A null cover still builds a URL,
            // ending in the text "null", because of string concatenation.
            String coverLink = TheMovieDataBase.IMAGE_BASE_w342_URL + episode.getCover();
            Glide.with(context).load(coverLink)
                    .fitCenter().into(episodePoster);

            title.setText(episode.getTitle());

            StringBuilder quickInfoBuilder = new StringBuilder();
            // The episode number is padded to at least two digits: 7 gives "E07", 12 gives "E12",
            // and 123 stays "E123". The airing date follows after " / ".
            quickInfoBuilder.append("E").append(String.format("%02d",episode.getEpisodeNumber())).append(" / ")
                    .append(DateTimeHelper.dateToStr(episode.getAiringDate(), "dd LLL, yyyy"));
            quickInfo.setText(quickInfoBuilder.toString());
            overview.setText(episode.getOverview());


        }
    }

    public interface OnListInteraction {
        void onClick(Episode episode);
    }
}

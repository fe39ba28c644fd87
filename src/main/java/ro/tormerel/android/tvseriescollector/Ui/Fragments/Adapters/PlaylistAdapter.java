/*
 * Builds watch-list rows from a list of shows, each with a cover image, the title and a delete
 * button. Tapping delete passes that row's show to the IOnRemove callback. The adapter does not
 * change the list itself, so removal is left to whoever handles the callback. setOnRemoveCallback
 * has to be called before any delete button is tapped, because the click handler uses the listener
 * field directly.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareImageView;
import ro.tormerel.android.tvseriescollector.R;

public class PlaylistAdapter extends ArrayAdapter<TvShow> {
    private final Context context;
    private final List<TvShow> values;
    private IOnRemove listener;

    public PlaylistAdapter(Context context, List<TvShow> values) {
        super(context, R.layout.adapter_item_playlist, values);
        this.context = context;
        this.values = values;
    }

    public void setOnRemoveCallback(IOnRemove listener){
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated for every position and convertView is not reused.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TvShow item = values.get(position);
        View rowView = inflater.inflate(R.layout.adapter_item_watchlist, parent, false);

        SquareImageView imageView = rowView.findViewById(R.id.episode_poster);

        TextView titleTextView = rowView.findViewById(R.id.tvSeries_title);
        ImageView delete = rowView.findViewById(R.id.delete);

        // The cover is read from file:<app folder>/covers/<cover file name>, with no_cover shown
        // if loading fails.
        Glide
                .with(context)
                .load("file:" + AppFiles.getAppFolder(context) + "/covers/" + item.getCoverFileName())
                .fitCenter()
                .error(R.drawable.no_cover)
                .into(imageView);

        titleTextView.setText(item.getTitle());

        // item is final, so the anonymous listener keeps this row's show.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onRemove(item);
            }
        });


        return rowView;
    }

    public interface IOnRemove{
        void onRemove(TvShow item);
    }
}

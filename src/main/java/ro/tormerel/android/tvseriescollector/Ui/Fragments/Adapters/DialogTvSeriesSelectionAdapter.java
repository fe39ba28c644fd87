/*
 * Builds the rows of a show picker, each with a cover image from the app's covers folder, a title
 * and a gradient overlay that marks one show as selected. The adapter keeps the chosen show in its
 * own field and starts with the first show in the list. setSelectedShow switches the selection by
 * position and asks the list to redraw, so getView paints the selected gradient on the matching
 * row and the normal gradient on every other row.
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

public class DialogTvSeriesSelectionAdapter extends ArrayAdapter<TvShow> {
    private final Context context;
    private final List<TvShow> values;
    private TvShow selectedShow;

    public DialogTvSeriesSelectionAdapter(Context context, List<TvShow> values) {
        super(context, R.layout.adapter_item_tvshow_circle, values);
        this.context = context;
        this.values = values;
        // With an empty list the selection stays null until setSelectedShow is called.
        if (values.size() > 0){
            selectedShow = values.get(0);
        }
    }

    public void setSelectedShow(int position){
        // position must be valid for values. The redraw makes every visible row check its overlay
        // again.
        selectedShow = values.get(position);
        notifyDataSetChanged();
    }

    public TvShow getSelectedShow() {
        return selectedShow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row's
        // overlay and contents start from scratch.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final TvShow show = values.get(position);
        View rowView = inflater.inflate(R.layout.adapter_item_tvshow_circle, parent, false);

        SquareImageView imageView = rowView.findViewById(R.id.episode_poster);
        TextView titleTextView = rowView.findViewById(R.id.tvSeries_title);
        ImageView overlayer = rowView.findViewById(R.id.overlayer);

        // Rows are matched to the selection by TMDB id, not by object identity, so a different
        // TvShow instance with the same id still shows as selected.
        if (show.getTmdbId() == selectedShow.getTmdbId()){
            overlayer.setBackgroundResource(R.drawable.selected_gradient_background);
        }else {
            overlayer.setBackgroundResource(R.drawable.tvseries_gradient_background);
        }

        // The cover path is file:<app folder>/covers/<cover file name>; if that image can't be
        // loaded, the no_cover drawable is shown instead.
        Glide
                .with(context)
                .load("file:" + AppFiles.getAppFolder(context) + "/covers/" + show.getCoverFileName())
                .fitCenter()
                .error(R.drawable.no_cover)
                .into(imageView);

        titleTextView.setText(show.getTitle());

        return rowView;
    }
}

/*
 * Feeds a RecyclerView with TV series, each shown as a poster and a title, reading straight from
 * the list reference the caller passes in. The caller changes that list and calls
 * notifyDataSetChanged, and getItemCount and onBindViewHolder then read the new contents. Each
 * holder remembers the series last bound to it, so a poster tap reports that series to the OnClick
 * listener.
 */
package ro.tormerel.android.tvseriescollector.Ui.Watchlist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.List;

import ro.tormerel.android.library.file.AppFiles;
import ro.tormerel.android.library.tmdb.classes.TvShow;
import ro.tormerel.android.tvseriescollector.Classes.Views.SquareImageView;
import ro.tormerel.android.tvseriescollector.R;

public class WatchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Activity activity;
	private List<TvShow> values;
	private OnClick contextListener;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
		View v = layoutInflater.inflate(R.layout.adapter_item_playlist, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TvShow item = values.get(position);
		// The cast holds because onCreateViewHolder only ever creates this class's ViewHolder.
		ViewHolder h = (ViewHolder) holder;
		h.setRow(item);
	}

	@Override
	public int getItemCount() {
		return values.size();
	}

	public TvShow getItem(int position) {
		return values.get(position);
	}

	public interface OnClick {
		/**
		 * On item click in the queue
		 */
		void onItemClick(TvShow tvSeries);
	}

	public WatchListAdapter(Activity activity, List<TvShow> values, OnClick listener) {
		this.activity = activity;
		this.values = values;
		this.contextListener = listener;
	}

	/**
	 * An inner, non-static class, so it can reach the adapter's activity and listener.
	 */
	class ViewHolder extends RecyclerView.ViewHolder {
		private TvShow show;
		private TextView tvSeriesTitle;
		private SquareImageView tvSeriesPoster;

		public ViewHolder(View v) {
			super(v);
			tvSeriesPoster = v.findViewById(R.id.episode_poster);
			tvSeriesTitle = v.findViewById(R.id.tvSeries_title);
			tvSeriesPoster.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					contextListener.onItemClick(show);
				}
			});

		}

		public void setRow(TvShow tvShow) {
			// This is overwritten on each bind, so a recycled holder reports the series it shows
			// now.
			show = tvShow;
			// The cover is read as a file from the covers folder under the app folder; if loading
			// fails, the no_cover drawable is shown instead.
			Glide.with(activity)
					.load("file:" + AppFiles.getAppFolder(activity) + "/covers/" + tvShow.getCoverFileName())
					.fitCenter()
					.error(R.drawable.no_cover)
					.into(tvSeriesPoster);
			tvSeriesTitle.setText(tvShow.getTitle());
		}
	}
}

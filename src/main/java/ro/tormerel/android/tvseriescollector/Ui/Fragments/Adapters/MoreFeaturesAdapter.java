/*
 * Shows a settings-style list of MoreItem rows, where each item's type sets its look. Headers get
 * a header background, text rows and headers hide the chevron, and entry rows show a dimmed
 * chevron. An item can carry an icon resource and an OnTouchListener, and a tap on the row is
 * forwarded to that listener with the bound item. All rows share one layout and one view type.
 * RecyclerView reuses holders across items, so setRow sets every visual property again on each
 * bind.
 */
package ro.tormerel.android.tvseriescollector.Ui.Fragments.Adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import ro.tormerel.android.tvseriescollector.R;

public class MoreFeaturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<MoreItem> items;

    public MoreFeaturesAdapter(List<MoreItem> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns null instead of throwing when position is at or past the end; with 3 items,
     * getItem(3) gives null.
     */
    public MoreItem getItem(int position){
        if (items.size() <= position){
            return null;
        }
        return items.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        return new ViewHolder(inflater.inflate(R.layout.adapter_item_feature_entry, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MoreItem item = items.get(position);
        ((ViewHolder) holder).setRow(item);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type; the differences between item types are handled in setRow,
        // not by separate layouts.
        return 0;
    }

    /**
     * Looks up the row's child views once per inflation; setRow then fills them for whichever item
     * is bound.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private MoreItem item;
        private TextView titleView;
        private View itemView;
        private ImageView imgIcon;
        private View iconChevron;

        ViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.titleView);
            imgIcon = itemView.findViewById(R.id.img_icon);
            iconChevron = itemView.findViewById(R.id.icon_chevron);

            this.itemView = itemView;
        }

        public void setRow(final MoreItem entry) {
            item = entry;

            // Background, icon, chevron and click listener are each set in both branches, so
            // nothing carries over from the item a recycled holder showed before.
            if (entry.type != MoreItem.TYPE_HEADER){
                itemView.setBackgroundResource(0);
            }else {
                itemView.setBackgroundResource(R.drawable.shape_more_item_header);
            }

            // An icon resource of 0 means no icon. The icon view is then set to GONE, so it takes
            // up no space instead of leaving an empty gap.
            if (entry.resourceIcon != 0){
                imgIcon.setImageResource(entry.resourceIcon);
                imgIcon.setVisibility(View.VISIBLE);
            }else {
                imgIcon.setImageResource(0);
                imgIcon.setVisibility(View.GONE);
            }

            if (MoreItem.TYPE_TEXT == entry.type || entry.type == MoreItem.TYPE_HEADER){
                iconChevron.setVisibility(View.GONE);
            }else {
                iconChevron.setVisibility(View.VISIBLE);
                // Alpha 0.5 dims the chevron on rows that show it.
                iconChevron.setAlpha(0.5f);
            }
            titleView.setText(entry.name);

            // Without a listener the click handler is cleared, so a recycled row stops reacting to
            // clicks meant for its previous item.
            if (entry.listener != null){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Passes the holder's item field, which setRow set to entry just before.
                        entry.listener.onLayoutClick(item);
                    }
                });
            }
            else {
                itemView.setOnClickListener(null);
            }
        }
    }

    public interface OnTouchListener{
        void onLayoutClick(MoreItem item);
    }

    /**
     * Plain data for one row: a type (one of the three TYPE_ constants), a display name, an
     * optional icon resource and an optional click listener. The shorter constructors leave the
     * icon as 0 and the listener as null.
     */
    public static class MoreItem{
        public static final int TYPE_ENTRY = 2;
        public static final int TYPE_TEXT = 1;
        public static final int TYPE_HEADER = 0;
        public String name;
        int resourceIcon;
        int type;
        private OnTouchListener listener;

        public MoreItem(int type, String name){
            this.type = type;
            this.name = name;
            this.resourceIcon = 0;
        }

        public MoreItem(int type, String name, int resourceIcon){
            this.type = type;
            this.name = name;
            this.resourceIcon = resourceIcon;
        }

        public MoreItem(int type, String name, int resourceIcon, OnTouchListener listener){
            this.type = type;
            this.name = name;
            this.resourceIcon = resourceIcon;
            this.listener = listener;
        }
    }
}

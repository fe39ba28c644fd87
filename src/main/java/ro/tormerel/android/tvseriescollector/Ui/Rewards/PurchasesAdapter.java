/*
 * Shows purchase rows for two kinds of SkuEntry: products from billing, which carry SkuDetails,
 * and reward offers, which carry an AppRewards value and no details. setRow checks whether details
 * is null to choose the title, description and button text. It checks isPurchased to show either a
 * check mark or the buy button. A tap on the button goes to OnTouchListener with the entry bound
 * to that row.
 */
package ro.tormerel.android.tvseriescollector.Ui.Rewards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import ro.tormerel.android.tvseriescollector.Classes.AppRewards;
import ro.tormerel.android.tvseriescollector.R;

public class PurchasesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SkuEntry> items;
    private OnTouchListener listener;
    private Context ctx;

    /**
     * An entry is a product when details is non-null and a reward otherwise. The product
     * constructor leaves reward null, so callers test getDetails before using getReward.
     */
    public static class SkuEntry {
        private SkuDetails details;
        private boolean isPurchased;
        private AppRewards reward;

        public SkuEntry(SkuDetails details) {
            this.details = details;
            this.isPurchased = false;
        }

        public SkuEntry(AppRewards reward) {
            this.details = null;
            this.isPurchased = false;
            this.reward = reward;
        }

        public AppRewards getReward() {
            return reward;
        }

        /**
         * Returns this, so an entry can be created and marked in one expression.
         */
        public SkuEntry setPurchased(boolean purchased) {
            isPurchased = purchased;
            return this;
        }

        public boolean isPurchased() {
            return isPurchased;
        }

        public SkuDetails getDetails() {
            return details;
        }
    }

    public interface OnTouchListener {
        void onLayoutClick(SkuEntry entry);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public SkuEntry getItem(int position) {
        // A position at or past the end returns null instead of throwing. A negative position
        // still reaches List.get.
        if (items.size() <= position) {
            return null;
        }
        return items.get(position);
    }

    public PurchasesAdapter(Context ctx, List<SkuEntry> items, OnTouchListener listener) {
        this.items = items;
        this.listener = listener;
        this.ctx = ctx;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.adapter_item_purchase_entry, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        SkuEntry entry = items.get(position);
        ((ViewHolder) holder).setRow(entry);
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so every row uses the same layout.
        return 0;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SkuEntry data;
        private TextView titleView;
        private TextView descriptionView;
        private ImageView imgIcon;
        private View iconCheck;
        private Button btnBuy;

        ViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.titleView);
            this.descriptionView = view.findViewById(R.id.descriptionView);
            this.imgIcon = view.findViewById(R.id.img_icon);
            this.iconCheck = view.findViewById(R.id.icon_check);
            this.btnBuy = view.findViewById(R.id.btn_buy);

            // The listener is read once, when the holder is created. Without a listener, the
            // button gets no click handler at all.
            if (listener != null) {
                btnBuy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the entry bound most recently through setRow, because holders
                        // are reused.
                        listener.onLayoutClick(data);
                    }
                });
            }
        }

        public void setRow(SkuEntry data) {
            this.data = data;
            // Clears any background resource left on the reused row.
            itemView.setBackgroundResource(0);
            // A bought row swaps the button for the check mark. An unbought row shows the button
            // with "Reward" for an offer or "Buy (" plus the store's price string plus ")" for a
            // product.
            if (data.isPurchased()) {
                iconCheck.setVisibility(View.VISIBLE);
                btnBuy.setVisibility(View.GONE);
            } else {
                iconCheck.setVisibility(View.GONE);
                btnBuy.setVisibility(View.VISIBLE);
                if (data.details == null) {
                    btnBuy.setText("Reward");
                } else {
                    btnBuy.setText(String.format("Buy (%s)", data.details.getPrice()));
                }
            }
            // A reward takes its title from the reward description and shows the shared tutorial
            // text. A product uses the store's title and description.
            if (data.details == null) {
                this.titleView.setText(data.reward.getDescription());
                this.descriptionView.setText(ctx.getString(R.string.reward_tutorial));
            } else {
                this.titleView.setText(data.details.getTitle());
                this.descriptionView.setText(data.details.getDescription());
            }
        }
    }
}

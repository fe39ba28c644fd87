/*
 * Lists in-app products and reward-video offers, lets the user buy or watch for them, and shows a
 * header with the current video slots and whether ads appear. onCreate builds the list and its
 * adapter. The first onResume creates the RewardsModel and starts the billing connection, and
 * later resumes only refresh. refreshPurchaseData asks billing for two SKUs' details, marks the
 * ones already bought, then appends the reward entries; when billing is unavailable, only reward
 * entries are listed. A finished reward video returns through onActivityResult, which redraws the
 * header.
 */
package ro.tormerel.android.tvseriescollector.Ui.Rewards;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

import ro.tormerel.android.library.views.loadingDialog.LoadingDialog;
import ro.tormerel.android.tvseriescollector.App;
import ro.tormerel.android.tvseriescollector.Classes.AppRewards;
import ro.tormerel.android.tvseriescollector.Classes.Upgrades;
import ro.tormerel.android.tvseriescollector.Classes.Views.EmptyRecyclerView;
import ro.tormerel.android.tvseriescollector.Models.FirebaseManager;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;
import ro.tormerel.android.tvseriescollector.Ui.AppActivity;

public class PurchasesActivity extends AppActivity {

    /**
     * Created in the first onResume, not in onCreate. While it is null, onResume connects billing
     * instead of only refreshing.
     */
    private RewardsModel model;
    private LoadingDialog progress;
    private TextView lblSlots;
    private TextView lblAds;
    /**
     * Set only when billing setup reports OK. refreshPurchaseData returns early until then.
     */
    private boolean isConnected = false;
    /**
     * The same list object the adapter displays. It is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private List<PurchasesAdapter.SkuEntry> list;
    private PurchasesAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchases);

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setTitle(R.string.activity_title_purchases);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }

        list = new ArrayList<>();
        adapter = new PurchasesAdapter(this, list, new PurchasesAdapter.OnTouchListener() {
            @Override
            public void onLayoutClick(PurchasesAdapter.SkuEntry entry) {
                // A bought entry only produces a toast. In this activity only product entries are
                // ever marked purchased, so getDetails is non-null here.
                if (entry.isPurchased()) {
                    Toast.makeText(PurchasesActivity.this, entry.getDetails().getTitle() + " was already purchased. ", Toast.LENGTH_LONG).show();
                } else {
                    Bundle bundle = new Bundle();
                    // Null details marks a reward entry. A reward entry opens the reward video
                    // with the reward's id and logs "Reward" as its sku. A product entry starts
                    // the billing purchase and logs its real SKU.
                    if (entry.getDetails() == null) {
                        bundle.putString("sku", "Reward");
                        RewardVideoActivity.startActivity(PurchasesActivity.this, entry.getReward().getId());
                    } else {
                        bundle.putString("sku", entry.getDetails().getSku());
                        model.buyInApp(PurchasesActivity.this, entry.getDetails());
                    }
                    // The purchase event is logged only when stat collection is on.
                    if (FirebaseManager.getInstance().collectStats()) {
                        FirebaseAnalytics.getInstance(PurchasesActivity.this).logEvent("purchase", bundle);
                    }
                }
            }
        });
        setupPurchasesListRecycler();

        lblSlots = findViewById(R.id.lbl_slots);
        lblAds = findViewById(R.id.lbl_ads);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (model == null) {
            model = new RewardsModel(this);
            model.initBillingClient(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // Only OK and BILLING_UNAVAILABLE are handled. Any other code leaves the list
                    // as it is.
                    switch (billingResult.getResponseCode()) {
                        case BillingClient.BillingResponseCode.OK:
                            isConnected = true;
                            refreshPurchaseData();
                            break;
                        case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                            Toast.makeText(PurchasesActivity.this, "You do not have an account setup or your account cannot make any purchases!", Toast.LENGTH_LONG).show();
                            // Without billing, only reward entries can be listed, so they are
                            // added here directly.
                            addRewardEntries();
                            adapter.notifyDataSetChanged();
                            break;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                }
            });
        } else {
            // On later resumes the existing connection is reused and the list is reloaded.
            refreshPurchaseData();
        }
        // The header is redrawn on every resume, whatever the billing state, because it reads the
        // upgrades held by App.
        refreshHeader();
    }

    private void refreshHeader() {
        Upgrades upgrades = App.getInstance().getUpgrades();
        lblSlots.setText(String.valueOf(upgrades.getVideoSlots()));
        lblSlots.setTextColor(ContextCompat.getColor(this, R.color.white));
        // While ads still show, the label reads yes in white. When the user is ad-free, it reads
        // no in green.
        if (upgrades.adsVisible()) {
            lblAds.setText(getString(R.string.yes));
            lblAds.setTextColor(ContextCompat.getColor(this, R.color.white));
        } else {
            lblAds.setText(getString(R.string.no));
            lblAds.setTextColor(ContextCompat.getColor(this, R.color.green));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // The reward video result arrives here. On RESULT_OK the reward type extra is read,
            // with 0 as the default, then the header is redrawn.
            case RewardVideoActivity.RESULT:
                if (resultCode == RESULT_OK) {
                    AppRewards.fromId(data.getIntExtra(RewardVideoActivity.REWARD_TYPE, 0));
                    Toast.makeText(this, getString(R.string.rewarded_confirmation), Toast.LENGTH_LONG).show();
                    refreshHeader();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Does nothing until billing has connected. The list is cleared first, and again when the
     * answer comes, so repeated or overlapping refreshes do not duplicate entries.
     */
    private void refreshPurchaseData() {
        if (!isConnected) {
            return;
        }
        // Clearing before the request empties the screen while the loading dialog shows.
        startProgressDialog();
        list.clear();
        adapter.notifyDataSetChanged();
        // Purchases are read now, before the asynchronous SKU query, and are captured for use in
        // the callback.
        final List<Purchase> purchases = model.getPurchases();
        List<String> skuList = new ArrayList<>();
        skuList.add(RewardsModel.BILLING_SKU_REMOVE_ADS);
        skuList.add(RewardsModel.BILLING_SKU_PRO_UPGRADE);
        model.getSkuDetailes(skuList, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                Log.d("tv-series-debug", "onSkuDetailsResponse: " + billingResult.getResponseCode() + ", size: -");
                PurchasesActivity.this.list.clear();
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    if (PurchasesActivity.this.list != null) {
                        // Each SKU detail becomes an entry, marked bought when an owned purchase
                        // has the same SKU. For example, a remove-ads purchase marks the
                        // remove-ads entry.
                        for (SkuDetails details : skuDetailsList) {
                            Log.d("tv-series-debug", "checking sku: " + details.getSku() + ", price: " + details.getPrice());
                            PurchasesAdapter.SkuEntry entry = new PurchasesAdapter.SkuEntry(details);
                            for (Purchase purchase : purchases) {
                                if (purchase.getSku().equals(details.getSku())) {
                                    entry.setPurchased(true);
                                }
                            }
                            PurchasesActivity.this.list.add(entry);
                        }
                    }
                }
                // Reward entries are appended whatever the response code, so they follow the
                // products and still appear when the query fails.
                PurchasesActivity.this.addRewardEntries();
                PurchasesActivity.this.adapter.notifyDataSetChanged();
                // progress can be null when no dialog was built because the activity was not
                // running.
                if (PurchasesActivity.this.progress != null) {
                    PurchasesActivity.this.progress.dismiss();
                }
            }
        });
    }

    private void setupPurchasesListRecycler() {
        EmptyRecyclerView purchasesList = findViewById(R.id.purchases_list);

        purchasesList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        purchasesList.setItemAnimator(new DefaultItemAnimator());

        purchasesList.setEmptyView(findViewById(R.id.empty_state));
        purchasesList.setAdapter(adapter);
    }

    /**
     * Any earlier dialog is dismissed first, so overlapping refreshes leave a single dialog. A new
     * one is built only while the activity is running, and the user cannot cancel it, so only the
     * SKU response closes it.
     */
    private void startProgressDialog() {
        if (progress != null) {
            progress.dismiss();
        }
        if (isRunning()) {
            progress = new LoadingDialog.Builder(this)
                    .setText(getString(R.string.rewards_loading))
                    .setCancelable(false)
                    .build();
            progress.show();
        }
    }

    private void addRewardEntries() {
        list.add(new PurchasesAdapter.SkuEntry(AppRewards.REWARD_TV_SLOT).setPurchased(false));
        // The five-day ad removal offer is hidden once the user is ad-free. The TV slot reward is
        // always offered.
        if (!App.getInstance().getUpgrades().isAdFree()) {
            list.add(new PurchasesAdapter.SkuEntry(AppRewards.REMOVE_ADS_5_DAYS).setPurchased(false));
        }
    }

}

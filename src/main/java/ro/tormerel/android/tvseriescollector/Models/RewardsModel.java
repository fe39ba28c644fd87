/*
 * Connects to the Play Billing client and keeps a local JSON record of Upgrades in the default
 * SharedPreferences. initBillingClient builds a client with this object as the purchase listener
 * and starts a connection. restorePurchases reads owned in-app purchases and maps their SKUs to
 * rewards; buyInApp starts a purchase whose outcome arrives in onPurchasesUpdated. Every reward
 * goes through addReward, which reads, changes and rewrites the stored record. OnUpdateListener
 * hears about completed purchases and about cancelled or already-owned results.
 */
package ro.tormerel.android.tvseriescollector.Models;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ro.tormerel.android.tvseriescollector.Classes.Upgrades;

public class RewardsModel implements PurchasesUpdatedListener {

    public static final String LOCAL_UPGRADES_RECORD = "rewards_record";
    public static final String BILLING_SKU_REMOVE_ADS = "remove_ads";
    public static final String BILLING_SKU_PRO_UPGRADE = "pro_upgrade";

    /**
     * Rewards types
     */
    public enum RewardType {
        FREE_ADD_DAY, EMPTY_TV_SLOT, NO_ADS, PRO_UPGRADE
    }

    /**
     * Stays null until initBillingClient runs, and getPurchases and buyInApp use it directly, so
     * initBillingClient has to be called first.
     */
    private BillingClient mBillingClient;
    private Context ctx;
    private OnUpdateListener listener;

    public RewardsModel(Context ctx){
        this.ctx = ctx;
    }

    public void setUpdateListener(final OnUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Every call builds a new client that replaces the previous one; the argument receives
     * connection events and is separate from the field listener.
     */
    public void initBillingClient(BillingClientStateListener listener) {
        // Create the client reference
        mBillingClient = BillingClient.newBuilder(ctx)
                .setListener(this) // Our implementation of listener
                .enablePendingPurchases()
                .build();
        // make a client "connection"
        mBillingClient.startConnection(listener);
    }

    public void restorePurchases() {
        this.initBillingClient(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // response code
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    /**
                     * All you need to do to restore previously purchased in-app items, such as non-consumables and subscriptions,
                     * is to call the queryPurchases() method of the client, don't call the consumeAsync() or acknowledge().
                     *
                     * If you either consume or acknowledge a purchase, then it will no longer exist as a purchase, and will no longer be available for restoration.
                     * */
                    Log.d("tv-series-debug", "billing client is ready");
                    // This runs inside the setup callback, so the client is connected when
                    // queryPurchases is called.
                    for (Purchase p : getPurchases()) {
                        Log.d("tv-series-debug", p.getSku() + ", " + p.getPurchaseToken() + ", " + p.getSignature());
                        // Purchases that are not yet in the PURCHASED state, such as pending ones,
                        // grant nothing.
                        if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                            continue;
                        }

                        if (p.getSku().equals(RewardsModel.BILLING_SKU_REMOVE_ADS)) {
                            Log.d("tv-series-debug", "Restored: " + RewardsModel.BILLING_SKU_REMOVE_ADS);
                            // The value argument is ignored for NO_ADS and PRO_UPGRADE, so 0 is
                            // passed.
                            addReward(RewardsModel.RewardType.NO_ADS, 0);
                        } else if (p.getSku().equals(RewardsModel.BILLING_SKU_PRO_UPGRADE)) {
                            addReward(RewardType.PRO_UPGRADE, 0);
                        }
                    }
                    // The toast appears whenever setup succeeds, even if nothing was found to
                    // restore.
                    Toast.makeText(ctx, "All purchases restored", Toast.LENGTH_LONG).show();
                }

                // The connection is ended whatever the result, so afterwards getSkuDetailes sees
                // isReady false and does nothing.
                if (mBillingClient != null) {
                    mBillingClient.endConnection();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /** Returns a list of all purchases that SUCCEEDED. */
    public List<Purchase> getPurchases() {
        // Reads the in-app purchases the client already knows about, without a network call.
        Purchase.PurchasesResult queryAlreadyPurchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(queryAlreadyPurchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK){
            return queryAlreadyPurchasesResult.getPurchasesList();
        }
        // A non-OK response gives an empty list rather than null, so callers can loop over the
        // result safely.
        return new ArrayList<>();
    }

    public void getSkuDetailes(List<String> skus, SkuDetailsResponseListener listener) {
        String skuType = BillingClient.SkuType.INAPP;
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType(skuType);

        // If the client is not ready, the query is skipped and the listener is never called.
        if(mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.querySkuDetailsAsync(params.build(), listener);
        }
    }

    public void buyInApp(Activity activity, SkuDetails skuDetails) {
        // A null activity is ignored, and no purchase flow starts.
        if (activity != null) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            mBillingClient.launchBillingFlow(activity, flowParams);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();

        // An OK response with a null list matches none of the branches, so nothing happens.
        if(responseCode == BillingClient.BillingResponseCode.OK && purchases != null){ // THIS SNIPPET ASSUMES USER CAN BUY ALL ITEM JUST ONCE
            for(Purchase p : purchases) {
                Log.d("tv-series-debug", "new sku: " + p.getSku() + ", " + p.getPurchaseTime());
                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                    continue;
                }
                if(p.getSku().equals(BILLING_SKU_REMOVE_ADS)){
                    addReward(RewardType.NO_ADS, 0);
                } else if (p.getSku().equals(BILLING_SKU_PRO_UPGRADE)) {
                    // PRO_UPGRADE already sets the no-ads flag; NO_ADS is also granted here as its
                    // own step.
                    addReward(RewardType.NO_ADS, 0);
                    addReward(RewardType.PRO_UPGRADE, 0);

                }
            }
            // Runs once after the loop, even when every purchase was skipped as not yet purchased.
            if (listener != null) { listener.doUpdate(); }

        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User pressed back or canceled a dialog
            Log.d("tv-series-debug", "user canceled purchase ");
            // Only cancellation and already-owned results are passed on; any other response code
            // is ignored.
            if (this.listener != null) {this.listener.onMessage(responseCode, null);}

        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.d("tv-series-debug", "Item already owned");
            if (this.listener != null) {this.listener.onMessage(responseCode, null);}
        }
    }

    /**
     * Get the rewards locally stored (ex. remove_ads, email, google drive, etc).
     */
    public Upgrades getRewardRecord(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctx);

        JSONObject fromStorage = null;
        if (sp.contains(LOCAL_UPGRADES_RECORD)) {
            try {
                // If the stored text cannot be parsed, fromStorage stays null and the default
                // record is used instead.
                fromStorage = new JSONObject(sp.getString(LOCAL_UPGRADES_RECORD, ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Upgrades upgrades;
        if (fromStorage == null) {
            // Defaults are built by going through JSON too, so both branches produce the record
            // the same way.
            upgrades = Upgrades.fromJson(new Upgrades().toJson());
        } else {
            upgrades = Upgrades.fromJson(fromStorage);
        }

        return upgrades;
    }

    public void resetRewardsRecord() {
        // Overwrites the stored record with a new default Upgrades object.
        this.updateRewardRecord(new Upgrades());
    }

    /**
     * Update rewards in local storage.
     */
    private void updateRewardRecord(Upgrades upgrades) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(ctx).edit();
        editor.putString(LOCAL_UPGRADES_RECORD, upgrades.toJson().toString());
        // commit writes synchronously, so the next getRewardRecord call reads the new record.
        editor.commit();
    }

    /**
     * Add one of the Rewards
     */
    public void addReward(RewardType type, int value) {
        // Each reward is a read, change and write of the whole stored record.
        Upgrades upgrades = getRewardRecord();

        switch(type) {
            case PRO_UPGRADE:
                upgrades.setNoAds(true, 0);
                // Sets the limit to 20 outright instead of adding to it.
                upgrades.setVideoLimit(20);
                upgrades.setBackup(Upgrades.UPGRADE_GDRIVE_BACKUP, true);
                break;

            case EMPTY_TV_SLOT:
                // Raises the current limit by the value given.
                upgrades.increaseVideoLimit(value);
                break;

            case NO_ADS:
                upgrades.setNoAds(true, 0);
                break;

            // The expiry is the current time plus value days, stored in epoch milliseconds with
            // noAds set to false; for example, a value of 1 means the same time tomorrow.
            case FREE_ADD_DAY:
                Calendar expireDate = Calendar.getInstance();
                expireDate.add(Calendar.DATE, value);
                upgrades.setNoAds(false, expireDate.getTime().getTime());
                break;
        }

        this.updateRewardRecord(upgrades);
    }

    /**
     * Observer action
     */
    public interface OnUpdateListener {
        void doUpdate();
        /**
         * Receives the billing response code; the error text passed from this class is always
         * null.
         */
        void onMessage(int responseCode, String error);
    }
}

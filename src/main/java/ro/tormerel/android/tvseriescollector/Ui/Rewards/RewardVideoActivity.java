package ro.tormerel.android.tvseriescollector.Ui.Rewards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import ro.tormerel.android.library.views.loadingDialog.LoadingDialog;
import ro.tormerel.android.tvseriescollector.Classes.AppRewards;
import ro.tormerel.android.tvseriescollector.Models.RewardsModel;
import ro.tormerel.android.tvseriescollector.R;

/**
 * Task of this activity is to show a video and then returns back the reward info.
 * This is done fast with no additional dialogs and we return the final info to parent activity.
 */
public class RewardVideoActivity extends AppCompatActivity {
	/**
	 * Request code passed to startActivityForResult, so the caller can match this screen's result
	 * in onActivityResult.
	 */
	public static final int RESULT = 4636;
	public static final String REWARD_TYPE = "reward_type";

	/*
	Private attributes
	 */
	private RewardsModel model;
	private LoadingDialog progress;
	private AppRewards requestedReward;

	/**
	 * Method will initialize and start reward video activity
	 *
	 * @param activity current activity from where we need result
	 * @param rewardId ID of the reward that we want to show
	 */
	public static void startActivity(@NonNull Activity activity, int rewardId) {
		final Intent i = new Intent(activity, RewardVideoActivity.class);
		i.putExtra(REWARD_TYPE, rewardId);
		activity.startActivityForResult(i, RESULT);
	}

	/*
	Initialization functions of the activity
	 */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_video);

		// A missing extra falls back to 0. If fromId yields null, onResume finishes without
		// setting a result, so the caller receives RESULT_CANCELED.
		requestedReward = AppRewards.fromId(getIntent().getIntExtra(REWARD_TYPE, 0));
		Log.d("tv-series-debug", "selected enum: " + requestedReward);
	}

	/*
	Activity life cycle
	 */

	@Override
	public void onResume() {
		super.onResume();

		// startProgressDialog only if found correct type, and only on the first resume: coming
		// back from the shown ad loads no other one.
		if (requestedReward != null && model == null) {
			startProgressDialog();
			loadAd(requestedReward.getAdUnit());

			// The model is created after the load request is sent. The load callback arrives
			// asynchronously, so model is set before onRewarded can use it.
			model = new RewardsModel(this);
		} else if (requestedReward == null) finish();
	}

	@Override
	protected void onDestroy() {
		closeProgressDialog();
		super.onDestroy();
	}

	/*
	Methods
	 */

	private void loadAd(@NonNull String rewardUnit) {
		RewardedAd.load(this, rewardUnit,
				new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
					@Override
					public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
						Log.d("tv-series-debug", loadAdError.getMessage());
						// The loading dialog is closed before finishing, so it is not left showing
						// over a finishing activity.
						closeProgressDialog();
						setTerminationResult(RESULT_CANCELED, null);
					}

					@Override
					public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
						// The dialog is dismissed before the full screen ad is shown on top of
						// this activity.
						closeProgressDialog();
						onRewardLoaded(rewardedAd);
					}
				});
	}

	// Once the ad is loaded, set the ad callback.
	private void onRewardLoaded(RewardedAd rewardedAd) {
		if (rewardedAd != null) {
			rewardedAd.setFullScreenContentCallback(
					new FullScreenContentCallback() {
						@Override
						public void onAdShowedFullScreenContent() {
							Log.d("tv-series-debug", "Ad was shown.");
						}

						@Override
						public void onAdFailedToShowFullScreenContent(AdError adError) {
							Log.e("tv-series-debug", "Ad failed to show.");
							// A show failure reports RESULT_CANCELED. The success result comes
							// only from onRewarded.
							setTerminationResult(RESULT_CANCELED, null);
						}

						@Override
						public void onAdDismissedFullScreenContent() {
							Log.d("tv-series-debug", "Ad was dismissed.");
							// Closed before a reward finished this screen: the caller gets
							// RESULT_CANCELED.
							if (!isFinishing()) {
								setTerminationResult(RESULT_CANCELED, null);
							}
						}
					});

			// Now show the ad
			Log.d("TAG", "reward showing");
			rewardedAd.show(RewardVideoActivity.this, new OnUserEarnedRewardListener() {
				@Override
				public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
					Log.d("TAG", "The user earned the reward.");
					onRewarded(rewardItem);
				}
			});
		} else {
			Log.d("TAG", "The rewarded ad wasn't ready yet.");
		}
	}

	/**
	 * Only "free_ads_days" and "tv_slots" store a reward and finish with RESULT_OK. "unit",
	 * "coins" and any other type store nothing and set no result here.
	 */
	public void onRewarded(RewardItem rewardItem) {
		boolean finished = false;

		Log.d("tv-series-debug", "Reward-type: " + rewardItem.getType() + ", reward items: " +
				rewardItem.getAmount());

		// add reward to the user data
		switch (rewardItem.getType()) {
			case "free_ads_days":
				model.addReward(RewardsModel.RewardType.FREE_ADD_DAY, rewardItem.getAmount());
				finished = true;
				break;

			case "tv_slots":
				model.addReward(RewardsModel.RewardType.EMPTY_TV_SLOT, rewardItem.getAmount());
				finished = true;
				break;

			case "unit":
				break;

			case "coins":
				break;
		}

		// Reward is done and user is still here we can close
		if (finished) {
			Intent i = new Intent();
			// The caller gets "rewarded" = true plus the id of the reward it asked for.
			i.putExtra("rewarded", true);
			i.putExtra(REWARD_TYPE, requestedReward.getId());
			setTerminationResult(RESULT_OK, i);
		}
	}

	/**
	 * Logs a "reward" analytics event with video = "canceled" or "finished", then sets the result
	 * and finishes. Other result codes log the event with no "video" key.
	 */
	private void setTerminationResult(int resultCode, Intent data) {
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

		Bundle bundle = new Bundle();

		switch (resultCode) {
			case RESULT_CANCELED:
				bundle.putString("video", "canceled");
				break;

			case RESULT_OK:
				bundle.putString("video", "finished");
				break;
		}
		mFirebaseAnalytics.logEvent("reward", bundle);

		// finishing with result info
		setResult(resultCode, data);
		finish();
	}

	/*
	Progress dialog
	 */

	private void startProgressDialog() {
		// in case we already have entry close it
		if (progress != null) progress.dismiss();

		progress = new LoadingDialog.Builder(this).setText(getString(R.string.rewards_loading_video))
				.setCancelable(false).build();
		progress.show();
	}

	/**
	 * Nulling the field lets a later close or startProgressDialog skip a dialog that is already
	 * dismissed.
	 */
	private void closeProgressDialog() {
		if (progress != null) {
			progress.dismiss();
			progress = null;
		}
	}
}

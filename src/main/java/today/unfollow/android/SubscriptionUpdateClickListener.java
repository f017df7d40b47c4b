package today.unfollow.android;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;

/**
 * Hands the billing client flow params holding only this SKU with subscription-update settings,
 * then dismisses the dialog whatever the outcome.
 */
public final class SubscriptionUpdateClickListener implements View.OnClickListener {
	public final AlertDialog dialog;
	public final SkuDetails skuDetails;
	public final MainActivity activity;

	public SubscriptionUpdateClickListener(MainActivity activity, SkuDetails skuDetails, AlertDialog dialog) {
		this.activity = activity;
		this.skuDetails = skuDetails;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		boolean result = MainActivity.adFreeActive;
		this.activity.getClass();

		BillingFlowParams.SubscriptionUpdateParams.Builder updateParams1 =
				new BillingFlowParams.SubscriptionUpdateParams.Builder();
		updateParams1.a = true;
		BillingFlowParams.Builder billingFlowParams =
				new BillingFlowParams.Builder();
		billingFlowParams.c = updateParams1;
		ArrayList<SkuDetails> skuDetails_ = new ArrayList<>();
		skuDetails_.add(skuDetails);
		billingFlowParams.b = skuDetails_;
		BillingFlowParams billingFlowParams_ = billingFlowParams.a();

		this.activity.billingClient.c(activity, billingFlowParams_);

		dialog.dismiss();
	}
}

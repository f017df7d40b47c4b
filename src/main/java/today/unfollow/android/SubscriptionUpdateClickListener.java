/*
 * Wires a dialog button to MainActivity's shared billing client, so the purchase screen is started
 * from the activity that owns the client.
 */
package today.unfollow.android;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;

/**
 * Hands the billing client flow params holding only this SKU, then dismisses the dialog whatever
 * the outcome.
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

		BillingFlowParams.Builder billingFlowParams =
				BillingFlowParams.newBuilder();
		billingFlowParams.setSkuDetails(skuDetails);
		BillingFlowParams billingFlowParams_ = billingFlowParams.build();

		// The purchase outcome arrives through the billing client's purchases listener, not
		// through this class.
		this.activity.billingClient.launchBillingFlow(activity, billingFlowParams_);

		// Dismissing does not wait for the flow, which runs on its own screen.
		dialog.dismiss();
	}
}

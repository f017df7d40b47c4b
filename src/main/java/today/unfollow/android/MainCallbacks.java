/*
 * Receives three kinds of result for MainActivity: a permission outcome, a GraphRoot from XApi and
 * billing SKU details. A refused permission leads to a fresh request for the notification
 * permission. A null GraphRoot, or one whose a() is null, opens a re-login dialog built from
 * LoginDialogListener and DismissClickListener. SKU details are handed to PurchaseOrAccountsTask
 * on the UI thread.
 */
package today.unfollow.android;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AlertDialog;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

import net.socialhub.twitter.web.entity.response.graphql.GraphRoot;

import today.unfollow.android.api.XApi;

/**
 * One object serves three listener roles; mode is read only by onActivityResult, and both of its branches act the
 * same.
 */
public final class MainCallbacks implements ActivityResultCallback<Boolean>, XApi.GraphRootCallBack, SkuDetailsResponseListener {
	public final MainActivity activity;
	public final int mode;

	@Override
	public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
		// A null list means nothing is shown; the BillingResult code itself is never inspected.
		if (skuDetailsList != null) {
			// Mode 0 of PurchaseOrAccountsTask gets SKU details, while MainClickListener uses mode
			// 1 with the stored users.
			this.activity.runOnUiThread(new PurchaseOrAccountsTask(this.activity, skuDetailsList, 0));
		}
	}

	@Override
	public void onActivityResult(Boolean result) {
		switch (mode) {
			case 0: {
				Boolean granted = result;
				// Unboxing means a null result would throw NullPointerException here; false asks
				// again with request code 3648.
				if (!granted) {
					androidx.core.app.ActivityCompat.requestPermissions(this.activity,
							new String[]{"android.permission.POST_NOTIFICATIONS"}, 3648);
				}
				break;
			}

			default: {
				Boolean granted = result;
				if (!granted) {
					androidx.core.app.ActivityCompat.requestPermissions(this.activity,
							new String[]{"android.permission.POST_NOTIFICATIONS"}, 3648);
				}
				break;
			}
		}

	}

	@Override
	public void onGraphRoot(GraphRoot root) {
		if (root != null && root.a() != null) {
			this.activity.updateHeader();
		} else {
			// The message is filled from ad_outdated_token with the account's i() value; Login
			// goes to LoginDialogListener mode 1, whose default branch opens the web login, and
			// Cancel only dismisses.
			MaterialAlertDialogBuilder builder =
					new MaterialAlertDialogBuilder(this.activity);
			builder.setMessage(this.activity.getString(net.bralelor.unfollowtools.R.string.ad_outdated_token,
					MainActivity.currentUser.account.i()));
			LoginDialogListener loginDialogListener = new LoginDialogListener(this.activity, 1);
			builder.setPositiveButton(net.bralelor.unfollowtools.R.string.login, loginDialogListener);
			DismissClickListener dialogListener = new DismissClickListener(2);
			builder.setNegativeButton(net.bralelor.unfollowtools.R.string.dp_cancel, dialogListener);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public MainCallbacks(MainActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}
}

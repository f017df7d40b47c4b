/*
 * Decides from purchase query results whether ad-free access is active, in two stages chosen by
 * mode. A purchase qualifies when it is not pending and is acknowledged. The first qualifying
 * purchase sets the static MainActivity.adFreeActive flag and calls onPurchaseCompleted once. In
 * mode 0, a non-empty list with no qualifying purchase triggers a second query for "inapp"
 * products, which a mode 1 instance handles. MainTask(3) is posted to the UI thread when mode 0
 * gets an empty list or mode 1 finds no qualifying purchase, unless the flag is already true.
 */
package today.unfollow.android;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Iterator;
import java.util.List;

public final class PurchasesResponseHandler implements PurchasesResponseListener {
    /**
     * 0 handles the first query's results; any other value handles the inapp follow-up.
     */
    public final int mode;
    public final BillingSetupListener owner;

    public PurchasesResponseHandler(BillingSetupListener billingSetupListener, int mode) {
        this.mode = mode;
        this.owner = billingSetupListener;
    }

    @Override
    public final void onQueryPurchasesResponse(BillingResult billingResult, List list) {
        int mode = this.mode;
        BillingSetupListener billingSetupListener = this.owner;
        billingSetupListener.getClass();
        switch (mode) {
            case 0:
                boolean adFree = MainActivity.adFreeActive;
                boolean isEmpty = list.isEmpty();
                MainActivity mainActivity = billingSetupListener.activity;
                if (!isEmpty) {
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Purchase purchase = (Purchase) iterator.next();
                        // Example: for [pending, acknowledged non-pending] the first is skipped
                        // and the second unlocks; an unacknowledged purchase never counts.
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PENDING && purchase.isAcknowledged()) {
                            MainActivity.adFreeActive = true;
                            mainActivity.onPurchaseCompleted();
                            break;
                        }
                    }
                    // The flag is static and may already be true from earlier results, in which
                    // case the follow-up query is skipped.
                    if (!MainActivity.adFreeActive) {
                        // No active subscription: check one-time purchases
                        BillingClient billingClient = mainActivity.billingClient;
                        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
                        builder.setProductType("inapp");
                        billingClient.queryPurchasesAsync(builder.build(), new PurchasesResponseHandler(billingSetupListener, 1));
                        return;
                    }
                    return;
                }
                // An empty first result skips the inapp query and goes straight to the fallback
                // unless the flag is already set.
                mainActivity.getClass();
                if (MainActivity.adFreeActive) {
                    return;
                }
                mainActivity.runOnUiThread(new MainTask(3, mainActivity));
                return;
            default:
                Iterator inappIterator = list.iterator();
                MainActivity owningActivity = billingSetupListener.activity;
                while (inappIterator.hasNext()) {
                    Purchase inappPurchase = (Purchase) inappIterator.next();
                    if (inappPurchase.getPurchaseState() != Purchase.PurchaseState.PENDING && inappPurchase.isAcknowledged()) {
                        MainActivity.adFreeActive = true;
                        owningActivity.onPurchaseCompleted();
                        break;
                    }
                }
                if (MainActivity.adFreeActive) {
                    return;
                }
                owningActivity.getClass();
                if (MainActivity.adFreeActive) {
                    return;
                }
                owningActivity.runOnUiThread(new MainTask(3, owningActivity));
                return;
        }
    }
}

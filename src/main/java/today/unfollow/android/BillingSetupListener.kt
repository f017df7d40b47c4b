/*
 * Connects the activity's billing client to its subscription products once setup finishes. It
 * first queries existing subscription purchases through a PurchasesResponseHandler. Then, only
 * when setup reports OK, it requests details for three subscription products and stores the
 * returned list in MainActivity.cachedList. On disconnect it schedules MainTask(4) while the
 * activity's retryCount is below 3. activity.billingClient must be assigned before
 * startConnection, because both callbacks dereference it with !!.
 */
package today.unfollow.android

import android.os.Handler

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.android.billingclient.api.QueryPurchasesParams
import com.google.common.collect.ImmutableList

class BillingSetupListener(@JvmField val activity: MainActivity) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        // The purchase query is sent before the response code is checked, so it runs for every
        // setup result. Its results go to PurchasesResponseHandler tagged 0.
        activity.billingClient!!.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                .build(),
            PurchasesResponseHandler(this, 0))
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val productList: ImmutableList<Product> = ImmutableList.of(
                Product.newBuilder()
                    .setProductId("ad_free_one_month")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(), Product.newBuilder()
                    .setProductId("ad_free_subscription_2")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build(), Product.newBuilder()
                    .setProductId("ad_free_one_year")
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
            val queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                .setProductList(productList)
                .build()
            activity.billingClient!!.queryProductDetailsAsync(
                queryProductDetailsParams
            ) { _, list -> MainActivity.cachedList = list }
        }
    }

    override fun onBillingServiceDisconnected() {
        // The no-argument Handler binds to the calling thread's looper. The retry is posted once,
        // 1000 ms later, and only while retryCount is 0, 1 or 2.
        if (activity.retryCount < 3) {
            Handler().postDelayed(MainTask(4, this), 1000L)
        }
    }
}

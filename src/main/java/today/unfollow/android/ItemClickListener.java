/*
 * One click handler whose meaning depends on mode, with owner and item cast to a different type in
 * each mode. Mode 1 expects an AccountSelectorAdapter owner and a BaseUser item. Any other mode
 * expects a Fragment owner hosted by MainActivity and a ProductDetails item. A mismatched pair
 * fails with a ClassCastException on the first click.
 */
package today.unfollow.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ProductDetails;

import java.util.Collections;

import net.socialhub.twitter.web.utility.Helper;

import today.unfollow.android.adapter.AccountSelectorAdapter;
import today.unfollow.android.entity.BaseUser;

/**
 * Mode 1: a row of the account switcher; makes that account the current one and restarts MainActivity, as
 * MainActivity.handleIntent does. Mode 2: a product button of ProFragment; starts the purchase of
 * that product with its first offer.
 */
public final class ItemClickListener implements View.OnClickListener {
    /**
     * Cast in onClick according to mode, so its runtime type must match the mode passed to the
     * constructor.
     */
    public final Object owner;
    public final int mode;
    public final Object item;

    public ItemClickListener(Object owner, int mode, Object item) {
        this.owner = owner;
        this.mode = mode;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Every mode other than 1 takes the purchase path, not just mode 2.
        switch (mode) {
            case 1: {
                BaseUser user = (BaseUser) item;
                Context context = ((AccountSelectorAdapter) owner).context;
                // This is the same preference file, and below the same key, that
                // AppConstants.isConnected reads the current user from.
                SharedPreferences.Editor editor = context.getSharedPreferences("UNFOLLOW_TODAY_PREF", Context.MODE_PRIVATE).edit();
                // The account is set in memory as well as in preferences, so readers of
                // MainActivity.currentUser see it at once.
                MainActivity.currentUser = user;
                editor.putString("PREF_GET_CURRENT_USER", user.userId);
                editor.putString("PREF_COOKIE_STORE", Helper.b(user.cookie));
                // commit writes synchronously, so the preferences already hold the new account
                // when MainActivity is started below.
                editor.commit();
                Intent refresh = new Intent(context, MainActivity.class);
                // NEW_TASK is required because the adapter's context need not be an activity, and
                // starting an activity from a non-activity context needs this flag.
                refresh.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(refresh);
                break;
            }
            default: {
                ProductDetails product = (ProductDetails) item;
                // The billing client lives on MainActivity, so the fragment must be attached to
                // that activity when clicked.
                MainActivity activity = (MainActivity) ((Fragment) owner).requireActivity();
                // The offer token always comes from the first subscription offer, so other offers
                // of the product are never chosen here.
                BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken())
                        .build();
                activity.billingClient.launchBillingFlow(activity,
                        BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(params)).build());
            }
        }
    }
}

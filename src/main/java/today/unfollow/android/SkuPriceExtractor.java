package today.unfollow.android;

import com.android.billingclient.api.SkuDetails;

import java.util.function.Function;

/**
 * Sort key is the product's "price" text, compared as a String. optString never returns null, so
 * the comparator never sees a null key.
 */
public final class SkuPriceExtractor implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((SkuDetails) obj).b.optString("price");
    }
}

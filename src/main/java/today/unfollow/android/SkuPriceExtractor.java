package today.unfollow.android;

import com.android.billingclient.api.SkuDetails;

import java.util.function.Function;

/**
 * Sort key is the product's price amount (in micros), so cheaper products come first.
 */
public final class SkuPriceExtractor implements Function {
    @Override
    public final Object apply(Object obj) {
        return ((SkuDetails) obj).getPriceAmountMicros();
    }
}

/*
 * Shows one full-width button for each subscription product in MainActivity.cachedList, inside
 * lowerLayout. onCreateView builds the buttons once, each labelled with the product title, its
 * name and the first pricing phase, and each wired to an ItemClickListener. The binding lives only
 * between onCreateView and onDestroyView.
 */
package today.unfollow.android.ui.pro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;

import java.util.List;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.ItemClickListener;
import today.unfollow.android.MainActivity;
import today.unfollow.x.databinding.FragmentProBinding;

/**
 * Lists the products in MainActivity.cachedList, one full-width button each, inside
 * lowerLayout.
 */
public class ProFragment extends Fragment {

  /**
   * Set in onCreateView and reset to null in onDestroyView, so it is valid only while the view
   * exists.
   */
  public FragmentProBinding binding;
  /**
   * Index used both for the first subscription offer and for the first pricing phase of that
   * offer.
   */
  public static final int defaultValue = 0;

  @Override
  public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_pro, container, false);
    binding = FragmentProBinding.bind(rootView);
      // When the cache is null, no buttons are created and the layout stays empty.
      if (MainActivity.cachedList != null) {
        for (Object item : MainActivity.cachedList) {
          ProductDetails product = (ProductDetails) item;
          MaterialButton button = new MaterialButton(requireContext(), null);
          String buttonTxt = product.getTitle();
          List<ProductDetails.SubscriptionOfferDetails> offerDetails = product.getSubscriptionOfferDetails();
          // A product without subscription offers gets a button that is never added, so it does
          // not appear.
          if (offerDetails != null) {
            ProductDetails.PricingPhases pricingPhases = offerDetails.get(defaultValue).getPricingPhases();
            String price = pricingPhases.getPricingPhaseList().get(defaultValue).getFormattedPrice();
            String period = pricingPhases.getPricingPhaseList().get(defaultValue).getPriceCurrencyCode();
            String freq = pricingPhases.getPricingPhaseList().get(defaultValue).getBillingPeriod();
            // The button reads as three lines: title, product name, then "price code - period",
            // for example "Monthly\nPro\n$2.99 USD - P1M".
            buttonTxt = buttonTxt + "\n" + product.getName() + "\n" + price + " " + period + " - " + freq;

            button.setText(buttonTxt);
            LinearLayout.LayoutParams l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            binding.lowerLayout.addView(button, l);

            // The click listener gets the fragment, the value 2 and the product whose price is
            // shown.
            button.setOnClickListener(new ItemClickListener(this,2, product));
          }
        }
      }

    // The view returned is upperLayout from the binding, not the inflated root.
    return binding.upperLayout;
  }


  @Override
  public final void onDestroyView() {
    super.onDestroyView();
    binding = null;
  }
}

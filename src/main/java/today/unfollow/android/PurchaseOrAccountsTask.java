/*
 * Runs one of two UI jobs on the activity, picked by mode. Mode 0 treats the items as billing
 * products and shows a dialog with one button per product, cheapest first, plus a cancel button.
 * Any other mode treats the items as accounts. It shows them in the account list and wires the
 * account toggle and the two account action buttons.
 */
package today.unfollow.android;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.android.billingclient.api.SkuDetails;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import net.bralelor.unfollowtools.R;

import today.unfollow.android.adapter.AccountSelectorAdapter;
import today.unfollow.x.databinding.AlertdialogBillingBinding;

public final class PurchaseOrAccountsTask implements Runnable {
    /**
     * 0 selects the purchase dialog; every other value selects the account list setup.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * Raw list whose element type depends on mode: SkuDetails for mode 0, otherwise whatever
     * AccountSelectorAdapter accepts.
     */
    public final List items;

    public PurchaseOrAccountsTask(MainActivity activity, List items, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.items = items;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        List list = this.items;
        MainActivity mainActivity = this.activity;
        switch (mode) {
            case 0:
                View inflate = mainActivity.getLayoutInflater().inflate(R.layout.alertdialog_billing, null, false);
                if (inflate == null) {
                    throw new NullPointerException("rootView");
                }
                LinearLayout linearLayout = (LinearLayout) inflate;
                AlertdialogBillingBinding alertdialogBillingBinding = new AlertdialogBillingBinding(linearLayout, linearLayout);
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(mainActivity);
                materialAlertDialogBuilder.setView(linearLayout);
                materialAlertDialogBuilder.setNegativeButton(R.string.dp_cancel, new DismissClickListener(1));
                // The dialog is created before the buttons are added so that each button's
                // listener can hold it. The buttons go into the binding's content layout, which is
                // already the dialog's view.
                AlertDialog dialog = materialAlertDialogBuilder.create();
                // Sorts the caller's list in place by price in micros, ascending. Example:
                // products at 4990000 and 990000 micros end up with the 990000 one first.
                Collections.sort(list, Comparator.comparing(new SkuPriceExtractor()));
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    SkuDetails skuDetails = (SkuDetails) iterator.next();
                    MaterialButton materialButton = new MaterialButton(mainActivity, null);
                    String title = skuDetails.getTitle();
                    // The label spans three lines: title, description, then price, currency code
                    // and period, e.g. "€1.99 EUR - P1M" on the last line.
                    materialButton.setText(title + "\n" + skuDetails.getDescription() + "\n" + skuDetails.getPrice() + " " + skuDetails.getPriceCurrencyCode() + " - " + skuDetails.getSubscriptionPeriod());
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    alertdialogBillingBinding.content.addView(materialButton, layoutParams);
                    materialButton.setOnClickListener(new SubscriptionUpdateClickListener(mainActivity, skuDetails, dialog));
                }
                // With an empty list the dialog still opens, showing only the cancel button.
                dialog.show();
                return;
            default:
                AccountSelectorAdapter accountSelectorAdapter = new AccountSelectorAdapter(list);
                mainActivity.binding.accountList.setAdapter(accountSelectorAdapter);
                mainActivity.binding.accountList.setLayoutManager(new LinearLayoutManager(mainActivity));
                // The three click listeners share the activity and differ only in the code passed
                // (2, 3, 4).
                mainActivity.binding.accountToggle.setOnClickListener(new MainClickListener(2, mainActivity));
                mainActivity.binding.accountActions.setVisibility(View.VISIBLE);
                mainActivity.binding.accountActionPrimary.setOnClickListener(new MainClickListener(3, mainActivity));
                mainActivity.binding.accountActionSecondary.setOnClickListener(new MainClickListener(4, mainActivity));
        }
    }
}

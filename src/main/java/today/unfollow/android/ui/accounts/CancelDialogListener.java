/*
 * Dialog button listener that only cancels the dialog it belongs to.
 */
package today.unfollow.android.ui.accounts;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}

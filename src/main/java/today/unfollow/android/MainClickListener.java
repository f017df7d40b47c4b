/*
 * Dispatches view clicks by mode, and the payload's type depends on the mode: modes 0 to 4 expect
 * the MainActivity, the default expects a LoginRedirectReceiver, and a mismatch fails with
 * ClassCastException. The modes open the store page, the account list or the web login, or hide
 * the promo banner.
 */
package today.unfollow.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import today.unfollow.android.activity.LoginWebviewActivity;
import today.unfollow.android.sqlite.DBException;
import today.unfollow.android.sqlite.entities.User;

public final class MainClickListener implements View.OnClickListener {
	public final Object payload;
	public final int mode;

	public MainClickListener(final int mode, final Object payload) {
		this.mode = mode;
		this.payload = payload;
	}

	@Override
	public void onClick(final View view) {
		switch (mode) {
			case 0: {
				MainActivity activity = (MainActivity) this.payload;

				try {
					// Any exception from starting the view intent, such as no app able to open the
					// link, is printed and the click ends quietly.
					Uri googleMarketUri =
							android.net.Uri.parse("https://play.google.com/store/apps/details?id=today.unfollow.x");
					Intent googlePlayIntent =
							new Intent("android.intent.action.VIEW", googleMarketUri);
					activity.startActivity(googlePlayIntent);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			}

			case 1: {
				MainActivity activity = (MainActivity) this.payload;

				activity.binding.drawerLayout.closeDrawers();

				try {
					// Users are read on the calling thread, then PurchaseOrAccountsTask mode 1 is
					// posted to the main looper, so it runs after this handler returns.
					ArrayList users = new User(activity).getAll();
					Looper mainLooper = Looper.getMainLooper();
					PurchaseOrAccountsTask runnable = new PurchaseOrAccountsTask(activity, users, 1);
					Handler handler = new Handler(mainLooper);
					handler.post(runnable);

				} catch (DBException e) {
					// A database failure is rethrown unchecked and propagates out of onClick.
					throw new RuntimeException(e);
				}

				break;
			}

			case 2: {

				MainActivity activity = (MainActivity) this.payload;

				Context context = activity;
				Intent loginWeb = new Intent(context, LoginWebviewActivity.class);
				context.startActivity(loginWeb);
				break;
			}

			case 3:
				final MainActivity activity = (MainActivity) this.payload;
				activity.binding.promoBanner.setVisibility(View.GONE);
				break;

			case 4:
				final MainActivity mainActivity = (MainActivity) this.payload;
				mainActivity.binding.promoBanner.setVisibility(View.GONE);
				break;

			default:
				LoginRedirectReceiver receiver = (LoginRedirectReceiver) this.payload;

				MainActivity hostActivity = receiver.mainActivity;
				Intent loginWebIntent =
						new Intent(hostActivity, LoginWebviewActivity.class);
				hostActivity.startActivity(loginWebIntent);
				// The host activity is finished after the login screen starts, so back does not
				// return to it.
				hostActivity.finish();
		}
	}
}

package today.unfollow.android;

import android.os.Handler;
import android.os.Looper;

import androidx.preference.Preference;

import java.util.HashMap;

import net.socialhub.twitter.web.utility.CookieFlow;

import today.unfollow.android.activity.LoginActivity;
import today.unfollow.android.api.XApi;
import today.unfollow.android.helper.Consent;
import today.unfollow.android.helper.StatsHelper;
import today.unfollow.android.ui.settings.SettingsFragment;
import today.unfollow.android.ui.stats.StatsFragment;

/**
 * Mode 15: the credential login's flow result, handed to LoginActivity on the UI thread. Mode 16:
 * the ads-settings entry, which opens the consent form. Mode 17: the stats, bound to StatsFragment
 * on the UI thread.
 */
public final class UiCallbacks implements XApi.CookieCallBack, Preference.OnPreferenceClickListener, StatsHelper.Graph {
    public final int mode;
    public final Object owner;

    public UiCallbacks(int mode, Object owner) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onCookie(CookieFlow cookieFlow, String username) {
        new Handler(Looper.getMainLooper()).post(() -> LoginActivity.onFlowResult((LoginActivity) owner, cookieFlow, username));
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        new Consent().requestConsent(((SettingsFragment) owner).requireActivity(), true);
        return true;
    }

    @Override
    public void draw(HashMap dataset) {
        new Handler(Looper.getMainLooper()).post(() -> StatsFragment.bindChartData((StatsFragment) owner, dataset));
    }
}

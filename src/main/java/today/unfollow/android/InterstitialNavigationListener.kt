/*
 * Counts visits to nine list and stats destinations in the shared MainActivity.navigationCount.
 * When the count reaches 10, it resets it to 0 and shows an interstitial, so one ad follows every
 * tenth counted visit. Other destinations leave the count unchanged.
 */
package today.unfollow.android

import android.os.Bundle

import androidx.navigation.NavController
import androidx.navigation.NavDestination

import net.bralelor.unfollowtools.R

import today.unfollow.android.ads.Interstitials

class InterstitialNavigationListener(val activity: MainActivity) :
    NavController.OnDestinationChangedListener {
    override fun onDestinationChanged(
        controller: NavController, destination: NavDestination, arguments: Bundle?
    ) {
        when (destination.id) {
            R.id.nav_no_follow_back, R.id.nav_unfollow, R.id.nav_fan, R.id.nav_follow, R.id.nav_mutual_friends, R.id.nav_blocked, R.id.nav_muted, R.id.nav_stats, R.id.nav_inactive -> MainActivity.navigationCount++
        }

        if (MainActivity.navigationCount >= 10) {
            MainActivity.navigationCount = 0
            Interstitials(activity).showAd()
        }
    }
}

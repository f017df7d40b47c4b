/*
 * Hosts the main drawer screen for the signed-in account and wires billing, background refresh
 * work and broadcast listeners around it. onCreate reads the current account id from shared
 * preferences and loads the BaseUser from the database, and it sends the user to login if either
 * step fails. It then builds the views, connects billing, sets up navigation, verifies the account
 * on a background thread and schedules two unique periodic workers for the account. The companion
 * object holds process-wide state shared with BillingSetupListener and
 * InterstitialNavigationListener. Receivers registered in onCreate turn broadcasts into snackbars,
 * ads, refresh threads and header updates, and onDestroy releases them.
 */
package today.unfollow.android

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.Navigation
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.bumptech.glide.Glide
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.suddenh4x.ratingdialog.AppRating
import com.suddenh4x.ratingdialog.preferences.RatingThreshold

import java.util.ArrayList
import java.util.Arrays
import java.util.Date
import java.util.HashSet
import java.util.concurrent.TimeUnit

import net.bralelor.unfollowtools.R
import net.socialhub.twitter.web.utility.EndPoints
import net.socialhub.twitter.web.utility.Helper

import today.unfollow.android.activity.AboutActivity
import today.unfollow.android.activity.BaseActivity
import today.unfollow.android.activity.LoginWebviewActivity
import today.unfollow.android.activity.SettingsActivity
import today.unfollow.android.ads.Interstitials
import today.unfollow.android.api.XApi
import today.unfollow.android.entity.BaseUser
import today.unfollow.android.entity.TwitterError
import today.unfollow.android.job.RefreshFollowersFollowingWorker
import today.unfollow.android.job.RefreshMutedBlockedWorker
import today.unfollow.android.receiver.NetworkStateReceiver
import today.unfollow.android.sqlite.DBException
import today.unfollow.android.sqlite.entities.User
import today.unfollow.android.ui.accounts.AccountsFragment
import today.unfollow.x.databinding.ActivityMainBinding
import today.unfollow.x.databinding.NavHeaderMainBinding

class MainActivity : BaseActivity(), PurchasesUpdatedListener,
    NetworkStateReceiver.NetworkStateReceiverListener {

    /**
     * Created in onCreate before startConnection. BillingSetupListener, onPurchasesUpdated and the
     * menu_pro branch all use it, and most of them dereference it with !!.
     */
    @JvmField
    var billingClient: BillingClient? = null
    var appBarConfiguration: AppBarConfiguration? = null
    @JvmField
    var binding: ActivityMainBinding? = null
    var networkReceiver: NetworkStateReceiver? = null

    /**
     * BillingSetupListener reads this to allow reconnect attempts only while the value is below 3.
     */
    @JvmField
    var retryCount = 0

    /**
     * Inflated in onCreate and added to the NavigationView as its header. updateHeader writes the
     * account's image, names and counts into it.
     */
    var navHeaderBinding: NavHeaderMainBinding? = null
    /**
     * NavigationUI gets the first chance at the up button, using the drawer-aware configuration.
     * The default behaviour runs only when NavigationUI does not navigate. appBarConfiguration
     * must already have been built in onCreate.
     */
    override fun onSupportNavigateUp(): Boolean {
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
        val configuration = appBarConfiguration
        val navigationUpResult = NavigationUI.navigateUp(navController, configuration!!)

        return if (navigationUpResult) {
            true
        } else {
            super.onSupportNavigateUp()
        }
    }

    /**
     * Acts on the ARG_REFRESH_UNFOLLOWERS extra, which holds an account user id. If the id matches
     * the current user, ignoring case, the drawer's unfollow item is triggered. Otherwise that
     * account becomes current: its id and processed cookie are saved, and MainActivity is started
     * again with the same extra. On that second pass the ids match and the first branch runs.
     */
    fun handleIntent(intent: Intent?) {
        if (intent != null && intent.extras != null) {
            if (intent.extras!!.containsKey("ARG_REFRESH_UNFOLLOWERS")) {
                val accountUserId = intent.extras!!.getString("ARG_REFRESH_UNFOLLOWERS", null)
                if (accountUserId != null) {
                    if (accountUserId.equals(currentUser!!.userId, ignoreCase = true)) {
                        binding!!.navView.menu.performIdentifierAction(
                            R.id.nav_unfollow,
                            0
                        )
                    } else {
                        val preferences =
                            getSharedPreferences("UNFOLLOW_TODAY_PREF", MODE_PRIVATE)
                        val editor = preferences.edit()
                        try {
                            // A DBException here is rethrown as a RuntimeException, so a failed
                            // lookup ends the call without touching preferences.
                            currentUser = User(this).findByUserId(accountUserId)
                            val bundle = Bundle()
                            bundle.putString("ARG_REFRESH_UNFOLLOWERS", currentUser!!.userId)
                            editor.putString("PREF_GET_CURRENT_USER", currentUser!!.userId)
                            editor.putString(
                                "PREF_COOKIE_STORE",
                                Helper.b(currentUser!!.cookie)
                            )
                            // commit writes synchronously, so the onCreate of the activity started
                            // below reads the new PREF_GET_CURRENT_USER.
                            editor.commit()
                            val refresh = Intent(this, MainActivity::class.java)
                            refresh.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            refresh.putExtras(bundle)
                            startActivity(refresh)
                        } catch (e: DBException) {
                            throw RuntimeException(e)
                        }
                    }
                }
            }
        }
    }

    /**
     * Enqueues a single RefreshFollowersFollowingWorker run with the current account id as
     * ARG_ACCOUNT_ID. The run is requested as expedited work. When the expedited quota is used up,
     * WorkManager runs it as ordinary work instead of dropping it. The method does nothing when no
     * account or user id is loaded.
     */
    fun startRefreshWork() {
        if (currentUser != null && currentUser!!.userId != null) {
            val data: Data = Data.Builder()
                .putString(
                    "ARG_ACCOUNT_ID",
                    currentUser!!.userId
                )
                .build()
            val request = OneTimeWorkRequest.Builder(
                RefreshFollowersFollowingWorker::class.java
            )
                .setInputData(data)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                .build()

            val workManager: WorkManager = WorkManager.getInstance(this)
            workManager.enqueue(listOf<OneTimeWorkRequest>(request))
        }
    }

    /**
     * Handles INTENT_TWITTER_ERROR broadcasts whose RECEIVE_TWITTER_ERROR flag is true; both the
     * error and the account must be present. The error list is scanned for code 32, and the first
     * match shows an indefinite snackbar with a login action; break skips any later entries.
     * Inside this object, this refers to the anonymous LoginRedirectReceiver, so MainClickListener
     * receives the receiver, not the activity.
     */
    val twitterErrorReceiver: BroadcastReceiver = object : LoginRedirectReceiver(this) {
        override fun onReceive(context: Context?, intent: Intent?) {
            val extras = intent!!.extras
            if (extras != null && extras.getBoolean("RECEIVE_TWITTER_ERROR", false)) {
                val error = extras.getSerializable("ARG_TWITTER_ERROR") as TwitterError?
                val account = extras.getSerializable("ARG_TWITTER_ACCOUNT") as BaseUser?

                if (error != null) {
                    val errors = error.errors
                    if (errors != null && account != null) {
                        for (errorJson in errors) {
                            if (errorJson.code == 32) {
                                val s = Snackbar.make(
                                    binding!!.root,
                                    getString(R.string.authentication_error, account.account.i()),
                                    Snackbar.LENGTH_INDEFINITE
                                )
                                s.setAction(
                                    getString(R.string.login),
                                    MainClickListener(5, this)
                                )
                                s.show()
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows an interstitial for each INTENT_TWITTER_START_ADS broadcast whose
     * RECEIVE_TWITTER_START_ADS flag is true.
     */
    val twitterAdsReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val extras = intent.extras
            if (extras != null && extras.getBoolean("RECEIVE_TWITTER_START_ADS", false)) {
                Interstitials(this@MainActivity).showAd()
            }
        }
    }

    /**
     * On an INTENT_TWITTER_REFRESH broadcast flagged RECEIVE_TWITTER_REFRESH, starts
     * RefreshProgressTask on a new thread with a fresh one-element IntArray, as onCreate does.
     * Nothing happens while no account is loaded.
     */
    val twitterRefreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val extras = intent!!.extras
            if (extras != null && extras.getBoolean("RECEIVE_TWITTER_REFRESH", false)) {
                if (currentUser != null) {
                    val refreshValues = IntArray(1)
                    Thread(
                        RefreshProgressTask(
                            this@MainActivity, refreshValues, 0
                        )
                    ).start()
                }
            }
        }
    }

    /**
     * Local receiver for RECEIVE_REFRESH_ACTION that reads three boolean extras. A worker or menu
     * flag starts MainTask(0) on a background thread, and the header flag redraws the drawer
     * header. The worker flag also rebuilds an AccountsFragment whose account list is null or
     * empty.
     */
    val refreshReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            val extras = intent!!.extras
            if (extras != null) {
                val refreshHeader = extras.getBoolean("ARG_REFRESH_HEADER", false)
                val refreshWorker = extras.getBoolean("ARG_REFRESH_WORKER", false)
                val refreshDatabase = extras.getBoolean("ARG_REFRESH_MENU", false)

                if (refreshWorker || refreshDatabase) {
                    Thread(MainTask(0, this@MainActivity)).start()
                }

                if (refreshHeader) {
                    // updateHeader touches views; LocalBroadcastManager delivers to its receivers
                    // on the main thread, so calling it directly here is allowed.
                    updateHeader()
                }

                if (refreshWorker) {
                    val navHostFragment =
                        supportFragmentManager.findFragmentById(R.id.nav_host_fragment_content_main)
                    if (navHostFragment != null) {
                        val fragmentManager = navHostFragment.childFragmentManager
                        // Only the nav host's first child fragment is checked.
                        if (!fragmentManager.fragments.isEmpty()) {
                            val currentFragment = fragmentManager.fragments[0]
                            if (currentFragment is AccountsFragment) {
                                if (currentFragment.accounts == null || currentFragment.accounts!!.size <= 0) {
                                    // Detaching and then reattaching in two separate commits
                                    // destroys and recreates the fragment's view, which lets an
                                    // empty accounts list load again.
                                    var detachTransaction = fragmentManager.beginTransaction()
                                    detachTransaction.detach(currentFragment)
                                    detachTransaction.commit()

                                    detachTransaction = fragmentManager.beginTransaction()
                                    detachTransaction.attach(currentFragment)
                                    detachTransaction.commit()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Purchase-update callback. Only auto-renewing purchases that are not pending count. Each one
     * not yet acknowledged gets an acknowledge request with an empty result callback. Any response
     * other than OK, or a null list, shows the generic error toast.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null
        ) {
            for (purchase in purchases) {
                if (purchase.isAutoRenewing) {
                    val state = purchase.purchaseState
                    if (state != Purchase.PurchaseState.PENDING) {
                        if (!purchase.isAcknowledged) {
                            val pt = purchase.purchaseToken
                            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(pt)
                                .build()
                            billingClient!!.acknowledgePurchase(
                                acknowledgePurchaseParams
                            ) { }
                        }
                        // Called for every qualifying purchase, including one whose acknowledge
                        // request was just sent and has not completed.
                        onPurchaseCompleted()
                    }
                }
            }
        } else {
            Toast.makeText(
                this, getString(R.string.error_occurred),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Sets the shared ad-free flag, then posts MainTask(2) to the UI thread, so the method can be
     * called from a billing callback thread.
     */
    fun onPurchaseCompleted() {
        adFreeActive = true
        runOnUiThread(MainTask(2, this))
    }

    /**
     * Fills the drawer header from currentUser, which must be loaded, as must navHeaderBinding.
     * The method returns at once while the activity is finishing. Glide loads the image only into
     * a live activity.
     */
    fun updateHeader() {
        if (isFinishing) {
            return
        }
        if (!isDestroyed() && !isFinishing) {
            Glide.with(this)
                .`as`(Drawable::class.java)
                .load(currentUser!!.account.h())
                .into(navHeaderBinding!!.imageView)
        }
        navHeaderBinding!!.name.text = currentUser!!.account.f()
        navHeaderBinding!!.userName.text = currentUser!!.account.i()
        navHeaderBinding!!.followersCount.text =
            currentUser!!.account.c().toString()
        navHeaderBinding!!.followingCount.text =
            currentUser!!.account.d().toString()
        navHeaderBinding!!.tweetsCount.text =
            currentUser!!.account.k().toInt().toString()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Later steps read currentUser with !!, so everything after the login check assumes an account
     * was found.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Either the login flow or handleIntent stored this id, and it decides which account the
        // screen opens.
        val preferences = getSharedPreferences("UNFOLLOW_TODAY_PREF", MODE_PRIVATE)
        val accountId =
            preferences.getString("PREF_GET_CURRENT_USER", null)

        EndPoints.a(this)

        // With no stored id, the login screen opens and this activity finishes before any view or
        // receiver is set up.
        if (accountId == null) {
            startActivity(Intent(this, LoginWebviewActivity::class.java))
            finish()
            return
        } else {
            try {
                currentUser = User(this).findByUserId(accountId)
            } catch (e: DBException) {
                // A DBException is only printed. currentUser then keeps whatever value the
                // companion object already held, and the null check below works on that value.
                e.printStackTrace()
            }
            if (currentUser == null) {
                startActivity(Intent(this, LoginWebviewActivity::class.java))
                finish()
                return
            }
        }

        // The activity becomes the only listener in a new set before the receiver is registered
        // for connectivity broadcasts. onDestroy removes it again.
        networkReceiver = NetworkStateReceiver()
        networkReceiver!!.listeners = HashSet()
        networkReceiver!!.listeners.add(this)
        registerReceiver(networkReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later, asks for the notification permission with
            // MainCallbacks(this, 0) handling the result. registerForActivityResult must be called
            // before the activity is started, which holds inside onCreate.
            registerForActivityResult(ActivityResultContracts.RequestPermission(),
                MainCallbacks(this, 0)
            ).launch(
                Manifest.permission.POST_NOTIFICATIONS
            )
        }
        binding = ActivityMainBinding.inflate(
            layoutInflater
        )
        setContentView(binding!!.root)
        setSupportActionBar(binding!!.toolbar)

        // The header has its own binding because it is added to the NavigationView at runtime, so
        // its views are reached through navHeaderBinding, not binding.
        navHeaderBinding = NavHeaderMainBinding.inflate(layoutInflater)
        val headerLayout = navHeaderBinding!!.root
        binding!!.navView.addHeaderView(headerLayout)

        binding!!.newAppIndicator.setOnClickListener(
            MainClickListener(0, this)
        )
        navHeaderBinding!!.actionButton.setOnClickListener(
            MainClickListener(1, this)
        )

        // Purchase updates reach onPurchasesUpdated, and pending purchases are enabled for
        // one-time products. adFreeActive is cleared before connecting, so it becomes true again
        // only when a purchase callback sets it.
        billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases(
                PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
            )
            .build()
        adFreeActive = false
        billingClient!!.startConnection(BillingSetupListener(this))

        // These nine destinations are top level, so the toolbar shows the drawer icon on each of
        // them instead of an up arrow. They are the same nine that InterstitialNavigationListener
        // counts.
        val topLevelDestinations: MutableSet<Int> = HashSet()
        topLevelDestinations.add(R.id.nav_no_follow_back)
        topLevelDestinations.add(R.id.nav_unfollow)
        topLevelDestinations.add(R.id.nav_fan)
        topLevelDestinations.add(R.id.nav_follow)
        topLevelDestinations.add(R.id.nav_mutual_friends)
        topLevelDestinations.add(R.id.nav_muted)
        topLevelDestinations.add(R.id.nav_inactive)
        topLevelDestinations.add(R.id.nav_blocked)
        topLevelDestinations.add(R.id.nav_stats)

        appBarConfiguration = AppBarConfiguration.Builder(topLevelDestinations)
            .setOpenableLayout(binding!!.drawerLayout)
            .build()
        val navController = Navigation.findNavController(this, R.id.nav_host_fragment_content_main)
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration!!)
        NavigationUI.setupWithNavController(binding!!.navView, navController)
        // Every destination change passes through this listener, which counts visits toward the
        // next interstitial.
        navController.addOnDestinationChangedListener(InterstitialNavigationListener(this))
        // Runs after navigation setup, because the matching-account branch of handleIntent
        // triggers a drawer menu action.
        handleIntent(intent)

        updateHeader()

        // MainTask(0) runs off the main thread here; refreshReceiver starts the same task.
        val accountRefresh: Runnable = MainTask(0, this)
        Thread(accountRefresh).start()

        // Re-saves the processed cookie for the current account on every launch, synchronously
        // through commit.
        val editor = preferences.edit()
        editor.putString(
            "PREF_COOKIE_STORE",
            Helper.b(currentUser!!.cookie)
        )
        editor.commit()
        // before the verification below, whose header refresh comes through it
        LocalBroadcastManager.getInstance(this).registerReceiver(
            refreshReceiver,
            IntentFilter("RECEIVE_REFRESH_ACTION")
        )
        val twitterAPi =
            XApi(
                this, currentUser!!.cookie
            )
        val screenName = currentUser!!.account.i()
        // Receives the verification result on the background thread. A returned user replaces
        // currentUser and is saved with a header refresh. A null result posts
        // MainCallbacks.onGraphRoot(null) to the UI thread. error ignores its argument.
        val callback: ScreeningCallback<BaseUser?> =
            object : ScreeningCallback<BaseUser?> {
                override fun callback(data: BaseUser?) {
                    if (data != null) {
                        currentUser = data
                        currentUser!!.saveAndRefreshHeader(this@MainActivity)
                    } else {
                        runOnUiThread { MainCallbacks(this@MainActivity, 0).onGraphRoot(null) }
                    }
                }

                override fun error(tr: Throwable?) {}
            }
        // Verification is skipped when screenName is null. Only IllegalStateException from
        // verifyAccount is caught and passed to error.
        if (screenName != null) {
            Thread {
                try {
                    val user = twitterAPi.verifyAccount(screenName)
                    callback.callback(user)
                } catch (e: IllegalStateException) {
                    callback.error(e)
                }
            }.start()
        }

        // A second launcher for the same permission, with MainCallbacks(this, 1) handling the
        // result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerForActivityResult(ActivityResultContracts.RequestPermission(),
                MainCallbacks(this, 1)).launch(
                Manifest.permission.POST_NOTIFICATIONS
            )
        }

        // Schedules two periodic jobs for the account, each every 15 minutes (WorkManager's
        // minimum interval) and only on a connected network. The unique names end with the user
        // id: for id 123, the first is WORKER_REFRESH_FOLLOW_UNFOLLOW123. Each account therefore
        // gets its own pair, and KEEP leaves an existing schedule with the same name running
        // across launches.
        if (currentUser != null) {
            val idUnique = "WORKER_REFRESH_FOLLOW_UNFOLLOW" + currentUser!!.userId
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            val data: Data = Data.Builder()
                .putString("ARG_ACCOUNT_ID", currentUser!!.userId)
                .build()
            val request = PeriodicWorkRequest.Builder(RefreshFollowersFollowingWorker::class.java, 15, TimeUnit.MINUTES)
                .addTag(idUnique)
                .setConstraints(constraints)
                .setInputData(data)
                .build()
            val instance: WorkManager = WorkManager.getInstance(this)
            instance.enqueueUniquePeriodicWork(idUnique, ExistingPeriodicWorkPolicy.KEEP, request)

            val idUniqueMuted = "WORKER_REFRESH_MUTED_BLOCKED" + currentUser!!.userId
            val requestMuted = PeriodicWorkRequest.Builder(RefreshMutedBlockedWorker::class.java, 15, TimeUnit.MINUTES)
                .addTag(idUniqueMuted)
                .setConstraints(constraints)
                .setInputData(data)
                .build()
            WorkManager.getInstance(this).enqueueUniquePeriodicWork(idUniqueMuted, ExistingPeriodicWorkPolicy.KEEP, requestMuted)
        }

        // These three receivers use RECEIVER_NOT_EXPORTED, so broadcasts from other apps do not
        // reach them. onDestroy unregisters them.
        ContextCompat.registerReceiver(
            this,
            twitterErrorReceiver, IntentFilter("INTENT_TWITTER_ERROR"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            twitterRefreshReceiver, IntentFilter("INTENT_TWITTER_REFRESH"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
        ContextCompat.registerReceiver(
            this,
            twitterAdsReceiver, IntentFilter("INTENT_TWITTER_START_ADS"),
            ContextCompat.RECEIVER_NOT_EXPORTED
        )

        // Starts the same RefreshProgressTask that the Twitter refresh broadcast starts, with its
        // own one-element counter array.
        if (currentUser != null) {
            val refreshValues = IntArray(1)
            Thread(
                RefreshProgressTask(
                    this, refreshValues, 0
                )
            ).start()
        }

        // Update information arrives asynchronously. AppUpdateSuccessListener receives the manager
        // so it can act on the result.
        val appUpdateManager = AppUpdateManagerFactory.create(this)
        appUpdateManager.appUpdateInfo.addOnSuccessListener(
            AppUpdateSuccessListener(
                this, appUpdateManager
            )
        )

        // Rating prompt through Google's in-app review once the launch and day conditions are met
        AppRating.Builder(this)
            .setMinimumLaunchTimes(10)
            .setMinimumDays(7)
            .setMinimumLaunchTimesToShowAgain(5)
            .setMinimumDaysToShowAgain(10)
            .setRatingThreshold(RatingThreshold.FOUR)
            .useGoogleInAppReview()
            .showIfMeetsConditions()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    /**
     * Releases the receivers registered in onCreate inside one try block. The first unregister
     * that throws IllegalArgumentException skips every later call. This happens when onCreate
     * returned early for login, because the error receiver was never registered.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (twitterErrorReceiver != null) {
                unregisterReceiver(twitterErrorReceiver)
            }
            if (twitterRefreshReceiver != null) {
                unregisterReceiver(twitterRefreshReceiver)
            }
            if (twitterAdsReceiver != null) {
                unregisterReceiver(twitterAdsReceiver)
            }
            // The activity leaves the listener set before the network receiver is unregistered.
            if (networkReceiver != null) {
                networkReceiver!!.listeners
                    .remove(this)
                unregisterReceiver(networkReceiver)
            }

            if (refreshReceiver != null) {
                LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver)
            }
        } catch (ignored: IllegalArgumentException) {
        }
    }

    /**
     * Handles the new intent's extras first. It then clears the extras, action, data and flags, so
     * a later read of this intent object finds nothing left to handle.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
        intent.replaceExtras(Bundle())
        intent.action = ""
        intent.data = null
        intent.flags = 0
    }

    /**
     * Dispatches toolbar menu items. Every handled branch returns true except menu_pro, which
     * starts its query and then falls through to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val packageName = this.packageName
        val value = item.itemId

        if (value == R.id.menu_logout) {
            // Logout first asks for confirmation in a dialog that names the account.
            // LoginDialogListener(this, 0) handles the confirm button.
            val alertDialogBuilder = MaterialAlertDialogBuilder(this)
            alertDialogBuilder.setTitle(R.string.menu_logout)
            alertDialogBuilder.setMessage(
                getString(
                    R.string.ad_delete_account_message, currentUser!!.account.i()
                )
            )

            alertDialogBuilder.setPositiveButton(R.string.menu_logout, LoginDialogListener(this,
                0
            ))
            alertDialogBuilder.setNegativeButton(R.string.dp_cancel,
                DismissClickListener(0
                ))
            alertDialogBuilder.create().show()
            return true
        } else if (value == R.id.menu_share) {
            // Builds a plain-text share message containing the store page address for this package
            // name.
            val sharingIntent = Intent(Intent.ACTION_SEND)
            sharingIntent.type = "text/plain"
            val urlApp = "https://play.google.com/store/apps/details?id=$packageName"
            val toSend =
                getString(R.string.action_share_content, urlApp)
            sharingIntent.putExtra(
                Intent.EXTRA_SUBJECT,
                getString(R.string.action_share_subject)
            )
            sharingIntent.putExtra(Intent.EXTRA_TEXT, toSend)
            startActivity(
                Intent.createChooser(
                    sharingIntent,
                    getString(R.string.action_share_tag)
                )
            )
            return true
        } else if (value == R.id.menu_refresh) {
            // Manual refresh is limited per account. The last refresh time is stored under
            // PREF_LAST_REFRESH followed by the account id. A refresh runs when no time is stored
            // or the stored time is more than 15 minutes old. A refresh from 20 minutes ago passes
            // the check; one from 10 minutes ago shows the already-updated toast.
            val preferences =
                getSharedPreferences("UNFOLLOW_TODAY_PREF", MODE_PRIVATE)
            val lastRefresh = preferences.getString(
                "PREF_LAST_REFRESH" + preferences.getString("PREF_GET_CURRENT_USER", null), null
            )
            if (lastRefresh != null) {
                val refreshDate =
                    Date(Date().time - TimeUnit.MINUTES.toMillis(15L))
                // parseDateTime's result is dereferenced with !!, so the stored string must parse.
                if (today.unfollow.android.helper.Helper.parseDateTime(this, lastRefresh)!!.before(refreshDate)) {
                    // An interstitial is shown before each manual refresh is queued.
                    Interstitials(this).showAd()
                    startRefreshWork()
                } else {
                    Toast.makeText(
                        applicationContext,
                        getString(R.string.data_already_updated),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Interstitials(this).showAd()
                startRefreshWork()
            }
            return true
        } else if (value == R.id.menu_settings) {
            val intent = Intent(this, SettingsActivity::class.java)
            startActivity(intent)
            overridePendingTransition(R.anim.slide_left, R.anim.slide_right)
            return true
        } else if (value == R.id.menu_about) {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
            return true
        } else if (value == R.id.menu_pro) {
            // The subscription purchase flow starts only when the billing client exists and is
            // ready; otherwise the item does nothing. The three ad-free ids are queried as
            // subscriptions, and MainCallbacks(this, 0) receives the details.
            if (billingClient != null && billingClient!!.isReady) {
                val skuList = ArrayList<String>()
                skuList.addAll(Arrays.asList(*adFreeProductIds))

                val skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build()
                billingClient!!.querySkuDetailsAsync(skuDetailsParams, MainCallbacks(this, 0))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Process-wide ad-free flag. onCreate clears it and onPurchaseCompleted sets it.
         */
        @JvmField
        var adFreeActive = false

        /**
         * The signed-in account, shared across activities. onCreate, handleIntent and the
         * verification callback replace it. Most methods here dereference it with !!, so it must
         * be loaded before they run.
         */
        @JvmField
        var currentUser: BaseUser? = null

        /**
         * Product details written by BillingSetupListener after setup. The list is typed with a
         * star projection, so readers must cast its elements.
         */
        @JvmField
        var cachedList: List<*>? = null

        /**
         * The same three subscription ids that BillingSetupListener queries, in a different order.
         * The menu_pro branch uses them.
         */
        @JvmField
        val adFreeProductIds = arrayOf("ad_free_subscription_2", "ad_free_one_month", "ad_free_one_year")

        @JvmField
        var refreshing = false

        /**
         * InterstitialNavigationListener increments this and resets it to 0 each time it reaches
         * 10.
         */
        @JvmField
        var navigationCount = 0
    }
}

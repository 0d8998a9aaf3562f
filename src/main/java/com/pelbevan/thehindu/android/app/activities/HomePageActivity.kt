/*
 * Hosts the main screen: a toolbar and a bottom navigation bar whose selection swaps one fragment
 * at a time into a single container, with the current fragment kept in selectedFragment. onCreate
 * first binds the views, then picks the starting issues screen from an optional deep link, wires
 * the navigation listener and asks Play for an immediate in-app update. onResume resumes any
 * update already in progress and refreshes the Piano user token once at least a day has passed.
 * Back presses, the login listener callbacks and the settings result all change tabs by setting
 * the navigation's selected item, so those changes run through the same listener.
 */
package com.pelbevan.thehindu.android.app.activities

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.clevertap.android.sdk.CleverTapAPI
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.fragments.CustomDownloadsFragment
import com.pelbevan.thehindu.android.app.fragments.FavoritesFragment
import com.pelbevan.thehindu.android.app.fragments.IssuesFragment
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.pelbevan.thehindu.android.app.fragments.WebViewFragment
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.piano.android.composer.Composer
import java.util.Date
import java.util.Objects

class HomePageActivity : AppCompatActivity(), ITriggerLoginListener {
    lateinit var settings: AppCompatImageView
    lateinit var toolbar: MaterialToolbar
    private lateinit var bottomNavigationView: BottomNavigationView

    /**
     * Fragment now shown in the container. The navigation listener compares its type to avoid
     * replacing a tab that is already showing, and onBackPressed reads it to decide whether to
     * leave. It is first assigned in onCreate, so reading it earlier throws.
     */
    lateinit var selectedFragment: Fragment

    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Request code 200, handed to startUpdateFlowForResult in both onCreate and onResume.
     */
    private val UPDATE_REQ_CODE = 200
    /**
     * Registered as a property so it exists at construction, because registerForActivityResult
     * must be called before the activity reaches STARTED.
     */
    private val requestPermissionLauncher = registerForActivityResult<String, Boolean>(
                                                ActivityResultContracts.RequestPermission(),
                                            ) { isGranted: Boolean -> }

    /**
     * Asks for POST_NOTIFICATIONS only when it is not yet granted and the system does not flag a
     * rationale. When the permission is already granted, nothing happens.
     */
    private fun enableNotifications() {
        // Check if notification permission is granted, and if not, request it
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS,
            ) !=
            PackageManager.PERMISSION_GRANTED
        ) {
            // Permission has not been granted, request it
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.POST_NOTIFICATIONS,
                )
            ) {
                // No rationale is shown and no request is made
            } else {
                // No explanation needed, request the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_page)
        // Must run before anything below touches bottomNavigationView or settings, since both are
        // lateinit and are assigned there.
        setUIProperties()

        val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        val clevertapDefaultInstance = Objects.requireNonNull(CleverTapAPI.getDefaultInstance(this))
        val cleverTapId = clevertapDefaultInstance?.getCleverTapID()
        // Copies the CleverTap ID into Firebase Analytics as the user property ct_objectId.
        firebaseAnalytics.setUserProperty("ct_objectId", cleverTapId)
        // Push Notification Opt-In
        enableNotifications()

        // Local variable that shadows the field; it is copied into the field just before the first
        // commit.
        var selectedFragment: Fragment

        val data = this.intent.data
        // The path must equal /editions, ignoring case. For /editions?reader=YES the reader value
        // matches yes ignoring case, so the issues screen gets yes as its first argument. A
        // missing reader gives null, whose equals returns false, so that link falls back to empty
        // arguments like any other link.
        if (data != null && data.path.equals("/editions", true)) {
            val st_or_io = data.getQueryParameter("reader")
            if(st_or_io.equals("yes", true)){
                selectedFragment = IssuesFragment.newInstance("yes", "")
            }else{
                selectedFragment = IssuesFragment.newInstance("", "")
            }
        } else {
            selectedFragment = IssuesFragment.newInstance("", "")
        }

        this.selectedFragment = selectedFragment
        // The first fragment is committed directly rather than through the navigation listener, so
        // no bottom-bar analytics event is logged for it.
        supportFragmentManager
            .beginTransaction()
            .replace(
                R.id.fragment_home_page_container,
                this.selectedFragment,
            ).commit()

        val activity = this
        // Every selection logs the bottom-bar events with the item title, even a tap on the tab
        // already shown. A fragment is replaced only when the current one has a different type, so
        // tapping the same tab keeps the existing fragment instance.
        bottomNavigationView.setOnItemSelectedListener { item ->
            EventClass.getInstance(activity).setBottomBar(SharedPreferencesUtil.getInstance(activity).getUID(), SharedPreferencesUtil.getInstance(activity).getUserState(), item.title.toString())
            StandardEventsClass.getInstance(activity).setBottomBar(item.title.toString())
            when (item.itemId) {
                R.id.action_home -> {
                    if (this.selectedFragment !is IssuesFragment) {
                        this.selectedFragment = IssuesFragment.newInstance("", "")
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_home_page_container,
                                this.selectedFragment,
                            ).commit()
                    }
                }
                R.id.action_new_downloads -> {
                    if (this.selectedFragment !is CustomDownloadsFragment) {
                        this.selectedFragment = CustomDownloadsFragment.newInstance("", "")
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_home_page_container,
                                this.selectedFragment,
                            ).commit()
                    }
                }
                R.id.action_favorites -> {
                    if (this.selectedFragment !is FavoritesFragment) {
                        this.selectedFragment = FavoritesFragment()
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_home_page_container,
                                this.selectedFragment,
                            ).commit()
                    }
                }
                R.id.action_settings -> {
                    if (this.selectedFragment !is SettingsFragment) {
                        this.selectedFragment = SettingsFragment.newInstance("", "")
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_home_page_container,
                                this.selectedFragment,
                            ).commit()
                    }
                }
                R.id.action_quiz -> {
                    if (this.selectedFragment !is WebViewFragment) {
                        this.selectedFragment =
                            WebViewFragment.newInstance(
                                "https://quiz.example/quizapp",
                                "",
                            )
                        supportFragmentManager
                            .beginTransaction()
                            .replace(
                                R.id.fragment_home_page_container,
                                this.selectedFragment,
                            ).commit()
                    }
                }
            }
            // Returning true marks the item as selected. Selections made in code through
            // selectedItemId, from onBackPressed, goToLogin and goToHome, also arrive here.
            true
        }
        // The quiz item is removed from the menu after the listener is set, and the settings view
        // is hidden.
        bottomNavigationView.menu.removeItem(R.id.action_quiz)
        settings.visibility = View.GONE

        if (data != null) data.path.equals("/quiz", true)

        // Analytics
        EventClass.getInstance(activity).setPageVisited("HomePageActivity", "Android", SharedPreferencesUtil.getInstance(activity).getInstallReferrer())

        // Check for updates
        appUpdateManager = AppUpdateManagerFactory.create(this)
        val appUpdateInfoTask = appUpdateManager?.appUpdateInfo

        // The immediate flow starts only when Play reports an update is available and the
        // IMMEDIATE type is allowed. If startUpdateFlowForResult throws, a No Internet toast is
        // shown and the exception is recorded to Crashlytics instead of ending the activity.
        appUpdateInfoTask?.addOnSuccessListener { appUpdateInfo ->
            val updateAvailability = appUpdateInfo.updateAvailability()
            val updateTypeAllowed = appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)
            if (updateAvailability == UpdateAvailability.UPDATE_AVAILABLE && updateTypeAllowed) {
                try {
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    UPDATE_REQ_CODE
                )
                }catch (e: Exception) {
                    Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show()
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(e)}
            }
        }
    }



    /**
     * Launches SettingsActivity through resultLauncher, so its result is routed to goToLogin or
     * goToHome.
     */
    private fun openSettings(view: View) {
        resultLauncher.launch(Intent(this, SettingsActivity::class.java))
    }

    /**
     * Only RESULT_OK with an ACTION extra of LOGIN or HOME changes the tab. Any other action, a
     * missing extra or a cancelled result leaves the screen unchanged. Both actions work by
     * selecting a bottom navigation item, which fires the item listener set in onCreate.
     */
    private var resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                try {
                    val data: Intent? = result.data
                    val action: String? = data?.getStringExtra("ACTION")
                    when (action) {
                        "LOGIN" -> {
                            goToLogin()
                        }

                        "HOME" -> {
                            goToHome()
                        }
                    }
                } catch (e: Exception) {
                    Toast.makeText(this, "No Internet", Toast.LENGTH_SHORT).show()
                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(e)
                }
            }
        }

    override fun onResume() {
        super.onResume()

        // Checks that the update is not stalled during 'onResume()'.

        appUpdateManager?.appUpdateInfo?.addOnSuccessListener { appUpdateInfo ->
            if (appUpdateInfo.updateAvailability()
                == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
            ) {
                // If an in-app update is already running, resume the update.
                try {
                // appUpdateManager is assigned in onCreate, which runs before onResume. When an
                // update started through this API is already in progress, the immediate flow is
                // started again to resume it. Failures here are only recorded, with no toast.
                appUpdateManager?.startUpdateFlowForResult(
                    appUpdateInfo,
                    AppUpdateType.IMMEDIATE,
                    this,
                    UPDATE_REQ_CODE
                )
                }catch (e: Exception) {

                    val crashlytics = FirebaseCrashlytics.getInstance()
                    crashlytics.recordException(e)}
            }
        }
        // Refresh Piano User Token
        try {
            // Runs only for a logged-in user with a network connection. The stored Piano token is
            // handed to the Composer first. It is then refreshed if no refresh timestamp is
            // stored, or if the stored one is at least 24*60*60*1000 = 86,400,000 ms old.
            if (CommonUtils.isUserLoggedIn(this) && CommonUtils.isNetworkConnected(this)) {
                val userToken = SharedPreferencesUtil.getInstance(this).getPianoToken()
                Composer.getInstance().userToken(userToken)
                val prev_Ref = SharedPreferencesUtil.getInstance(this).getRefreshTimestamp()
                if (prev_Ref.isNotEmpty()) {
                    // The stored value must parse as epoch milliseconds. A non-numeric string
                    // makes toLong throw, and the catch below records it to Crashlytics without
                    // refreshing.
                    val prev_Ref_date = Date(prev_Ref.toLong())
                    val current_date = Date()
                    val difference = current_date.time - prev_Ref_date.time
                    val diffDays = difference / (24 * 60 * 60 * 1000) % 365
                    // Example: a timestamp stored 90,000,000 ms before now gives a difference of
                    // 90,000,000, which is at least 86,400,000, so the token is refreshed. One
                    // stored an hour ago, 3,600,000 ms, is not refreshed.
                    if(difference >= 24 * 60 * 60 * 1000){
                        CommonUtils.refreshToken(this) { }
                    }
                }else{
                    // No timestamp is stored yet, so the token is refreshed at once.
                    CommonUtils.refreshToken(this) { }
                }
            }
        }catch (e: Exception) {
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.recordException(e)
        }

    }

    override fun onBackPressed() {
        // On any tab but issues, back selects the home tab, which replaces the fragment through
        // the listener, and asks ReviewUtility for an in-app review. Only on the issues tab does
        // back fall through to the default behaviour.
        if (selectedFragment !is IssuesFragment) {
            bottomNavigationView.selectedItemId = R.id.action_home
            val context: Context = this@HomePageActivity
            val manager: ReviewUtility = ReviewUtility.getInstance()
            manager.triggerInAppReview(context) { }
        } else {
            super.onBackPressed()
        }
    }

    private fun setUIProperties() {
        toolbar = findViewById(R.id.toolbar)
        bottomNavigationView = findViewById(R.id.bottom_navigation)
        bottomNavigationView.menu.findItem(R.id.action_home).setChecked(true)
        settings = findViewById(R.id.settings)
        // Rounds only the toolbar's two bottom corners, with a radius taken from a dimension
        // resource. The toolbar's background must be a MaterialShapeDrawable, or the cast throws
        // ClassCastException.
        val cornerRadius = resources.getDimension(com.valtalia.administration.R.dimen.dp20)
        val materialShapeDrawable = toolbar.background as MaterialShapeDrawable
        val shapeAppearanceModel =
            materialShapeDrawable.shapeAppearanceModel.toBuilder()
                .setBottomRightCorner(CornerFamily.ROUNDED, cornerRadius)
                .setBottomLeftCorner(CornerFamily.ROUNDED, cornerRadius)
                .build()
        materialShapeDrawable.shapeAppearanceModel = shapeAppearanceModel
        // Elevation is given in pixels, so the shadow depth varies with screen density.
        toolbar.elevation = 60.0f
    }

    /**
     * Both listener callbacks only change the selected item, so the switch to settings or home
     * happens in the item listener. Called before setUIProperties has run, the lateinit
     * bottomNavigationView throws.
     */
    override fun goToLogin() {
        bottomNavigationView.selectedItemId = R.id.action_settings
    }

    override fun goToHome() {
        bottomNavigationView.selectedItemId = R.id.action_home
    }

    /**
     * Returns true when any running process named after this package reports foreground
     * importance. A null process list from the ActivityManager counts as not in the foreground.
     */
    private fun isInForeground(context: Context): Boolean {
        val activityManager = context.getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val appProcesses = activityManager.runningAppProcesses ?: return false

        val packageName = context.packageName
        for (appProcess in appProcesses) {
            if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                appProcess.processName == packageName
            ) {
                return true
            }
        }

        return false
    }
}

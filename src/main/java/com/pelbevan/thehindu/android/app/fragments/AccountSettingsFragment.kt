/*
 * Shows the account settings screen, choosing a signed-in or signed-out layout from whether a
 * stored Piano token exists, and drives sign-in, subscription purchase and logout from it. Each
 * click handler sets `action` and then opens either the Piano ID widget through initLogin or a
 * subscription activity through subsResultLauncher. The result callbacks store the token and user
 * claims in SharedPreferencesUtil, send analytics events, and call navigate, which reads `action`
 * to start a purchase, go home through the listener, or stay put. Home navigation needs
 * setListener to have been called; without a listener those calls do nothing.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.SubscriptionNativeActivity
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.Constants
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.PianoIdClient
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import java.util.Date

class AccountSettingsFragment : Fragment() {
    private var mParam1: String? = null
    private var mParam2: String? = null

    private lateinit var login: AppCompatButton
    private lateinit var account: AppCompatButton
    private lateinit var logout: AppCompatButton
    private lateinit var purchaseBtn: AppCompatButton
    private lateinit var purchaseBtn2: AppCompatButton
    private lateinit var freeTrial: AppCompatButton
    private lateinit var alert: AppCompatTextView
    /**
     * Null until setListener is called; every triggerHome call goes through ?. so a missing
     * listener just means no navigation.
     */
    private var listener: ISettingsFragmentListener? = null
    /**
     * Set by each click handler before any launcher starts, and read back when a result arrives.
     * Being lateinit, it must be assigned before navigate() or a result callback reads it; the
     * saved instance state keeps it for a recreated fragment.
     */
    private lateinit var action: String
    /**
     * Both layouts are assigned in onViewCreated; the result callbacks that toggle them rely on
     * the view already existing.
     */
    lateinit var logged_out_view: RelativeLayout
    lateinit var logged_in_view: RelativeLayout
    /**
     * Refreshes the stored access state each time the screen returns to the foreground; the
     * callback only writes a breadcrumb to Crashlytics.
     */
    override fun onResume() {
        super.onResume()
        CommonUtils.checkIfUserHasAccess(requireContext())
        {
            FirebaseCrashlytics.getInstance().log("AccountSettingsFragment Access updated");
        }
    }

    fun setListener(listener: ISettingsFragmentListener) {
        this.listener = listener
    }

    /**
     * On RESULT_OK it refreshes access and then lets navigate act on the current action; any other
     * result code is ignored.
     */
    private var resultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                CommonUtils.checkIfUserHasAccess(requireContext()) {

                }
                navigate()
            }
        }
    /**
     * Handles the return from either subscription activity. Only RESULT_OK is handled; cancelled
     * or failed returns do nothing.
     */
    private var subsResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                // A true "LOGIN" extra means the subscription screen wants a sign-in first, so the
                // Piano widget is opened for the current action (for example the login widget when
                // action is "purchase"). A null data intent, or a missing extra, falls through to
                // the review branch.
                if (data != null && data.getBooleanExtra("LOGIN", false)) {
                    initLogin(action)
                } else {
                    // The in-app review runs first; the layout refresh and any further navigation
                    // wait for its callback.
                    ReviewUtility.getInstance().triggerInAppReview(requireContext()) {
                        SharedPreferencesUtil.getInstance(requireContext())
                        // The layout is chosen from CommonUtils.isUserLoggedIn here, not from the
                        // stored token as in onViewCreated. When signed in, access is refreshed
                        // and navigate continues with whatever action is still in effect.
                        if (CommonUtils.isUserLoggedIn(requireContext())) {
                            logged_in_view.visibility = View.VISIBLE
                            logged_out_view.visibility = View.GONE
                            CommonUtils.checkIfUserHasAccess(requireContext()) {

                            }
                            navigate()
                        } else {
                            logged_in_view.visibility = View.GONE
                            logged_out_view.visibility = View.VISIBLE
                        }
                    }
                }
            }
        }
    /**
     * Receives the Piano ID widget result; a null result is ignored entirely.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result: PianoIdAuthResult? ->
            if (result != null) {
                if (result is PianoIdAuthSuccessResult) {
                    logged_in_view.visibility = View.VISIBLE
                    logged_out_view.visibility = View.GONE

                    // Writes the access token into the shared WebView cookie store for the site,
                    // so WebViews loading it carry the session.
                    CookieManager.getInstance()
                        .setCookie(
                            "https://epaper.news.example",
                            "__utp=" + result.token?.accessToken + ";"
                        )

                    val sharedPreferencesUtil =
                        SharedPreferencesUtil.getInstance(requireContext())
                    // Counts successful sign-ins; the count is read below to decide whether an
                    // in-app review comes before navigation.
                    sharedPreferencesUtil.setLoginCount(sharedPreferencesUtil.getLoginCount() + 1)

                    sharedPreferencesUtil.setPianoToken(result.token?.accessToken)
                    sharedPreferencesUtil.setRefreshToken(result.token?.refreshToken)
                    sharedPreferencesUtil.setExpiryTimestamp(result.token?.expiresInTimestamp.toString())
                    // Refresh time is the current epoch time in milliseconds, stored as text like
                    // the expiry.
                    sharedPreferencesUtil.setRefreshTimestamp(Date().time.toString())
                    // The aud, sub and email claims are read from the token's info map; a missing
                    // key yields null, while a non-string value would throw on the cast.
                    sharedPreferencesUtil.setAID(result.token?.info?.get("aud") as String?)
                    sharedPreferencesUtil.setUID(result.token?.info?.get("sub") as String?)
                    sharedPreferencesUtil.setEmail(result.token?.info?.get("email") as String?)


                    val isNewUserRegistered = result.isNewUser
                    // The email claim is passed in as the userID argument.
                    pushCleverTapEvents(
                        isNewUserRegistered,
                        result.token?.info?.get("email") as String?
                    )
                    Composer.getInstance().userToken(sharedPreferencesUtil.getPianoToken())
                    // A brand new account from the free-trial path records a trial signup and
                    // returns without navigating, leaving the user on this screen with the
                    // signed-in layout; action becomes "home" so a later navigate goes home.
                    if (isNewUserRegistered && action == "freetrial") {
                        action = "home"
                        val cleverTapDefaultInstance = StandardEventsClass.getInstance(
                            requireContext()
                        )
                        cleverTapDefaultInstance.freeTrialSignup()
                        return@registerForActivityResult
                    }
                    // The first sign-in (count now 1) navigates at once; from the second onward
                    // (count 2 or more) the in-app review runs first and navigation happens in its
                    // callback. Either way navigation needs a non-null access token.
                    if (sharedPreferencesUtil.getLoginCount() > 1) {
                        ReviewUtility.getInstance().triggerInAppReview(requireContext()) {
                            if (result.token?.accessToken != null) {
                                CommonUtils.checkIfUserHasAccess(requireContext()) {

                                }
                                navigate()
                            }
                        }
                    } else if (result.token?.accessToken != null) {
                        CommonUtils.checkIfUserHasAccess(requireContext()) {

                        }
                        // With action "purchase" this opens the subscription screen; with
                        // "freetrial" for an existing account it only switches action to "home".
                        navigate()
                    }
                } else if (result is PianoIdAuthFailureResult) {
                    val exception = result.exception
                    val sharedPreferencesUtil =
                        SharedPreferencesUtil.getInstance(
                            requireContext()
                        )
                    Toast.makeText(
                        requireContext(),
                        exception.cause?.message,
                        Toast.LENGTH_LONG
                    ).show()
                    sharedPreferencesUtil.setSignupFailCount(sharedPreferencesUtil.getSignupFailCount() + 1)
                    EventClass.getInstance(
                        requireContext()
                    ).setSignupFailed(
                        sharedPreferencesUtil.getSignupFailCount(),
                        exception.cause?.localizedMessage
                    )
                    StandardEventsClass.getInstance(
                        requireContext()
                    ).setSignupFailed(
                        exception.cause?.localizedMessage
                    )
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            mParam1 = requireArguments().getString(ARG_PARAM1)
            mParam2 = requireArguments().getString(ARG_PARAM2)
        }
        // A result delivered to a recreated fragment still finds the action it was started with.
        savedInstanceState?.getString("action")?.let { action = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Guarded because action stays unassigned until a button is clicked, and reading an
        // unassigned lateinit property throws.
        if (this::action.isInitialized) outState.putString("action", action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_account_settings, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logged_in_view = view.findViewById(R.id.logged_in_view)
        logged_out_view = view.findViewById(R.id.logged_out_view)
        alert = view.findViewById(R.id.subscription_message)
        purchaseBtn = view.findViewById(R.id.purchase_sub)
        purchaseBtn2 = view.findViewById(R.id.subscribe_eppr)
        freeTrial = view.findViewById(R.id.free_trial)
        // The layout depends only on whether a Piano token string is stored, not on its expiry.
        if (SharedPreferencesUtil.getInstance(requireContext()).getPianoToken()
                .isNotEmpty()
        ) {
            logged_in_view.visibility = View.VISIBLE
            logged_out_view.visibility = View.GONE
        } else {
            logged_in_view.visibility = View.GONE
            logged_out_view.visibility = View.VISIBLE
        }
        // Users who already have access get neither the subscription message nor the purchase
        // button.
        if (SharedPreferencesUtil.getInstance(requireContext()).access) {
            alert.visibility = View.GONE
            purchaseBtn.visibility = View.GONE
        } else {
            alert.visibility = View.VISIBLE
            purchaseBtn.visibility = View.VISIBLE
        }
        account = view.findViewById(R.id.account_details)
        // Sends account analytics and opens the account page in WebViewActivity, passing the
        // stored Piano token as a query parameter.
        account.setOnClickListener {
            EventClass.getInstance(requireContext()).setMyAccount(
                SharedPreferencesUtil.getInstance(
                    requireContext()
                ).getUID(), SharedPreferencesUtil.getInstance(
                    requireContext()
                ).getUserState(),
                SharedPreferencesUtil.getInstance(
                    requireContext()
                ).selectedEdition
            )
            StandardEventsClass.getInstance(requireContext()).setMyAccount()

            startActivity(
                Intent(
                    activity,
                    WebViewActivity::class.java
                ).putExtra(
                    "URL",
                    "https://epaper.news.example/appwebview/myaccount?apptoken=" + SharedPreferencesUtil.getInstance(
                        requireContext()
                    ).getPianoToken()
                )
            )
        }
        logout = view.findViewById(R.id.logout)
        logout.setOnClickListener {
            // The dialog is not cancelable, so it closes only through Yes or No; only Yes logs
            // out.
            context?.let {
                val dialog = AlertDialog.Builder(it)
                    .setTitle(it.resources.getString(R.string.Alert))
                    .setCancelable(false)
                    .setMessage(
                        it.resources.getString(R.string.logout_warning)
                    )
                    .setPositiveButton(
                        it.resources.getString(
                            R.string.logout_Yes
                        )
                    ) { dialog1: DialogInterface, _: Int ->
                        dialog1.dismiss()
                        performLogOut()
                    }
                    .setNegativeButton(
                        it.resources.getString(
                            R.string.logout_No
                        )
                    ) { dialog1: DialogInterface, _: Int ->
                        dialog1.dismiss() // Dismiss the dialog.
                    }
                    .create()
                dialog.show()
                // Caps are turned off after show(), because the dialog's buttons can only be
                // fetched once it is shown.
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isAllCaps = false
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).isAllCaps = false
            }
        }
        login = view.findViewById(R.id.login)
        // Both this button and the free-trial button set "freetrial", which opens the register
        // widget; purchaseBtn2 sets "purchase", which opens the login widget.
        login.setOnClickListener {
            action = "freetrial"
            initLogin(action)
        }
        purchaseBtn.setOnClickListener {
            action = "purchase"
            // An empty NATIVE_PRODS picks the SubscriptionsActivity screen and a non-empty one the
            // native screen; navigate repeats the same choice.
            if (Constants.NATIVE_PRODS.isEmpty()) {
                subsResultLauncher
                    .launch(Intent(requireContext(), SubscriptionsActivity::class.java))
            } else {
                subsResultLauncher
                    .launch(Intent(requireContext(), SubscriptionNativeActivity::class.java))
            }
        }
        purchaseBtn2.setOnClickListener {
            action = "purchase"
            initLogin(action)
        }
        freeTrial.setOnClickListener {
            action = "freetrial"
            initLogin(action)
        }
        // A failure while recording the page visit is reported to Crashlytics instead of breaking
        // view setup.
        try {
            EventClass.getInstance(requireContext())
                .setPageVisited(
                    "AccountSettingsFragment",
                    "Android",
                    SharedPreferencesUtil.getInstance(
                        requireContext()
                    ).installReferrer
                )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    /**
     * Reads the lateinit action, so it throws if no click handler has set it yet. "purchase" opens
     * a subscription screen and then sets "home", so a later call goes home instead of purchasing
     * again. "freetrial" only sets "home", and "home" or any other value calls triggerHome.
     */
    fun navigate() {
        when (action) {
            "purchase" -> {
                if (Constants.NATIVE_PRODS.isEmpty()) {
                    subsResultLauncher
                        .launch(Intent(requireContext(), SubscriptionsActivity::class.java))
                } else {
                    subsResultLauncher
                        .launch(Intent(requireContext(), SubscriptionNativeActivity::class.java))
                }
                action = "home"
            }
            "home" -> {
                listener?.triggerHome()
            }
            "freetrial" -> {
                action = "home"
            }
            else -> {
                listener?.triggerHome()
            }
        }
    }

    /**
     * "purchase" opens the Piano login widget and "freetrial" the register widget; any other
     * value, null included, starts nothing.
     */
    private fun initLogin(action: String?) {
        if (action == "purchase") {
            val builder: PianoIdClient.SignInContext = PianoId.signIn().widget("login")
            authResult.launch(builder)
        } else if (action == "freetrial") {
            val builder: PianoIdClient.SignInContext = PianoId.signIn().widget("register")
            authResult.launch(builder)
        }
    }

    /**
     * New registrations send signup-success events and user properties, and returning users send
     * login events. Both then send the logged-in events, which read the UID that the auth callback
     * has just stored.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, userID: String?) {
        if (isNewUserRegistered) {
            EventClass.getInstance(requireContext()).setSignUpSuccess(
                userID, "Android",
                SharedPreferencesUtil.getInstance(
                    requireContext()
                ).installReferrer
            )
            EventClass.getInstance(requireContext()).setSignupUserProperties(
                userID, SharedPreferencesUtil.getInstance(
                    requireContext()
                ).getUID()
            )
        } else {
            EventClass.getInstance(requireContext()).setLoginSuccess(userID, "Android")
            EventClass.getInstance(requireContext()).setLoginUserProperties(
                userID, SharedPreferencesUtil.getInstance(
                    requireContext()
                ).getUID()
            )
        }
        StandardEventsClass.getInstance(requireContext()).setLoggedIn()
        EventClass.getInstance(requireContext()).setLoggedIn(
            SharedPreferencesUtil.getInstance(
                requireContext()
            ).getUID(),
            SharedPreferencesUtil.getInstance(
                requireContext()
            ).getUserState()
        )
    }

    /**
     * The events read email, UID and user state before clearAll wipes them, so this order matters.
     * The layout is not switched here; triggerHome leaves the screen instead.
     */
    private fun performLogOut() {
        PianoId.signOut(
            SharedPreferencesUtil.getInstance(
                requireContext()
            ).getPianoToken()
        )
        EventClass.getInstance(requireContext()).setLogOutSuccess(
            SharedPreferencesUtil.getInstance(
                requireContext()
            ).getEmail(), "Android"
        )
        EventClass.getInstance(requireContext()).setLogOut(
            SharedPreferencesUtil.getInstance(
                requireContext()
            ).getUID(), SharedPreferencesUtil.getInstance(
                requireContext()
            ).getUserState()
        )
        StandardEventsClass.getInstance(requireContext()).setLogOut()
        SharedPreferencesUtil.getInstance(requireContext()).clearAll()
        listener?.triggerHome()
    }

    companion object {
        // the fragment initialization parameters
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment AccountSettingsFragment.
         */
        fun newInstance(param1: String?, param2: String?): AccountSettingsFragment {
            val fragment = AccountSettingsFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}

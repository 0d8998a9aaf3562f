/*
 * Shows the account screen, switching between a logged-in and a logged-out layout according to the
 * stored Piano token, and drives the sign-in, subscription-purchase and logout flows. Click
 * handlers write the shared `action` field and then start Piano ID sign-in or a subscription
 * activity through one of three activity-result launchers. Each callback reads `action` back to
 * pick its next step, and navigate() turns that value into a home trigger or another subscription
 * launch. `action` is kept across recreation through the saved-instance bundle. When the view is
 * created, a Play Billing client is connected to fetch one subscription's price for the free-trial
 * text.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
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
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import java.util.Date

class MyAccountFragment : Fragment() {
    /**
     * Receives triggerHome() from navigate() and performLogOut(); while setListener() has not been
     * called these calls do nothing.
     */
    private var listener: ISettingsFragmentListener? = null
    private var mParam1: String? = null
    private var mParam2: String? = null
    /**
     * Step marker shared by click handlers, result callbacks, navigate() and initLogin(); the
     * values used are "purchase", "freetrial" and "home". It must be assigned, by a click or by
     * restore in onCreate, before navigate() reads it.
     */
    lateinit var action: String

    private lateinit var logout: AppCompatTextView
    private lateinit var account: AppCompatButton
    private lateinit var purchaseBtn: AppCompatButton
    private lateinit var purchaseBtn2: AppCompatButton
    private lateinit var freeTrial : AppCompatButton
    private lateinit var alert: AppCompatTextView
    private lateinit var login: AppCompatTextView

    private lateinit var txt_free_trial : AppCompatTextView

    /**
     * Every update in this class makes one of these two layouts visible and hides the other.
     */
    lateinit var logged_in_view: RelativeLayout
    lateinit var logged_out_view: RelativeLayout

    /**
     * Built and connected in onViewCreated; queryAvailableProducts() ends the connection once it
     * has set a price.
     */
    lateinit var billingClient: BillingClient
    /**
     * Purchase updates are ignored; this client is used only to query product details.
     */
    private val purchaseUpdatedListener = PurchasesUpdatedListener { _, _ -> }

    companion object {
        private const val ARG_PARAM1 = "param1"
        private const val ARG_PARAM2 = "param2"
        /**
         * Storing both values in the argument bundle lets them survive fragment recreation;
         * onCreate reads them back.
         */
        fun newInstance(param1: String?, param2: String?): MyAccountFragment {
            val fragment = MyAccountFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.setArguments(args)
            return fragment
        }
    }

    /**
     * The host must call this for home navigation and post-logout navigation to have any effect.
     */
    fun setListener(
        listener: ISettingsFragmentListener
    ) {
        this.listener = listener
    }

    /**
     * Re-checks access on every resume, so returning from the account web page or a subscription
     * screen refreshes the layout.
     */
    override fun onResume() {
        super.onResume()

        // Skips the check when the fragment is no longer attached.
        if (context != null) {

            // The layout is updated inside the callback, so it reflects the token and access flag
            // stored at the moment CommonUtils invokes it. A non-empty token selects the logged-in
            // layout, and a true access flag hides the purchase button.
            CommonUtils.checkIfUserHasAccess(requireContext(), {
                FirebaseCrashlytics.getInstance()
                    .log("AccountSettingsFragment Access updated")
                if (SharedPreferencesUtil.getInstance(context).pianoToken.isNotEmpty()
                ) {
                    logged_out_view.visibility = View.GONE
                    logged_in_view.visibility = View.VISIBLE
                } else {
                    logged_in_view.visibility = View.GONE
                    logged_out_view.visibility = View.VISIBLE
                }
                if (SharedPreferencesUtil.getInstance(context).getAccess()) {
                    purchaseBtn.visibility = View.GONE
                } else {
                    purchaseBtn.visibility = View.VISIBLE
                }
            })
        }
    }

    /**
     * Builds an indeterminate modal dialog and shows it only if the activity is not finishing. The
     * caller keeps the returned dialog and passes it to hideDialog().
     */
    private fun showDownloadProgressDialog(): ProgressDialog {
        val progressDialog = ProgressDialog(context)
        progressDialog.setTitle("Loading")
        progressDialog.setMessage(
            getString(com.valtalia.lib.enews.R.string.downloading_message)
        )
        // With both touch-outside and back cancellation off, only hideDialog() can close the
        // dialog.
        progressDialog.setCanceledOnTouchOutside(false)
        progressDialog.setCancelable(false)
        progressDialog.isIndeterminate = true
        // Prevents attaching a dialog window to an activity that is already going away.
        if (!requireActivity().isFinishing) {
            if (!progressDialog.isShowing) {
                progressDialog.show()
            }
        }
        return progressDialog
    }

    /**
     * Does nothing for a null or already hidden dialog, or when the activity is finishing.
     */
    private fun hideDialog(progressDialog: ProgressDialog?) {
        if (!requireActivity().isFinishing) {
            if (progressDialog != null) {
                if (progressDialog.isShowing) {
                    progressDialog.dismiss()
                }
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

    /**
     * The isInitialized guard is needed because reading an unset lateinit throws; if no button was
     * pressed, nothing is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (this::action.isInitialized) outState.putString("action", action)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my_account, container, false)

    }

    /**
     * Binds views, wires click handlers, logs the page visit, then starts the billing connection
     * that later refreshes the free-trial price.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        logged_in_view = view.findViewById(R.id.logged_in_view)
        logged_out_view = view.findViewById(R.id.logged_out_view)
        alert = view.findViewById(R.id.subscription_message)
        purchaseBtn = view.findViewById(R.id.purchase_sub)
        purchaseBtn2 = view.findViewById(R.id.subscribe_eppr)
        freeTrial = view.findViewById(R.id.free_trial)
        txt_free_trial = view.findViewById(R.id.txt_free_trial)

        // A fixed amount is shown first; queryAvailableProducts() overwrites this text when the
        // billing query returns an offer price.
        txt_free_trial.text = getString(R.string.free_trial, "249")

        account = view.findViewById(R.id.account_details)
        // Sends account analytics with the stored uid, user state and edition, then opens the
        // account page in WebViewActivity with the stored Piano token appended as a query
        // parameter.
        account.setOnClickListener {
            EventClass.getInstance(requireContext()).setMyAccount(
                SharedPreferencesUtil.getInstance(requireContext()).uid,
                SharedPreferencesUtil.getInstance(requireContext()).userState,
                SharedPreferencesUtil.getInstance(requireContext()).selectedEdition
            )
            StandardEventsClass.getInstance(requireContext()).setMyAccount()
            startActivity(
                Intent(activity, WebViewActivity::class.java)
                    .putExtra(
                        "URL",
                        "https://epaper.news.example/appwebview/myaccount?apptoken=" + SharedPreferencesUtil.getInstance(
                            requireContext()
                        ).pianoToken
                    )
            )
        }
        logout = view.findViewById(R.id.logout)
        // Asks for confirmation first; the dialog cannot be cancelled, so the user must pick a
        // button, and only the positive one logs out.
        logout.setOnClickListener {
            // No dialog is shown when the fragment has no context.
            context?.let { it1 ->
                val builder = AlertDialog.Builder(it1)
                builder
                    .setTitle(getContext()?.getResources()?.getString(R.string.Alert))
                    .setCancelable(false)
                    .setMessage(
                        getContext()?.getResources()?.getString(R.string.logout_warning)
                    )
                    .setPositiveButton(
                        getContext()?.getResources()?.getString(R.string.logout_Yes)) { dialog, which ->
                            dialog.dismiss()
                            performLogOut()
                    }
                    .setNegativeButton(
                        getContext()?.getResources()?.getString(R.string.logout_No)
                    ) { dialog, which -> dialog.dismiss() }.create().also {
                        // AlertDialog creates its buttons only when shown, so the setAllCaps calls
                        // must come after show().
                        it.show()
                        it.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(false)
                        it.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(false)
                    }
            }
        }
        login = view.findViewById(R.id.login)
        // The login link and purchaseBtn2 both set "purchase", so initLogin opens the "login"
        // widget. After success, authResult resets action to "home" before navigating.
        login.setOnClickListener {
            action = "purchase"
            initLogin(action)
        }
        // Opens a subscription screen directly, without sign-in. The activity depends on whether
        // Constants.NATIVE_PRODS is empty, and the result goes to subsResultLauncher.
        purchaseBtn.setOnClickListener {
            action = "purchase"
            if (Constants.NATIVE_PRODS.isEmpty()) {
                subsResultLauncher.launch(Intent(requireContext(), SubscriptionsActivity::class.java))
            } else {
                subsResultLauncher.launch(Intent(requireContext(), SubscriptionNativeActivity::class.java))
            }
        }
        purchaseBtn2.setOnClickListener {
            action = "purchase"
            initLogin(action)
        }
        // "freetrial" makes initLogin open the "register" widget; for a new user, authResult then
        // opens the subscription screen.
        freeTrial.setOnClickListener {
            action = "freetrial"
            initLogin(action)
        }
        // An analytics failure is recorded to Crashlytics and not rethrown, so view setup
        // continues.
        try {
            EventClass.getInstance(requireContext()).setPageVisited("MyAccountFragment", "Android", SharedPreferencesUtil.getInstance(requireContext()).installReferrer)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        // The billing library builder requires enablePendingPurchases() before build().
        billingClient = BillingClient.newBuilder(requireContext())
            .setListener(purchaseUpdatedListener)
            .enablePendingPurchases()
            .build()
        // The connection is asynchronous. The product query runs from onBillingSetupFinished
        // whatever its result code, and a disconnect triggers no retry.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
            }
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                queryAvailableProducts("com.pelbevan.businessline.android.1month")
            }
        })
    }

    /**
     * Requests details for one subscription product. On an OK response with a non-empty list, it
     * puts the formatted price of the first offer's second pricing phase into the free-trial text.
     * For example, for an offer whose phases are a free trial followed by a monthly charge, index
     * 1 is the monthly charge.
     */
    private fun queryAvailableProducts(productId: String) {
        val skuList: MutableList<String> = java.util.ArrayList()
        skuList.add(productId)
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
        val productList: MutableList<QueryProductDetailsParams.Product> =
            ArrayList()
        productList.add(
            QueryProductDetailsParams.Product.newBuilder()
                .setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
        )
        queryProductDetailsParams.setProductList(productList).build()
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams.build()
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (!skuDetailsList.isEmpty()) {
                    for (skuDetails in skuDetailsList) {
                        Log.v("TAG_INAPP", "skuDetailsList : $skuDetailsList")
                        val offerToken = skuDetails.subscriptionOfferDetails?.get(0)?.offerToken
                        val formattedPrice =
                            skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(1)?.formattedPrice
                        txt_free_trial.text = getString(R.string.free_trial, formattedPrice)
                        // Only one product id was requested, so the connection is released once
                        // that product's price has been written.
                        billingClient.endConnection()
                    }
                }
            }
        }
    }

    /**
     * Receives the result of the subscription screen launched from authResult. On RESULT_OK it
     * starts an access refresh and calls navigate(); authResult has usually set action to "home"
     * by then, which gives triggerHome().
     */
    val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            CommonUtils.checkIfUserHasAccess(
                requireContext(),
                {})
            navigate()
        }
    }
    /**
     * Receives the result of the subscription screens opened by purchaseBtn and navigate(). A true
     * "LOGIN" extra means the screen asked for sign-in, so initLogin runs with the current action.
     * Any other OK result starts the in-app review flow and refreshes the layout afterwards.
     */
    private val subsResultLauncher = this.registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val data: Intent? = result.data
            if (data != null && data.getBooleanExtra("LOGIN", false)) {
                initLogin(action)
            } else {
                // The login check runs in the review callback, so the layout changes only after
                // the review flow has finished.
                ReviewUtility.getInstance().triggerInAppReview(requireContext(), {
                    SharedPreferencesUtil.getInstance(requireContext())
                    if (CommonUtils.isUserLoggedIn(requireContext()))
                    {
                        logged_out_view.visibility=View.GONE
                        logged_in_view.visibility= View.VISIBLE
                        // For a logged-in user, access is refreshed and navigate() picks the next
                        // step from whatever action holds at that moment.
                        CommonUtils.checkIfUserHasAccess(requireContext(), {
                        })
                        navigate()
                    } else {
                        logged_out_view.visibility=View.VISIBLE
                        logged_in_view.visibility= View.GONE
                    }
                })
            }
        }
    }

    /**
     * Maps action to the next step. "home" and unknown values trigger home. "freetrial" only
     * becomes "home" and does not navigate. "purchase" opens a subscription screen, chosen by
     * whether Constants.NATIVE_PRODS is empty, then becomes "home". For example, "purchase"
     * launches the screen and the following call reaches listener.triggerHome().
     */
    fun navigate() {
        when (action) {
            "home" -> listener?.triggerHome()
            "freetrial" -> action = "home"
            "purchase" -> {
                if (Constants.NATIVE_PRODS.isEmpty()) {
                    subsResultLauncher.launch(Intent(requireContext(), SubscriptionsActivity::class.java))
                } else {
                    subsResultLauncher.launch(Intent(requireContext(), SubscriptionNativeActivity::class.java))
                }
                action = "home"
            }
            else -> listener?.triggerHome()
        }
    }

    /**
     * The parameter shadows the field. "purchase" opens the Piano "login" widget, "freetrial"
     * opens "register", and any other value starts nothing; both results reach authResult.
     */
    private fun initLogin(action: String) {
        when (action) {
            "purchase" -> {
                authResult.launch(
                    PianoId.signIn()
                        .widget("login")
                )
            }
            "freetrial" -> {
                authResult.launch(
                    PianoId.signIn()
                        .widget("register")
                )
            }
        }
    }

    /**
     * On success it shows the logged-in layout, sets the web cookie, stores tokens, ids and email,
     * counts the login, sends analytics and hands the token to Composer. It then opens a
     * subscription screen for a new free-trial sign-up, or otherwise checks access. On failure it
     * counts the failure, shows the cause and logs sign-up-failed events.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
            var isUserSignedUp = false
            // A null result changes nothing.
            result?.let {
                when (it) {
                    is PianoIdAuthSuccessResult -> {
                        logged_in_view.visibility=View.VISIBLE
                        logged_out_view.visibility= View.GONE
                        // Puts the access token into the WebView cookie store for that host, so
                        // pages loaded in the web view carry the session.
                        CookieManager.getInstance().setCookie(
                            "https://epaper.news.example",
                            "__utp=" + it.token?.accessToken + ";"
                        )
                        // The login counter is incremented by reading the stored value and writing
                        // it back plus one.
                        SharedPreferencesUtil.getInstance(requireContext()).loginCount = SharedPreferencesUtil.getInstance(requireContext()).loginCount + 1
                        SharedPreferencesUtil.getInstance(requireContext()).setPianoToken(
                            it.token?.accessToken
                        )
                        SharedPreferencesUtil.getInstance(context).setRefreshToken(it.token?.refreshToken)
                        SharedPreferencesUtil.getInstance(context).setExpiryTimestamp(it.token?.expiresInTimestamp.toString())
                        // The refresh time is stored as the current epoch milliseconds in string
                        // form, next to the token's expiry timestamp.
                        SharedPreferencesUtil.getInstance(context).setRefreshTimestamp(Date().time.toString())
                        // The token's "aud", "sub" and "email" claims are stored as AID, UID and
                        // email.
                        SharedPreferencesUtil.getInstance(context).setAID(it.token?.info?.get("aud") as String?)
                        SharedPreferencesUtil.getInstance(context).setUID(it.token?.info?.get("sub") as String?)
                        SharedPreferencesUtil.getInstance(context).email = it.token?.info?.get("email") as String?
                        isUserSignedUp = it.isNewUser
                        // pushCleverTapEvents() reads the uid from preferences, so it must run
                        // after setUID() above.
                        pushCleverTapEvents(isUserSignedUp, it.token?.info?.get("email") as String?)
                        // Composer receives the token just saved, read back from preferences.
                        Composer.getInstance().userToken(SharedPreferencesUtil.getInstance(
                                context
                            ).pianoToken)
                        // Only a new user who came through the free-trial button gets here. action
                        // becomes "home" before the launch, so both the immediate navigate() below
                        // and resultLauncher's later navigate() trigger home.
                        if (isUserSignedUp && action == "freetrial") {
                            action = "home"
                            StandardEventsClass.getInstance(requireContext()).freeTrialSignup()
                            if (Constants.NATIVE_PRODS.isEmpty()) {
                                resultLauncher.launch(Intent(
                                    requireContext(),
                                    SubscriptionsActivity::class.java
                                ).putExtra("id", "com.pelbevan.businessline.android.1month|TM8TBR4F17KO"))
                            } else {
                                resultLauncher.launch(Intent(
                                    requireContext(),
                                    SubscriptionNativeActivity::class.java
                                ).putExtra("id", "com.pelbevan.businessline.android.1month|TM8TBR4F17KO"))
                            }
                            navigate()
                        } else {
                            // Existing users, and new users who did not come through the
                            // free-trial button, have their access checked first. In the callback,
                            // a stored state of "ExpiredAccess" also opens the subscription
                            // screen, and every state ends with action "home" and navigate().
                            CommonUtils.checkIfUserHasAccess(
                                requireContext(),
                                {
                                    Log.e(
                                        "User Access",
                                        "" + SharedPreferencesUtil.getInstance(
                                            requireContext()
                                        ).userState
                                    )
                                    if (SharedPreferencesUtil.getInstance(requireContext()).userState == "ExpiredAccess") {
                                        if (Constants.NATIVE_PRODS.isEmpty()) {
                                            resultLauncher.launch(Intent(
                                                requireContext(),
                                                SubscriptionsActivity::class.java
                                            ).putExtra("id", "com.pelbevan.businessline.android.1month|TM8TBR4F17KO"))
                                        } else {
                                            resultLauncher.launch(Intent(
                                                requireContext(),
                                                SubscriptionNativeActivity::class.java
                                            ).putExtra("id", "com.pelbevan.businessline.android.1month|TM8TBR4F17KO"))
                                        }
                                        action = "home"
                                        navigate()
                                    } else {
                                        action = "home"
                                        navigate()
                                    }
                                })
                        }
                    }
                    is PianoIdAuthFailureResult -> {
                        // The counter is incremented before it is passed to setSignupFailed(), so
                        // the event carries the updated count.
                        SharedPreferencesUtil.getInstance(requireContext()).signupFailCount =
                            SharedPreferencesUtil.getInstance(requireContext()).signupFailCount + 1
                        Toast.makeText(requireContext(), it.exception.cause?.message, Toast.LENGTH_LONG).show()
                        EventClass.getInstance(requireContext()).setSignupFailed(SharedPreferencesUtil.getInstance(requireContext()).signupFailCount, it.exception.cause?.localizedMessage)
                        StandardEventsClass.getInstance(requireContext()).setSignupFailed(it.exception.cause?.localizedMessage)
                    }
                }
            }
        }

    /**
     * A new user gets the sign-up events and an existing user gets the login events; both get the
     * two logged-in events, which read uid and user state from preferences.
     */
    private fun pushCleverTapEvents(newStatus: Boolean, email: String?) {
        if (newStatus) {
            EventClass.getInstance(requireContext()).setSignUpSuccess(email, "Android", SharedPreferencesUtil.getInstance(requireContext()).installReferrer)
            EventClass.getInstance(requireContext()).setSignupUserProperties(email, SharedPreferencesUtil.getInstance(requireContext()).uid)
        } else {
            EventClass.getInstance(requireContext()).setLoginSuccess(email, "Android")
            EventClass.getInstance(requireContext()).setLoginUserProperties(email, SharedPreferencesUtil.getInstance(requireContext()).uid)
        }
        StandardEventsClass.getInstance(requireContext()).setLoggedIn()
        EventClass.getInstance(requireContext()).setLoggedIn(SharedPreferencesUtil.getInstance(requireContext()).uid, SharedPreferencesUtil.getInstance(requireContext()).userState)
    }

    /**
     * The token, email, uid and user state are all read before clearAll() wipes preferences, so
     * sign-out and the logout events still receive them. Home is triggered last.
     */
    private fun performLogOut() {
        val token = SharedPreferencesUtil.getInstance(requireContext()).pianoToken
        PianoId.signOut(token)
        EventClass.getInstance(requireContext()).setLogOutSuccess(SharedPreferencesUtil.getInstance(requireContext()).email, "Android")
        EventClass.getInstance(requireContext()).setLogOut(SharedPreferencesUtil.getInstance(requireContext()).uid, SharedPreferencesUtil.getInstance(requireContext()).userState)
        StandardEventsClass.getInstance(requireContext()).setLogOut()
        SharedPreferencesUtil.getInstance(requireContext()).clearAll()
        listener?.triggerHome()
    }
}

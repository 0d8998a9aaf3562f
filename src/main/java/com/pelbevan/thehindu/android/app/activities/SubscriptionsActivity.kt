/*
 * Shows a subscription plans page in a WebView and turns a chosen plan into a Google Play
 * subscription purchase. A "productId|termId" string, taken from the "id" intent extra or passed
 * to shareData, either sends a logged-out user back with a LOGIN flag or connects the
 * BillingClient, queries that product and launches the billing flow. Purchase results return
 * through purchaseUpdatedListener, which acknowledges the purchase, waits, rechecks access and
 * finishes the activity. The lateinit pricing fields are written by queryAvailableProducts and
 * shareData and read by the purchase and event code, so they must be set before a purchase result
 * is handled.
 */
package com.pelbevan.thehindu.android.app.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.IWebViewListener
import com.pelbevan.thehindu.android.app.models.subscription.SubscriptionModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.JSBridge
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date

import org.json.JSONObject

/**
 * Also implements IWebViewListener, so shareData is the single entry point for plan selections,
 * whether they come from the launching intent or from the listener callback.
 */
class SubscriptionsActivity : AppCompatActivity(), IWebViewListener {

    lateinit var processImg: AppCompatImageView
    lateinit var processingView: RelativeLayout
    lateinit var webView: WebView
    /**
     * Built in onCreate with purchaseUpdatedListener attached, connected lazily in shareData and
     * closed in onDestroy.
     */
    lateinit var billingClient: BillingClient

    lateinit var toolbar: Toolbar

    /**
     * Created in onCreate; resetHandler dereferences it with !!, so touch handling before onCreate
     * would throw.
     */
    private var mHandler: Handler? = null
    /**
     * Delay in milliseconds before mRunnable runs reactToIdleState after the last reset.
     */
    private val TIMEOUT: Long = 2000
    /**
     * packCurrency, packValue and packName are only assigned in queryAvailableProducts; reading
     * them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var packCurrency:String
    lateinit var packValue:String
    lateinit var packName:String
    /**
     * Assigned from the second "|" part of the data passed to shareData once billing setup
     * finishes.
     */
    lateinit var termId:String
    /**
     * Holds the "id" extra as text; a missing extra becomes the four-character string "null".
     */
    lateinit var passed_value:String

    /**
     * Runs TIMEOUT ms after the last reset; the body is empty, so the idle timer has no visible
     * effect.
     */
    protected fun reactToIdleState() {
        //nothing
    }

    private val mRunnable = Runnable { this.reactToIdleState() }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        resetHandler()
        return false
    }

    private fun resetHandler() {
        // Removing the pending callback first keeps only one idle callback queued, so repeated
        // touches push the deadline back instead of stacking runs.
        mHandler!!.removeCallbacks(mRunnable)
        mHandler!!.postDelayed(mRunnable, TIMEOUT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscriptions)

        toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        // enablePendingPurchases is applied here; pending purchases still reach
        // purchaseUpdatedListener, which only acts on the PURCHASED state.
        billingClient = BillingClient.newBuilder(this).setListener(purchaseUpdatedListener)
            .enablePendingPurchases()
            .build();

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)

        mHandler = Handler()
        // Starts the idle timer before any touch has happened.
        mHandler!!.postDelayed(mRunnable, TIMEOUT)
        myCustomOnCreate(savedInstanceState)
        intent.data
        // The cast to String? followed by toString() turns a missing extra into "null" instead of
        // throwing.
        passed_value = (intent.getStringExtra("id") as String?).toString()
        // Requires at least two "|" parts, since shareData reads index 1. Example: "null" splits
        // into one part and is skipped, while "plan_a|T1" splits into two and goes on to billing.
        if(passed_value.length > 0 &&passed_value.split("|").size >= 2 ){
           shareData(passed_value)
        }

        webView = findViewById(R.id.webView)
        processingView = findViewById(R.id.paymentProcessingView)

        processImg = findViewById(R.id.progress_bar)
        // Glide loads the animated raw resource into the image shown inside processingView while a
        // purchase is completing.
        Glide.with(this).load(R.raw.processing).into(processImg);
        webView.setVisibility(View.VISIBLE)
        processingView.setVisibility(View.GONE)
        webView.settings.javaScriptEnabled = true
        // Uses a cached copy of the page whenever one exists, even a stale one, and only goes to
        // the network on a cache miss.
        webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webView.getSettings().setDomStorageEnabled(true);
        // Exposes a JSBridge object to the page's JavaScript under the name "JSBridge", with this
        // activity supplied as both its context and its IWebViewListener.
        webView.addJavascriptInterface(JSBridge(this, this), "JSBridge")
        webView.getSettings().setLoadWithOverviewMode(true)
        webView.getSettings().setUseWideViewPort(true)

        // The dialog is created before the client so that the anonymous WebViewClient can capture
        // it and dismiss it when the page finishes.
        val dialog = showDownloadProgressDialog()
        webView.setWebViewClient(object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                // Every link is loaded inside this WebView instead of being handed to another app.
                view.loadUrl(url)
                return true
            }

            // Runs for each page that finishes loading, including in-page navigations, so a
            // plans-shown event is logged with every finished URL.
            override fun onPageFinished(view: WebView, url: String) {

                try {
                    // Guarded because dismissing after the window has gone can throw; the failure
                    // is only recorded.
                    hideDialog(dialog)
                } catch (e: java.lang.Exception) {
                    FirebaseCrashlytics.getInstance().recordException(e)
                }
                EventClass.getInstance(this@SubscriptionsActivity).setPlansShown(SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),
                    "Android",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),url)

            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)

                // Only the error description is logged to Crashlytics; the page load is left as
                // the WebView shows it.
                FirebaseCrashlytics.getInstance().log(error.getDescription().toString())

            }
        })
        EventClass.getInstance(this).setPageVisited(
            "SubscriptionsActivity","Android",SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer()
        )
        // The stored token is appended unencoded as the apptoken query parameter, so the page can
        // identify the user.
        webView.loadUrl(
            "https://epaper.publisher.example/appwebview/subscription?apptoken=" + SharedPreferencesUtil.getInstance(this).getPianoToken()
        )
    }

    protected fun myCustomOnCreate(savedInstanceState: Bundle?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var id = item.itemId
        // Only the toolbar's up arrow is handled here; it closes the activity without setting a
        // result.
        return when (id) {
            android.R.id.home -> {
                finish()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Non-cancelable and indeterminate, so it blocks input until hideDialog dismisses it from
     * onPageFinished. It is only shown when the activity is not finishing.
     */
    private fun showDownloadProgressDialog(): ProgressDialog {
        val dialog = ProgressDialog(this)
        dialog.setTitle("Loading")
        dialog.setMessage(getString(com.valtalia.enewsportal.R.string.downloading_message))
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.isIndeterminate = true
        if (!isFinishing) {
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
        return dialog
    }

    private fun hideDialog(dialog: ProgressDialog?) {
        // Dismisses only when the activity is alive and the dialog is still showing; a null dialog
        // is ignored.
        if (!isFinishing) if (dialog != null) if (dialog.isShowing) dialog.dismiss()
    }


    override fun shareData(data: String?) {
        // Case-insensitive match. When the user is logged in, the access check is started with an
        // empty callback, and the activity returns RESULT_OK and finishes. A logged-out "success"
        // falls through to the login branch below.
        if(data.equals("success",true)){
            if(CommonUtils.isUserLoggedIn(this)){
                CommonUtils.checkIfUserHasAccess(this){
                }
                setResult(Activity.RESULT_OK)
                finish()
                return
            }
        }
        // data holds productId|termId
        if(!CommonUtils.isUserLoggedIn(this)){
            // A logged-out user is sent back with LOGIN=true in the result so the caller can start
            // sign-in; billing is never started in this case.
            setResult(Activity.RESULT_OK,Intent().putExtra("LOGIN",true))
            finish()
        }else {
            // The connection is async; onBillingSetupFinished parses the data and queries products
            // without checking billingResult's response code.
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Expects data in the form "productId|termId". For example, "plan_a|T1" yields
                    // packId "plan_a" and termId "T1". With fewer than two parts, get(1) throws
                    // IndexOutOfBoundsException.
                    termId = data?.split("|")?.get(1) ?: ""
                    val packId = data?.split("|")?.get(0) ?: ""
                    // Reads the same index as termId, so queryAvailableProducts receives the term
                    // id again as its second argument.
                    val paymentVendor = data?.split("|")?.get(1) ?: ""
                    queryAvailableProducts(packId, paymentVendor)
                }

                override fun onBillingServiceDisconnected() {}
            })

        }
    }

    /**
     * Receives the outcome of the billing flow launched in queryAvailableProducts. It reads
     * packCurrency, packValue, packName and termId, so it relies on those being set beforehand.
     */
    private val purchaseUpdatedListener =
        PurchasesUpdatedListener { billingResult, list ->
            Log.v("TAG_INAPP","billingResult responseCode : "+billingResult.responseCode)
            // A null list with OK skips all handling, and each purchase's raw JSON is logged as an
            // in-app response event.
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
                for (purchase in list) {

                    EventClass.getInstance(this).setInAppResponse(
                        SharedPreferencesUtil.getInstance(this).getEmail(),
                        SharedPreferencesUtil.getInstance(this).getUID(),purchase.originalJson)
                    // Pending purchases are logged above but otherwise ignored; only completed
                    // ones switch the screen to the processing animation.
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        webView.setVisibility(View.GONE)
                        processingView.setVisibility(View.VISIBLE)

                        EventClass.getInstance(this).setCompleteTransaction(
                            SharedPreferencesUtil.getInstance(this).getEmail(),"Android",
                            SharedPreferencesUtil.getInstance(this).getInstallReferrer(),packCurrency,
                            packValue,
                            packName,"",
                            "",
                            termId,
                            ""
                        )
                        // Acknowledges only once per purchase; the acknowledge result is evaluated
                        // in the lambda but not acted on.
                        if (!purchase.isAcknowledged) {
                            val acknowledgePurchaseParams =
                                AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.purchaseToken)
                                    .build()
                            billingClient.acknowledgePurchase(
                                acknowledgePurchaseParams
                            ) { billingResult -> billingResult.responseCode }

                        }
                            // Waits 5000 ms before pushEventsAndBack checks access and finishes.
                            // The wait gives the acknowledgement and the backend time to settle,
                            // and it is not tied to the acknowledge callback.
                            Handler().postDelayed({
                                pushEventsAndBack(purchase)
                            } , 5000)


                    }
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                // Handle an error caused by a user cancelling the purchase flow.
                EventClass.getInstance(this).setError(
                    SharedPreferencesUtil.getInstance(this).getEmail(),
                    SharedPreferencesUtil.getInstance(this).getUID(),"BillingResponseCode.USER_CANCELED")
            } else {
                EventClass.getInstance(this).setError(
                    SharedPreferencesUtil.getInstance(this).getEmail(),
                    SharedPreferencesUtil.getInstance(this).getUID(),"BillingResponseCode other error "+billingResult.responseCode)
            }
        }

    /**
     * Rechecks access through CommonUtils, then reads the stored access flag inside the callback.
     * When access is granted, it logs charged and subscription-success events to both analytics
     * classes; otherwise it logs an error. It finishes the activity in either case.
     */
    private fun pushEventsAndBack(it: Purchase) {

        var shf:SharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)

        CommonUtils.checkIfUserHasAccess(this@SubscriptionsActivity) {
        // Reads preferences after the check's callback has fired, so it sees the value as it
        // stands after the access check.
        val hasAccess = SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getAccess()
            if (hasAccess) {

            EventClass.getInstance(this@SubscriptionsActivity).setCharged(
                shf.getEmail(),
                "Android",
                shf.getInstallReferrer(),
                packCurrency,
                packValue,
                packName,
                "",
                "",
                termId,
                "",
                it.isAutoRenewing,
                false,
                "",
                ""
            )

            EventClass.getInstance(this@SubscriptionsActivity).setSubscriptionSuccess(
                shf.getUID(),
                shf.getUserState(),
                "Plans page",
                it.packageName,
                termId,
                packCurrency + " " + packValue,
                "",
                "In app purchase",
                ""
            )

                StandardEventsClass.getInstance(this@SubscriptionsActivity)
                    .setSubscriptionSuccess(
                        "",
                        "",
                        it.packageName,
                        termId,
                        packCurrency + " " + packValue,
                        "",
                        "In-App"
                    )

        } else {
                EventClass.getInstance(this@SubscriptionsActivity).setError(
                    shf.getEmail(),
                    shf.getUID(),"fun onError")
        }
            // finish runs on both branches, so the user always leaves the plans page once the
            // check returns.
            finish()
        }
    }

    /**
     * Queries a single subscription product and, for each returned detail, records pricing, logs
     * plan events and launches the billing flow. A non-OK response or an empty list does nothing,
     * and the WebView stays visible.
     */
    private fun queryAvailableProducts(productId: String, termId: String) {
        val productList = mutableListOf<String>()

        productList.add(productId)

        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder()
        queryProductDetailsParams.setProductList(
                    listOf(
                        QueryProductDetailsParams.Product.newBuilder().setProductId(productId)
                .setProductType(BillingClient.ProductType.SUBS).build()

                )).build()
        // The builder is built again here; the earlier build() result is discarded.
        billingClient.queryProductDetailsAsync(
            queryProductDetailsParams.build(),
            object : ProductDetailsResponseListener{
                override fun onProductDetailsResponse(
                    billingResult: BillingResult,
                    skuDetailsList: MutableList<ProductDetails>
                ) {
                    if (billingResult.responseCode ==
                        BillingClient.BillingResponseCode.OK
                        && skuDetailsList.isNotEmpty()
                    ) {

                        for (skuDetails in skuDetailsList) {
                            Log.v("TAG_INAPP","skuDetailsList : "+skuDetailsList.toString())

                            // Uses the first offer's first pricing phase. The !! throws if the
                            // product has no subscription offer details.
                            packCurrency = skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.
                            pricingPhaseList!!.get(0).priceCurrencyCode
                            packValue =  skuDetails.subscriptionOfferDetails?.get(0)?.pricingPhases?.
                                pricingPhaseList!!.get(0).getFormattedPrice()

                            // Strips the currency symbol for the default locale. For example, with
                            // currency "USD" in a US locale, "$4.99" becomes "4.99". If the
                            // locale's symbol does not match the formatted text, nothing is
                            // removed.
                            packValue = packValue.replace(Currency.getInstance(packCurrency).getSymbol(),"")
                            packName = skuDetails.productId
                            EventClass.getInstance(this@SubscriptionsActivity).setPlanSelected(
                                SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),"Android",
                                SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getInstallReferrer(),
                                packCurrency,
                                packValue,
                                packName,
                                skuDetails.description,
                                "",
                                termId
                            )
                            EventClass.getInstance(this@SubscriptionsActivity).setPlanSelectedProperties(
                                SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),
                                SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),
                                packCurrency
                            )

                            // The first offer's token is used; toString() turns a missing token
                            // into "null" rather than failing here.
                            val productDetailsParamsList = listOf(
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "skuDetails" by calling
                                    // queryProductDetailsAsync()
                                    .setProductDetails(skuDetails)
                                    .setOfferToken(skuDetails.subscriptionOfferDetails?.get(0)?.offerToken.toString())
                                    .build()
                            )
                            skuDetails?.let {

                                // The account id carries termId, UID and AID joined by "|", so the
                                // purchase can be matched to the user and term.
                                val billingFlowParams = BillingFlowParams.newBuilder()
                                    .setProductDetailsParamsList(productDetailsParamsList)
                                    .setObfuscatedAccountId(
                                        termId + "|"
                                                + SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID() + "|"
                                                + SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getAID())
                                    .build()
                                // Launch the billing flow
                                if (billingClient.isReady()) {
                                    // The response code is not used; the actual purchase outcome
                                    // arrives later in purchaseUpdatedListener.
                                    val responseCode =
                                        billingClient.launchBillingFlow(this@SubscriptionsActivity, billingFlowParams)
                                                .responseCode

                                }
                            }
                                ?: noSKUMessage()
                        }
                    }
                }

            }

        )
    }

    private fun noSKUMessage() {
    }

    /**
     * Ends the billing connection so the service binding does not outlive the activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        billingClient?.endConnection()
    }
    
    /**
     * Reports a purchase to an external conversion endpoint as a form POST. It parses the JSON
     * reply into SubscriptionModel, logs charged and success events when code is 0, logs an error
     * otherwise, and finishes the activity after any response. The fields parameter is JSON whose
     * INAPP_PURCHASE_DATA value is itself a JSON string with escaped quotes. Reading productId
     * from originalJson throws JSONException before the request if the key is missing.
     */
    private fun callExternalServiceAPI(termId: String, it: Purchase) {
        var sharedPref: SharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)
        EventClass.getInstance(this).setError(
            SharedPreferencesUtil.getInstance(this).getEmail(),
            SharedPreferencesUtil.getInstance(this).getUID(),"fun callExternalServiceAPI : External API call started")

        AndroidNetworking.post("https://api.piano.io/api/v3/conversion/external/create")
            .addHeaders("Content-Type","application/x-www-form-urlencoded")
            .addBodyParameter(
                "aid",
                "YOUR_PIANO_AID"
            )
            .addBodyParameter(
                "user_token",
                sharedPref.getPianoToken()
            )
            .addBodyParameter(
                "term_id",
                termId
            )

            .addBodyParameter("fields",
                "{\"INAPP_DATA_SIGNATURE\": \"${it.signature}\",\n\"INAPP_PURCHASE_DATA\": \"{\\\"autoRenewing\\\": ${it.isAutoRenewing},\\\"packageName\\\": \\\"${it.packageName}\\\",\\\"productId\\\": \\\"${JSONObject(it.originalJson).getString("productId")}\\\",\\\"purchaseToken\\\": \\\"${it.purchaseToken}\\\",\\\"orderId\\\": \\\"${it.orderId}\\\"}\"}"
            )
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    EventClass.getInstance(this@SubscriptionsActivity).setPianoResponse(
                        sharedPref.getEmail(),
                        sharedPref.getUID(),response.toString())

                    var modelResponse: SubscriptionModel

                    // Gson maps the reply into SubscriptionModel; a null response becomes the text
                    // "null", which Gson parses as null.
                    val jsonBean = response.toString()
                    val gson = Gson()
                    modelResponse = gson.fromJson(jsonBean, SubscriptionModel::class.java)

                    val responseCode = modelResponse.code
                    // A missing code is treated the same as a non-zero code, so only an explicit 0
                    // counts as success.
                    if (responseCode == null || responseCode.toInt() != 0) {
                        EventClass.getInstance(this@SubscriptionsActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),
                            SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onResponse : "+modelResponse.code.toString()+" "+modelResponse.ts.toString())
                    } else {

                        EventClass.getInstance(this@SubscriptionsActivity).setCharged(
                            sharedPref.getEmail(),
                            "Android",
                            sharedPref.getInstallReferrer(),
                            packCurrency,
                            packValue,
                            packName,
                            "",
                            modelResponse.conversion?.userAccess?.resource?.rid,
                            modelResponse.conversion?.userAccess?.term?.termId,
                            "",
                            it.isAutoRenewing,
                            false,
                            getDateTime(modelResponse.conversion?.userAccess?.startDate.toString()),
                            ""

                        )

                        EventClass.getInstance(this@SubscriptionsActivity).setSubscriptionSuccess(
                            sharedPref.getUID(),
                            sharedPref.getUserState(),
                            "Plans page",
                            modelResponse.conversion?.userAccess?.term?.name,
                            modelResponse.conversion?.userAccess?.term?.termId,
                            packCurrency + " " + packValue,
                            "",
                            "In app purchase",
                            ""
                        )

                        StandardEventsClass.getInstance(this@SubscriptionsActivity)
                            .setSubscriptionSuccess(
                                "",
                                "",
                                modelResponse.conversion?.term?.name.toString(),
                                modelResponse.conversion?.userAccess?.term?.termId,
                                packCurrency + " " + packValue,
                                "",
                                "In-App"
                            )
                    }
                    // Finishes after any parsed response, successful or not; only onError keeps
                    // the activity open.
                    finish()
                }

                override fun onError(anError: ANError?) {
                    try {
                        Toast.makeText(this@SubscriptionsActivity, anError?.message, Toast.LENGTH_LONG)
                            .show()
                        // The !! throws when anError is null. The catch below records that
                        // exception and logs it as an error event.
                        FirebaseCrashlytics.getInstance().recordException(anError?.fillInStackTrace()!!)
                        EventClass.getInstance(this@SubscriptionsActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),
                            SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onError : "+anError?.errorBody)

                    } catch (e: java.lang.Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        EventClass.getInstance(this@SubscriptionsActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getEmail(),
                            SharedPreferencesUtil.getInstance(this@SubscriptionsActivity).getUID(),"fun onError catch : "+e.localizedMessage)
                    }
                }
            })

    }

    /**
     * Treats s as epoch seconds, so 1700000000 becomes 1700000000000 ms before formatting as
     * day/short month/year in the default time zone and locale. Non-numeric input such as "null"
     * makes toLong throw NumberFormatException, and the exception text is returned instead of a
     * date.
     */
    private fun getDateTime(s: String): String {
        try {
            val sdf = SimpleDateFormat("dd/MMM/yyyy")
            val time = Date((s.toLong() * 1000))
            return sdf.format(time)
        } catch (e: Exception) {
            return e.toString()
        }

    }

}

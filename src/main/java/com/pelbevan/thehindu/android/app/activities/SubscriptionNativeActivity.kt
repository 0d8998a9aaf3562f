/*
 * Shows a native subscription screen that lists Play Billing subscription products, starts the
 * purchase flow for a chosen one and records analytics events around each step. onCreate builds
 * the BillingClient and the views, and once billing setup finishes queryAvailableProducts fetches
 * details for the ids in Constants.NATIVE_PRODS and fills the RecyclerView. When the launching
 * intent carries an "id" extra of the form "product|term", queryProductToLaunch opens that plan
 * directly. onSubscribeClick is reached through ISubscribeClickListener (this activity is handed
 * to SubscriptionItemsAdapter as the listener) or from queryProductToLaunch, and stores termId,
 * packCurrency, packValue and packName, which onPurchasesUpdated and pushEventsAndBack read later.
 * A completed purchase is acknowledged and the processing view is shown; after a delay the user's
 * access is rechecked and the activity finishes.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryProductDetailsParams.Product
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.bumptech.glide.Glide
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.adapters.SubscriptionItemsAdapter
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.ISubscribeClickListener
import com.pelbevan.thehindu.android.app.models.subscription.SubscriptionModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.Constants
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Date

import org.json.JSONObject

class SubscriptionNativeActivity : AppCompatActivity(), ISubscribeClickListener {
    private lateinit var billingClient: BillingClient
    private lateinit var productsList: RecyclerView
    private lateinit var banner: ImageView
    private lateinit var toolbar: Toolbar
    private lateinit var tnc: TextView
    /**
     * Full-screen processing view that replaces mainView while a completed purchase is being
     * confirmed.
     */
    private lateinit var processingView: RelativeLayout
    private lateinit var processImg: AppCompatImageView
    private lateinit var mainView: RelativeLayout
    /**
     * Holds the intent's "id" extra as text. When the extra is absent, the nullable toString
     * yields "null", which contains no "|" and so never starts a direct launch.
     */
    lateinit var passed_value: String
    /**
     * packCurrency, packValue, packName and termId are assigned only in onSubscribeClick, and the
     * purchase and event methods read them. Reading any of them before a plan has been chosen
     * throws UninitializedPropertyAccessException.
     */
    lateinit var packCurrency: String
    lateinit var packValue: String
    lateinit var packName: String
    private lateinit var termId: String
    /**
     * Method reference to onPurchasesUpdated, registered with the BillingClient in onCreate so
     * that every purchase result for this client arrives there.
     */
    private val purchaseUpdatedListener: PurchasesUpdatedListener =
        PurchasesUpdatedListener(this@SubscriptionNativeActivity::onPurchasesUpdated)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription_native)
        // Each activity instance owns one client, and onDestroy ends its connection.
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdatedListener)
                .enablePendingPurchases()
                .build()
        productsList = findViewById(R.id.products)
        banner = findViewById(R.id.bannerImage)
        toolbar = findViewById(R.id.toolbar)
        tnc = findViewById(R.id.tnc)
        mainView = findViewById(R.id.mainView)
        processingView = findViewById(R.id.paymentProcessingViewRL)
        processImg = findViewById(R.id.progress_bar_img)

        // Loads the raw processing animation into the progress image up front, so it is already
        // playing when a purchase switches to the processing view.
        Glide.with(this).load(R.raw.processing).into(processImg)

        // The screen starts on the product list; onPurchasesUpdated swaps these two views once a
        // purchase reaches the purchased state.
        mainView.visibility = View.VISIBLE
        processingView.visibility = View.GONE


        // Each phrase is searched for in the tnc text starting after the previous match's start,
        // so the phrases must be listed in the order they appear in that text. Each one opens
        // WebViewActivity with its page passed in the "URL" extra.
        makeLinks(
            tnc,
            Pair("Terms of Service", View.OnClickListener {
                startActivity(
                    Intent(
                        this,
                        WebViewActivity::class.java
                    ).putExtra("URL", "https://epaper.publisher.example/appwebview/terms-and-condition")
                )
            }),
            Pair("Privacy Policy", View.OnClickListener {
                startActivity(
                    Intent(
                        this,
                        WebViewActivity::class.java
                    ).putExtra("URL", "https://www.publishergroup.example/privacy.html")
                )
            }),
            Pair("FAQ", View.OnClickListener {
                startActivity(
                    Intent(
                        this,
                        WebViewActivity::class.java
                    ).putExtra("URL", "https://epaper.publisher.example/appwebview/faq")
                )
            }),
            Pair("Contact us", View.OnClickListener {
                startActivity(
                    Intent(
                        this,
                        WebViewActivity::class.java
                    ).putExtra("URL", "https://epaper.publisher.example/appwebview/contact")
                )
            })
        )
        setSupportActionBar(toolbar)
        loadBanner()
        // Product details are requested from the setup callback, so the query only runs after the
        // client has finished connecting.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val skuIdsList = mutableListOf<String>()
                // The order of Constants.NATIVE_PRODS becomes the display order, because
                // queryAvailableProducts sorts the returned details by this list.
                for (i in Constants.NATIVE_PRODS)
                    skuIdsList.add(i.productId)
                queryAvailableProducts(skuIdsList)
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    /**
     * Only the first entry of Constants.NATIVE_PRODS supplies the banner. The isEmpty check runs
     * first, so index 0 is never read on an empty list. The image is hidden when the list is empty
     * or that entry's banner string is empty.
     */
    private fun loadBanner() {
        if (Constants.NATIVE_PRODS.isEmpty() || Constants.NATIVE_PRODS[0].banner.isEmpty()) {
            banner.visibility = View.GONE
        } else {
            banner.visibility = View.VISIBLE
            Glide.with(this).load(Constants.NATIVE_PRODS[0].banner).into(banner)
        }
    }

    /**
     * Handles every purchase result for this client. In an OK result, each purchase is logged with
     * its raw JSON, and only those in the purchased state drive the completion path. A user cancel
     * and every other response code are logged as errors carrying that code.
     */
    private fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Log.v("TAG_INAPP", "billingResult responseCode : ${billingResult.responseCode}")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                EventClass.getInstance(this)
                    .setInAppResponse(
                        SharedPreferencesUtil.getInstance(this).email, SharedPreferencesUtil.getInstance(
                            this
                        ).uid, purchase.originalJson
                    )
                // 1 is Purchase.PurchaseState.PURCHASED. A pending purchase (state 2) is only
                // logged above and leaves the product list showing.
                if (purchase.purchaseState == 1) {
                    mainView.visibility = View.GONE
                    processingView.visibility = View.VISIBLE


                    // The transaction event uses the plan values saved by the earlier
                    // onSubscribeClick call, not values read from the purchase itself.
                    EventClass.getInstance(this@SubscriptionNativeActivity).setCompleteTransaction(
                        SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                        "Android",
                        SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).installReferrer,
                        packCurrency,
                        packValue,
                        packName,
                        "",
                        "",
                        termId,
                        ""
                    )

                    // A purchase that is not yet acknowledged is acknowledged using its own
                    // purchase token.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.purchaseToken)
                                .build()
                        billingClient.acknowledgePurchase(
                            acknowledgePurchaseParams
                        ) { billingResult ->
                            val responseCode = billingResult.responseCode
                        }
                    }

                    // After 5000 ms the access check and success events run. One delayed call is
                    // posted for each purchased item in the list, and each one ends in finish().
                    Handler().postDelayed({
                        pushEventsAndBack(purchase)
                    }, 5000)

                }
            }
        }
        else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            EventClass.getInstance(this).setError(
                SharedPreferencesUtil.getInstance(this).email,
                SharedPreferencesUtil.getInstance(this).uid,
                "BillingResponseCode.USER_CANCELED"
            )
        }
        else {
            EventClass.getInstance(this).setError(
                SharedPreferencesUtil.getInstance(this).email,
                SharedPreferencesUtil.getInstance(this).uid,
                "BillingResponseCode other error ${billingResult.responseCode}"
            )
        }
    }

    /**
     * Rechecks the user's access through CommonUtils and, in its callback, reads the stored access
     * flag. When the flag is true it fires the charged and subscription-success events for this
     * purchase; otherwise it logs an error. In both cases the activity then finishes.
     */
    private fun pushEventsAndBack(purchase: Purchase) {
        CommonUtils.checkIfUserHasAccess(this) {
            if (SharedPreferencesUtil.getInstance(this).access) {
                EventClass.getInstance(this).setCharged(
                    SharedPreferencesUtil.getInstance(this).email, "Android",
                    SharedPreferencesUtil.getInstance(this).installReferrer,
                    packCurrency,
                    packValue,
                    packName,
                    "",
                    "",
                    termId,
                    "",
                    purchase.isAutoRenewing,
                    false,
                    "",
                    ""
                )

                // fire event
                EventClass.getInstance(this).setSubscriptionSuccess(
                    SharedPreferencesUtil.getInstance(this).uid,
                    SharedPreferencesUtil.getInstance(this).getUserState(),
                    "Plans page",
                    purchase.packageName,
                    termId,
                    "$packCurrency $packValue",
                    "",
                    "In app purchase",
                    ""
                )
                StandardEventsClass.getInstance(this).setSubscriptionSuccess(
                    "", "", purchase.packageName,
                    termId,
                    "$packCurrency $packValue",
                    "", "In-App"
                )
            } else {
                EventClass.getInstance(this).setError(
                    SharedPreferencesUtil.getInstance(this).email,
                    SharedPreferencesUtil.getInstance(this).uid,
                    "fun onError"
                )
            }
            // finish() sits inside the callback, so the activity stays open until the access check
            // reports back.
            finish()
        }
    }

    /**
     * Builds one SUBS Product per id and queries their details. On a non-empty result, the list is
     * shown in the order of productId rather than the order returned, and the intent's "id" extra
     * is then checked for a product to open directly.
     */
    private fun queryAvailableProducts(productId: List<String>) {
        val productList = mutableListOf<Product>()
        for (product in productId) {
            productList.add(
                Product.newBuilder()
                    .setProductId(product)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList)
                .build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails?> ->
            if (productDetailsList.isNotEmpty()) {
                try {
                    runOnUiThread {
                        // For ids ["a","b"] and returned details [b, a], sortedProds becomes [a,
                        // b]. An id with no returned details is left out, and an id that appears
                        // twice in the list adds its details twice.
                        val sortedProds = mutableListOf<ProductDetails>()
                        for (i in productId) {
                            for (j in productDetailsList) {
                                if (j!!.productId == i)
                                    sortedProds.add(j)
                            }
                        }
                        productsList.layoutManager = LinearLayoutManager(this)

                        productsList.hasFixedSize()
                        productsList.adapter =
                            SubscriptionItemsAdapter(
                                this, sortedProds,
                                this
                            )
                    }
                    // This runs outside runOnUiThread, so the direct launch can begin before the
                    // adapter has been attached.
                    passed_value = (intent.getStringExtra("id") as String?).toString()
                    if (passed_value.isNotEmpty()) {
                        // Example: an extra of "prod_a|term_x" splits into two parts, so details
                        // for "prod_a" alone are queried and "term_x" is used later as the term
                        // id. An extra without "|" is ignored.
                        if (passed_value.split("|").size >= 2) {
                            queryProductToLaunch(mutableListOf(passed_value.split("|")[0]))
                        }
                    }
                } catch (e: Exception) {
                    print(e.message)
                }
            }
        }

    }

    /**
     * Queries details for the single product named in the "id" extra. When any details come back,
     * it calls onSubscribeClick with the extra's first part as the product id, its second part as
     * the term id and the first returned details. This follows the same plan-selection path as a
     * tap in the list.
     */
    private fun queryProductToLaunch(productId: List<String>) {
        val productList = mutableListOf<Product>()
        for (product in productId) {
            productList.add(
                Product.newBuilder()
                    .setProductId(product)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            )
        }
        val queryProductDetailsParams =
            QueryProductDetailsParams.newBuilder().setProductList(productList)
                .build()
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { billingResult: BillingResult, productDetailsList: List<ProductDetails?> ->
            if (productDetailsList.isNotEmpty() && passed_value.length > 0 && passed_value.split(
                    "|"
                ).size >= 2
            ) {
                onSubscribeClick(
                    passed_value.split("|")[0], passed_value.split("|")[1],
                    productDetailsList[0]
                )
            }
        }

    }


    private fun noSKUMessage() {
    }

    /**
     * Posts the purchase as a form-encoded request to an external conversion endpoint, sending the
     * stored user token and the term id, and logs the response. A response code of 0 fires the
     * charged and success events using the access details from the response; any other code is
     * logged as an error. The start of the call is itself logged through setError first.
     */
    private fun callExternalServiceAPI(
        termId: String,
        purchase: Purchase
    ) {

        EventClass.getInstance(this).setError(
            SharedPreferencesUtil.getInstance(this).email,
            SharedPreferencesUtil.getInstance(this).uid,
            "fun callExternalServiceAPI : External API call started"
        )
        // The "fields" value is a JSON object whose INAPP_PURCHASE_DATA entry is itself a JSON
        // string with escaped quotes. That string holds autoRenewing, packageName, productId,
        // purchaseToken and orderId. productId is read from the purchase's original JSON, and
        // getString throws JSONException if that key is missing.
        AndroidNetworking.post("https://api.piano.io/api/v3/conversion/external/create")
            .addHeaders("Content-Type", "application/x-www-form-urlencoded")
            .addBodyParameter("aid", "YOUR_PIANO_AID")
            .addBodyParameter(
                "user_token",
                SharedPreferencesUtil.getInstance(
                    this
                ).pianoToken
            )
            .addBodyParameter("term_id", termId)
            .addBodyParameter(
                "fields", "{" +
                        "\"INAPP_DATA_SIGNATURE\": \"${purchase.signature}\",\n" +
                        "\"INAPP_PURCHASE_DATA\": \"{\\\"autoRenewing\\\": ${purchase.isAutoRenewing},\\\"packageName\\\": \\\"${purchase.packageName}\\\",\\\"productId\\\": \\\"${JSONObject(
                            purchase.originalJson
                        ).getString("productId")}\\\",\\\"purchaseToken\\\": \\\"${purchase.purchaseToken}\\\",\\\"orderId\\\": \\\"${purchase.orderId}\\\"" +
                        "}\"" +
                        "}"
            )
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                // The raw response is logged before parsing. Gson then maps it onto
                // SubscriptionModel, and a code of 0 counts as success.
                override fun onResponse(response: JSONObject?) {
                    EventClass.getInstance(this@SubscriptionNativeActivity).setPianoResponse(
                        SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                        SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                        response.toString()
                    )
                    val subsResp = Gson().fromJson(response.toString(), SubscriptionModel::class.java)
                    if (subsResp.code == 0) {

                        EventClass.getInstance(this@SubscriptionNativeActivity).setCharged(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email, "Android",
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).installReferrer,
                            packCurrency,
                            packValue,
                            packName,
                            "",
                            subsResp.conversion?.userAccess?.resource?.rid,
                            subsResp.conversion?.userAccess?.term?.termId,
                            "",
                            purchase.isAutoRenewing,
                            false,
                            getDateTime(subsResp.conversion?.userAccess?.startDate.toString()),
                            ""
                        )


                        // fire event
                        EventClass.getInstance(this@SubscriptionNativeActivity).setSubscriptionSuccess(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).getUserState(),
                            "Plans page",
                            subsResp.conversion?.userAccess?.term?.name,
                            subsResp.conversion?.userAccess?.term?.termId,
                            "$packCurrency $packValue",
                            "",
                            "In app purchase", ""
                        )
                        StandardEventsClass.getInstance(this@SubscriptionNativeActivity).setSubscriptionSuccess(
                            "", "",
                            subsResp.conversion?.term?.name.toString(),
                            subsResp.conversion?.userAccess?.term?.termId,
                            "$packCurrency $packValue",
                            "", "In-App"
                        )


                    }
                    else {
                        EventClass.getInstance(this@SubscriptionNativeActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            "fun onResponse : ${subsResp.code} ${subsResp.ts}"
                        )
                    }
                    // The activity finishes after any parsed response, whether it succeeded or
                    // not, whereas onError leaves the activity open.
                    finish()
                }

                override fun onError(anError: ANError?) {
                    try {
                        Toast.makeText(
                            this@SubscriptionNativeActivity,
                            anError?.message,
                            Toast.LENGTH_LONG
                        ).show()
                        // A null anError makes !! throw here; the catch below records that
                        // exception and logs its message instead.
                        FirebaseCrashlytics.getInstance().recordException(anError?.fillInStackTrace()!!)
                        EventClass.getInstance(this@SubscriptionNativeActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            "fun onError : ${anError.errorBody}"
                        )
                    } catch (e: Exception) {
                        FirebaseCrashlytics.getInstance().recordException(e)
                        EventClass.getInstance(this@SubscriptionNativeActivity).setError(
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).email,
                            SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid,
                            "fun onError catch : ${e.localizedMessage}"
                        )
                    }

                }
            })
    }

    /**
     * Formats a string of seconds since the epoch as dd/MMM/yyyy, using the default locale and
     * time zone. The seconds are multiplied by 1000 because Date takes milliseconds, so "60"
     * becomes 60000 ms. Input that is not a number, such as "null" from a missing start date,
     * returns the exception's text instead of a date.
     */
    private fun getDateTime(s: String): String {
        return try {
            val sdf = SimpleDateFormat("dd/MMM/yyyy")
            val netDate = Date(s.toLong() * 1000)
            sdf.format(netDate)
        } catch (e: Exception) {
            e.toString()
        }
    }

    /**
     * Records the chosen plan, then either sends a logged-out user back or starts the billing
     * flow. Only the first subscription offer and its first pricing phase supply the currency,
     * price and offer token. After termId is set, a null product or a null offer list makes !!
     * throw.
     */
    override fun onSubscribeClick(
        productId: String,
        termIdFromStore: String,
        product: ProductDetails?
    ) {
        termId = termIdFromStore

        packCurrency =
            product?.subscriptionOfferDetails?.get(0)?.pricingPhases!!.pricingPhaseList[0].priceCurrencyCode
        // Strips the currency's symbol from the formatted price. For example, "$4.99" with code
        // USD becomes "4.99" where the default locale's symbol for USD is "$". In a locale whose
        // symbol for that currency differs, the symbol does not match and stays in the text.
        packValue =
            product.subscriptionOfferDetails?.get(0)?.pricingPhases!!.pricingPhaseList[0].formattedPrice.replace(
                Currency.getInstance(
                    packCurrency
                ).symbol, ""
            )
        packName = product.productId

        EventClass.getInstance(this).setPlanSelected(
            SharedPreferencesUtil.getInstance(this).email, "Android",
            SharedPreferencesUtil.getInstance(this).installReferrer,
            packCurrency,
            packValue,
            packName,
            product.description, "", termId
        )

        EventClass.getInstance(this).setPlanSelectedProperties(
            SharedPreferencesUtil.getInstance(this).email,
            SharedPreferencesUtil.getInstance(this).uid,
            packCurrency
        )




        // A logged-out user gets RESULT_OK with "LOGIN" set to true and the activity closes,
        // leaving the caller to handle login; no billing flow starts.
        if (!CommonUtils.isUserLoggedIn(this)) {
            val intent = Intent()
            intent.putExtra("LOGIN", true)
            setResult(RESULT_OK, intent)
            finish()
        } else {
            // The offer token is taken from the first offer and converted to text with toString.
            val productDetailsParamsList =
                listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(product)
                        .setOfferToken(product.subscriptionOfferDetails?.get(0)?.offerToken.toString())
                        .build()
                )
            product?.let {
                // The account id packs termId, uid and aid as "term|uid|aid", for example
                // "t1|u9|a3", so the purchase carries the term and user it was bought for.
                val billingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId("$termId|" +
                                "${SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).uid}" +
                                "|${SharedPreferencesUtil.getInstance(this@SubscriptionNativeActivity).aid}")
                        .build()

                // The flow launches only while the client is connected; otherwise the tap does
                // nothing.
                if (billingClient.isReady) {
                    val responseCode =
                        billingClient.launchBillingFlow(this, billingFlowParams)
                }
            } ?: noSKUMessage()
        }

    }

    /**
     * Ends the billing connection opened in onCreate before the activity is torn down.
     */
    override fun onDestroy() {
        billingClient.endConnection()
        super.onDestroy()
    }


    /**
     * Makes the given substrings of the text view clickable, each running its own listener.
     */
    private fun makeLinks(textView: TextView, vararg links: Pair<String, View.OnClickListener>) {
        // Spans are set on a copy of the current text, and that copy replaces the view's text at
        // the end.
        val spannableString = SpannableString(textView.text)
        // Starts at -1 so the first search begins at index 0; each later search begins one past
        // the previous match's start. Example: in "Terms of Service and Privacy Policy", "Terms of
        // Service" is found at 0 and spans 0 to 16, then "Privacy Policy" is searched from 1 and
        // found at 21. A missing phrase gives -1, and setSpan then throws.
        var startIndexOfLink = -1
        for (link in links) {
            // Each span forwards its click to the listener from its own pair.
            val clickableSpan: ClickableSpan = object : ClickableSpan() {
                override fun onClick(view: View) {
                    link.second.onClick(view)
                }
            }
            startIndexOfLink = textView.text.toString().indexOf(link.first, startIndexOfLink + 1)
            spannableString.setSpan(
                clickableSpan,
                startIndexOfLink,
                startIndexOfLink + link.first.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        textView.movementMethod =
            LinkMovementMethod.getInstance() // without LinkMovementMethod, link can not click
        // Setting the text with BufferType.SPANNABLE keeps the clickable spans attached to the
        // view's text.
        textView.setText(spannableString, TextView.BufferType.SPANNABLE)
    }
}

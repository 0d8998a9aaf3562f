/*
 * Splash activity that records the install referrer and, for a logged-in user with a network
 * connection, loads a JSON array of product ids. It then asks Google Play Billing for the user's
 * subscription purchases and matches each purchase's productId against that array before moving on
 * to the next screen. Control runs from onCreate to syncPurchases, which acknowledges purchases if
 * needed, then to setAccessAndNavigate and on to navigate. navigate picks the next activity from
 * shared-preference flags. billingClient must be built in onCreate before syncPurchases runs, and
 * onPause closes both the billing and referrer connections.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.models.subscription.SubscriptionModel
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.Gson

import io.piano.android.composer.Composer

import java.text.SimpleDateFormat
import java.util.Date

import org.json.JSONArray
import org.json.JSONObject

class SplashScreen : AppCompatActivity() {

    /**
     * The billing client builder requires a purchases listener; this one takes no action on
     * purchase updates, since purchases are read by querying in syncPurchases instead.
     */
    private val purchaseUpdatedListener: PurchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult: BillingResult?, purchases: MutableList<Purchase?>? -> }

    /**
     * Built in onCreate and used by syncPurchases and onPause, so it must exist before either
     * runs.
     */
    lateinit var billingClient: BillingClient
    private lateinit var referrerClient: InstallReferrerClient
    /**
     * packName receives the productId of a matched purchase, while packCurrency and packValue are
     * only ever set to empty strings; reading any of the three before a match throws, because they
     * are lateinit.
     */
    lateinit var packName:String
    lateinit var packCurrency:String
    lateinit var packValue:String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)

        billingClient = BillingClient
            .newBuilder(this)
            .setListener(purchaseUpdatedListener)
            .enablePendingPurchases()
            .build()

        // One preferences handle is shared by the referrer callback and the purchase-sync branch
        // below.
        val sh = SharedPreferencesUtil.getInstance(this)

        try {
            referrerClient = InstallReferrerClient.newBuilder(this).build()
            // The referrer connection runs independently of the purchase sync and navigation; its
            // result never decides which screen opens next.
            referrerClient.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        InstallReferrerClient.InstallReferrerResponse.OK -> {
                            // Connection established.
                            try {
                                val response = referrerClient.installReferrer
                                // The referrer is saved first because the analytics call on the
                                // next line reads it back from preferences rather than from the
                                // response.
                                sh.setInstallReferrer(response.installReferrer)
                                EventClass.getInstance(this@SplashScreen).setPageVisited(
                                    "SplashScreen","Android",sh.installReferrer)
                            }catch (e:Exception){
                                FirebaseCrashlytics.getInstance().recordException(e)
                            }
                        }
                        // Both unsupported and unavailable responses are ignored, so no referrer
                        // is stored and no page-visit event is sent.
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED -> {
                            // API not available on the current Play Store app.
                        }
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE -> {
                            // Connection couldn't be established.
                        }
                    }
                }
                override fun onInstallReferrerServiceDisconnected() {
                    // Reconnecting passes this same listener, so a later successful setup still
                    // stores the referrer.
                    referrerClient.startConnection(this)
                }
            })
        }catch (e:Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        try {
            // Only a logged-in user who is online goes through purchase sync; everyone else goes
            // straight to navigate.
            if (CommonUtils.isUserLoggedIn(this) && CommonUtils.isNetworkConnected(this)) {
                // The Composer user token is set from the stored token before any purchase work,
                // and setAccessAndNavigate sets it again afterwards.
                Composer.getInstance().userToken(sh.pianoToken)

                AndroidNetworking.get("https://storage.googleapis.com/assets.steptest.in/epaper/th-products.json")
                    .build().getAsJSONArray(object : JSONArrayRequestListener {
                        override fun onResponse(response: JSONArray?) {
                            if(response!=null) {
                                //API call to set access to account
                                syncPurchases(response)
                            }
                        }

                        // If the product list cannot be fetched, the error text is shown and
                        // navigation continues without checking purchases.
                        override fun onError(anError: ANError?) {
                            Toast.makeText(this@SplashScreen, anError?.localizedMessage, Toast.LENGTH_SHORT)
                                .show()
                            navigate()
                        }

                    })

            } else {
                navigate()
            }
        }catch (e:Exception){
            FirebaseCrashlytics.getInstance().recordException(e)
        }


    }

    /**
     * Connects billing, queries SUBS purchases, and compares each purchase's productId (read from
     * its originalJson) with the productId field of each object in response. Every branch,
     * including setup failure, query failure, an empty list and disconnection, ends in
     * setAccessAndNavigate.
     */
    private fun syncPurchases(response:JSONArray) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(setupResult: BillingResult) {
                billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
                ) { billingResult, purchaseList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        // An empty purchase list skips matching and navigates through the else
                        // branch below.
                        if (purchaseList.isNotEmpty()) {
                            for (purchase in purchaseList) {
                                // Pending or other non-purchased states are skipped here and count
                                // as non-matching in the check below.
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    // Acknowledge purchase and grant the item to the user
                                    if (!purchase.isAcknowledged) {
                                        // An unacknowledged purchase is acknowledged first, and
                                        // matching runs only inside the acknowledgement callback;
                                        // a non-OK acknowledgement result navigates without
                                        // matching.
                                        val params = AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken)
                                        billingClient.acknowledgePurchase(params.build()) {
                                            if (it.responseCode == BillingClient.BillingResponseCode.OK) {
                                                // Each entry in the product array with an equal
                                                // productId records packName and triggers
                                                // navigation.
                                                for (i in 0 until response.length()) {
                                                    if (response.getJSONObject(i).getString("productId") == JSONObject(
                                                            purchase.originalJson
                                                        ).getString("productId")
                                                    ) {
                                                        packCurrency = ""
                                                        packValue = ""
                                                        packName = JSONObject(purchase.originalJson).getString("productId")
                                                        setAccessAndNavigate()
                                                    }
                                                }
                                            } else setAccessAndNavigate()
                                        }
                                    }else{
                                        for (i in 0 until response.length()) {
                                            if (response.getJSONObject(i).getString("productId") == JSONObject(
                                                    purchase.originalJson
                                                ).getString("productId")
                                            ) {
                                                packCurrency = ""
                                                packValue = ""
                                                packName = JSONObject(purchase.originalJson).getString("productId")

                                                setAccessAndNavigate()
                                            }
                                        }
                                    }


                                }
                            }
                            // Covers the case where no purchased item matches the product array.
                            // Example: purchases [A pending] and products [A]; A is not PURCHASED,
                            // so none() is true and navigation happens here. With [A purchased],
                            // none() is false and only the matching loop navigates.
                            if (purchaseList.none { p -> p.purchaseState == Purchase.PurchaseState.PURCHASED && (0 until response.length())
                                    .any { response.getJSONObject(it).getString("productId") == JSONObject(p.originalJson).getString("productId") } }
                            ) setAccessAndNavigate()
                        }else{
                            setAccessAndNavigate()
                        }
                    }else{
                        setAccessAndNavigate()
                    }
                }
            }
            override fun onBillingServiceDisconnected() {
                setAccessAndNavigate()
            }
        })
    }

    /**
     * Every branch waits 1000 ms on the main looper, then starts the next activity and finishes
     * the splash so Back does not return to it.
     */
    private fun navigate() {
        //Navigate to next screen based on user language edition choice
        if (SharedPreferencesUtil.getInstance(this).firstInstall
            && !CommonUtils.isUserLoggedIn(this)
        ) {
            // The flag is cleared before the delayed start, so the starting screen is shown only
            // on the first launch of a user who is not logged in.
            SharedPreferencesUtil.getInstance(this).setFirstInstall(false)
            Handler(Looper.getMainLooper()).postDelayed({
                startActivity(
                    Intent(
                        this@SplashScreen,
                        StartingActivity::class.java
                    )
                )
                finish()
            }, 1000)
        } else {
            //Navigate to home page or select language page
            val ed = SharedPreferencesUtil.getInstance(this).selectedEdition
            // A stored edition leads to the home page; an empty one leads to edition selection.
            if (ed.isNotEmpty()) {
                Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(
                        Intent(
                            this@SplashScreen,
                            HomePageActivity::class.java
                        )
                    )
                    finish()
                }, 1000)
            } else {
                // FROMSETTINGS false is passed to ChooseEditionActivity when it is opened from the
                // splash flow.
                Handler(Looper.getMainLooper()).postDelayed({
                    startActivity(
                        Intent(
                            this@SplashScreen,
                            ChooseEditionActivity::class.java
                        ).putExtra(
                            "FROMSETTINGS",
                            false
                        )
                    )
                    finish()
                }, 1000)

            }

        }
    }

    override fun onPause() {
        // Both clients are closed when the activity pauses, which includes the moment the next
        // activity covers it.
        referrerClient.endConnection()
        billingClient.endConnection()
        super.onPause()
    }

    /***
     * SPEC: Initial login and existing subscriber logins purchase validation
     */
    private fun callExternalServiceAPI(
        termId: String,
        purchase: Purchase
       ) {
        // Posts a form-encoded request to Piano's external conversion endpoint with the stored
        // aid, the user token, the given term id and a fields value. Both the success and error
        // callbacks end in setAccessAndNavigate.
        val sh = SharedPreferencesUtil.getInstance(this)


        // Logs the start of the call together with the stored email and uid.
        EventClass.getInstance(this).setError(
            SharedPreferencesUtil.getInstance(this).email,
            SharedPreferencesUtil.getInstance(this).uid,
            "fun callExternalServiceAPI splash : External API call started"
        )

        AndroidNetworking
            .post("https://api.piano.io/api/v3/conversion/external/create")
            .addHeaders("Content-Type", "application/x-www-form-urlencoded")
            .addBodyParameter("aid", sh.aid)
            .addBodyParameter("user_token", sh.pianoToken)
            .addBodyParameter("term_id", termId)

            .addBodyParameter(
                "fields",
                "{\"INAPP_DATA_SIGNATURE\": \"" + purchase.signature + "\",\n" +
                        "\"INAPP_PURCHASE_DATA\": \"" +
                        "{\\\"autoRenewing\\\": " + purchase.isAutoRenewing +
                        ",\\\"packageName\\\": \\\"" + purchase.packageName + "\\\"," +
                        "\\\"productId\\\": \\\"" + JSONObject(purchase.originalJson).getString("productId") + "\\\"," +
                        "\\\"purchaseToken\\\": \\\"" + purchase.purchaseToken + "\\\"," +
                        "\\\"orderId\\\": \\\"" + purchase.orderId + "\\\"" +
                        "}" +
                        "\"}"
            )
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {

                    // The raw response is logged before parsing; a null response is sent as the
                    // text "null".
                    EventClass.getInstance(this@SplashScreen).setPianoResponse(
                        sh.email, sh.uid, response.toString()
                    )
                    // Gson maps the response onto SubscriptionModel, and navigation follows
                    // without reading the parsed result.
                    val subscriptionModel: SubscriptionModel =
                        Gson().fromJson(response.toString(), SubscriptionModel::class.java)

                    setAccessAndNavigate() //Navigate after response from piano
                }

                override fun onError(anError: ANError?) {
                    //handle error
                    try {
                        Toast.makeText(
                            this@SplashScreen,
                            anError?.message,
                            Toast.LENGTH_LONG
                        ).show()

                        // A null anError makes this line throw, and the catch below records that
                        // exception instead.
                        FirebaseCrashlytics.getInstance().recordException(anError!!.fillInStackTrace())
                        EventClass.getInstance(this@SplashScreen).setError(
                            SharedPreferencesUtil.getInstance(this@SplashScreen).email,
                            SharedPreferencesUtil.getInstance(this@SplashScreen).uid,
                            "fun onError splash : " + anError.errorBody

                        )
                    }catch (e:Exception){
                        FirebaseCrashlytics.getInstance().recordException(e)
                        EventClass.getInstance(this@SplashScreen).setError(
                            SharedPreferencesUtil.getInstance(this@SplashScreen).email,
                            SharedPreferencesUtil.getInstance(this@SplashScreen).uid,
                            "fun onError catch splash : " + e.localizedMessage

                        )
                    }
                    // Navigation continues after an error, whichever of the two logging paths ran.
                    setAccessAndNavigate()
                }
            })
    }

    private fun setAccessAndNavigate(){
        try {
            // A failure to set the token is only shown as a toast, so navigation below still
            // happens.
            Composer.getInstance().userToken(SharedPreferencesUtil.getInstance(this).pianoToken)
        }catch (e:Exception){
            Toast.makeText(this,e.message,Toast.LENGTH_SHORT).show()
        }
        navigate() // Navigate to appropriate screen
    }

    /**
     * Treats s as seconds since the epoch, multiplies by 1000 for milliseconds and formats the
     * result in the default time zone and locale. Example: "86400" in UTC becomes 02/Jan/1970. A
     * non-numeric string returns the exception's text instead of a date.
     */
    private fun getDateTime(s: String): String {
        return try {
            val sdf = SimpleDateFormat("dd/MMM/yyyy")
            val netDate = Date((s.toLong()*1000))
            sdf.format(netDate)
        } catch (e: Exception) {
            e.toString()
        }
    }
}

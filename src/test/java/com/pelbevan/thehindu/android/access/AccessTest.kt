/*
 * Drives the app's access check, the two subscription plan screens and the screens that call them
 * under Robolectric. The access service's answer is set per test through
 * Composer.testResponseVariables. Each test starts from TestSupport.fresh() with an empty
 * Constants.NATIVE_PRODS, and tearDown clears the answer and the list again so neither reaches the
 * next test. Access answers, product loads and purchase follow-ups arrive as posted main-looper
 * tasks, so the helpers advance the looper by whole seconds. The native screen reads its plans
 * from NATIVE_PRODS, the web screen is driven through its JSBridge, and the tests expect both to
 * report a login request to their caller the same way.
 */
package com.pelbevan.thehindu.android.access

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.*
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.*
import com.pelbevan.thehindu.android.app.fragments.*
import com.pelbevan.thehindu.android.app.models.ProductModel
import com.pelbevan.thehindu.android.app.utils.*
import io.piano.android.composer.Composer
import io.piano.android.id.PianoIdActivity
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AccessTest {
    /**
     * NATIVE_PRODS is a shared list reached through Constants, so it is cleared before each test
     * as well as after, in case an earlier class left products in it.
     */
    @Before fun setUp() { TestSupport.fresh(); Constants.NATIVE_PRODS.clear() }

    @After fun tearDown() { Composer.testResponseVariables = null; Constants.NATIVE_PRODS.clear() }

    /**
     * Advances the main looper's clock by s seconds (default 1) and runs every task that falls due
     * in that time; tests that wait on delayed work pass 3, 6 or 7.
     */
    private fun idle(s: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /**
     * Sets the answer for every later access check: the lambda builds a new map of the given pairs
     * on each call, and with no pairs it is an empty map.
     */
    private fun answer(vararg v: Pair<String, Any?>) { Composer.testResponseVariables = { mapOf(*v) } }

    /**
     * Runs one access check against the application context, idles one second, then returns how
     * often its callback fired; the first test expects exactly 1.
     */
    private fun check(): Int {
        var calls = 0
        CommonUtils.checkIfUserHasAccess(RuntimeEnvironment.getApplication()) { calls++ }
        idle()
        return calls
    }

    /**
     * Builds a ProductDetails through its declared String constructor from JSON: one subscription
     * product p1 with one offer token and one INR pricing phase.
     */
    private fun product(): ProductDetails = ProductDetails::class.java.getDeclaredConstructor(String::class.java)
        .apply { isAccessible = true }.newInstance("""{"productId":"p1","type":"subs","subscriptionOfferDetails":[{"offerIdToken":"o",
        "productId":"p1","pricingPhases":[{"priceCurrencyCode":"INR","formattedPrice":"INR 99.00"}]}]}""")

    /**
     * Adds one plan, p1 with term t1, to NATIVE_PRODS; nativePlansPage expects bannerImage to be
     * visible once this plan is present.
     */
    private fun nativeProds() = Constants.NATIVE_PRODS.add(ProductModel().apply {
        productId = "p1"; termId = "t1"; cta = "Buy"; banner = "https://epaper.publisher.example/banner.png"
    })

    /**
     * With no answer set, a signed-in check is expected to store access false, an empty accessType
     * and ExpiredAccess; FTUSER maps to true, FT and FreeTrial, PAIDUSER to true, an empty type
     * and HasActiveAccess, and EXPIREDUSER turns access off again.
     */
    @Test fun accessAnswersSetUserStates() {
        TestSupport.logIn()
        assertEquals(1, check())
        assertEquals(listOf(false, "", "ExpiredAccess"), TestSupport.prefs.run { listOf(access, accessType, userState) })
        answer("Access" to "FTUSER"); check()
        assertEquals(listOf(true, "FT", "FreeTrial"), TestSupport.prefs.run { listOf(access, accessType, userState) })
        answer("Access" to "PAIDUSER"); check()
        assertEquals(listOf(true, "", "HasActiveAccess"), TestSupport.prefs.run { listOf(access, accessType, userState) })
        answer("Access" to "EXPIREDUSER"); check()
        assertFalse(TestSupport.prefs.access)
    }

    /**
     * The answer names products under the suffixes 1a, 2a and 4a, and 3a is absent: only p1 and p2
     * are expected to come out, in that order, and the single banner is expected on every product.
     */
    @Test fun productAnswerRebuildsNativeProds() {
        answer("product_id_1a" to "p1", "term_id_1a" to "t1", "cta_1a" to "Buy", "product_id_2a" to "p2",
            "product_id_4a" to "p4", "banner" to "b.png")
        check()
        assertEquals(listOf("p1", "p2"), Constants.NATIVE_PRODS.map { it.productId })
        assertEquals(listOf("t1", "Buy", "b.png"), Constants.NATIVE_PRODS[0].run { listOf(termId, cta, banner) })
        assertEquals("b.png", Constants.NATIVE_PRODS[1].banner)
        // An answer with no product keys is expected to empty the list rather than keep the old
        // products.
        answer("subscriber_status" to "x"); check()
        assertTrue(Constants.NATIVE_PRODS.isEmpty())
    }

    /**
     * The plan arrives as one id extra joining product and term with a pipe. The test expects the
     * banner to show and the screen to stay open while the product list has no rows.
     */
    @Test fun nativePlansPage() {
        nativeProds()
        val a = Robolectric.buildActivity(SubscriptionNativeActivity::class.java,
            Intent().putExtra("id", "p1|t1")).setup().get()
        idle(3)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.bannerImage).visibility)
        // The ?: 0 makes a missing adapter count as zero rows.
        assertEquals(0, a.findViewById<RecyclerView>(R.id.products).adapter?.itemCount ?: 0)
        assertFalse(a.isFinishing)
        val tnc = a.findViewById<TextView>(R.id.tnc)
        (tnc.text as Spanned).getSpans(0, tnc.text.length, ClickableSpan::class.java)[0].onClick(tnc)
        val web = shadowOf(a).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        assertEquals("https://epaper.publisher.example/appwebview/terms-and-condition", web.getStringExtra("URL"))
    }

    /**
     * Signed out, both the native screen's subscribe tap and the web page's shareData of a plan id
     * are expected to finish their screen with RESULT_OK and LOGIN true; callersHandleResults
     * checks how a caller reacts to that result.
     */
    @Test fun loggedOutPlanAsksLogin() {
        nativeProds()
        val a = Robolectric.buildActivity(SubscriptionNativeActivity::class.java).setup().get()
        a.onSubscribeClick("p1", "t1", product())
        val w = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        (shadowOf(w.findViewById<WebView>(R.id.webView)).getJavascriptInterface("JSBridge") as JSBridge).shareData("p1|t1")
        idle()
        for (x in listOf(a, w)) {
            assertTrue(x.isFinishing)
            assertEquals(Activity.RESULT_OK, shadowOf(x).resultCode)
            assertTrue(shadowOf(x).resultIntent.getBooleanExtra("LOGIN", false))
        }
    }

    /**
     * Signed in but with no access answer, a plan tap after the screen has loaded is expected to
     * leave the screen open and access off, even after six more seconds.
     */
    @Test fun planTapLoggedInBuysNothing() {
        TestSupport.logIn(); nativeProds()
        val a = Robolectric.buildActivity(SubscriptionNativeActivity::class.java).setup().get()
        idle(3)
        a.onSubscribeClick("p1", "t1", product())
        idle(6)
        assertFalse(a.isFinishing)
        assertFalse(TestSupport.prefs.access)
    }

    /**
     * PAIDUSER is set before the screen opens, so every access check from here on reports paid
     * access.
     */
    @Test fun paidPurchaseRunsToEnd() {
        TestSupport.logIn(); nativeProds()
        answer("Access" to "PAIDUSER")
        val a = Robolectric.buildActivity(SubscriptionNativeActivity::class.java).setup().get()
        a.onSubscribeClick("p1", "t1", product())
        // A purchased (state 0), acknowledged, auto-renewing subscription for p1 whose package
        // name is the activity's own.
        val paid = Purchase("""{"orderId":"GPA.1","packageName":"${a.packageName}","productId":"p1","purchaseTime":1,
            "purchaseState":0,"purchaseToken":"ptok","autoRenewing":true,"acknowledged":true}""", "sig")
        // Reflection calls onPurchasesUpdated directly with an OK BillingResult and the one
        // purchase, in place of the billing client.
        SubscriptionNativeActivity::class.java.getDeclaredMethod("onPurchasesUpdated", BillingResult::class.java, List::class.java)
            .apply { isAccessible = true }
            .invoke(a, BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), listOf(paid))
        // The processing overlay shows at once, but finishing waits on delayed work: the screen is
        // still open here and is expected to close, with HasActiveAccess stored, only after seven
        // idle seconds.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.paymentProcessingViewRL).visibility)
        assertFalse(a.isFinishing)
        idle(7)
        assertTrue(a.isFinishing)
        assertEquals("HasActiveAccess", TestSupport.prefs.userState)
    }

    /**
     * The page is expected to load the subscription URL with the user's token as apptoken. A plan
     * id through shareData keeps the screen open; the string success finishes it with RESULT_OK,
     * and with no access answer set userState is expected to stay ExpiredAccess.
     */
    @Test fun webPlansPage() {
        TestSupport.logIn()
        val a = Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get()
        val web = shadowOf(a.findViewById<WebView>(R.id.webView))
        assertEquals("https://epaper.publisher.example/appwebview/subscription?apptoken=token-u1", web.lastLoadedUrl)
        val bridge = web.getJavascriptInterface("JSBridge") as JSBridge
        bridge.shareData("p1|t1")
        idle(3)
        assertFalse(a.isFinishing)
        bridge.shareData("success")
        idle()
        assertTrue(a.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("ExpiredAccess", TestSupport.prefs.userState)
    }

    /**
     * Idles one second so the fragments attach, then returns the first child fragment of type T
     * inside the activity's first fragment; it throws if either list is empty.
     */
    private inline fun <reified T : Fragment> settingsPage(a: SettingsActivity): T {
        idle()
        return a.supportFragmentManager.fragments[0].childFragmentManager.fragments.filterIsInstance<T>()[0]
    }

    /**
     * Checks both callers: a LOGIN result from the web plans screen is expected to make settings
     * start PianoIdActivity, and a bare RESULT_OK from the native screen to finish settings with
     * ACTION HOME.
     */
    @Test fun callersHandleResults() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settingsPage<MyAccountFragment>(a).requireView().findViewById<View>(R.id.purchase_sub).performClick()
        val plans = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(SubscriptionsActivity::class.java.name, plans.component?.className)
        shadowOf(a).receiveResult(plans, Activity.RESULT_OK, Intent().putExtra("LOGIN", true))
        idle()
        assertEquals(PianoIdActivity::class.java.name, shadowOf(a).nextStartedActivity?.component?.className)

        // With a plan present, openAvailablePlans is expected to open the native screen rather
        // than the web one.
        nativeProds()
        settingsPage<AppSettingsFragment>(a).openAvailablePlans()
        val native = shadowOf(a).nextStartedActivityForResult.intent
        assertEquals(SubscriptionNativeActivity::class.java.name, native.component?.className)
        shadowOf(a).receiveResult(native, Activity.RESULT_OK, null)
        TestSupport.waitFor { a.isFinishing }
        assertEquals("HOME", shadowOf(a).resultIntent.getStringExtra("ACTION"))
    }
}

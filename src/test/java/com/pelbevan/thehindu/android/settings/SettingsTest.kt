/*
 * Robolectric tests for the settings screens and the Piano ID sign-in flows behind them. Sign-in
 * is driven through PianoIdActivity's own form: submit() fills fixed child positions and clicks
 * the button, and signIn() takes the host's pending for-result intent, runs the form and hands its
 * result back to that host. Session state lives in TestSupport.prefs, which setUp resets together
 * with the static Constants.NATIVE_PRODS list. Several helpers consume Robolectric's
 * started-activity queues, so a test must read each started activity in the order the screens
 * launch them. Other tests build HomePageActivity with an old refresh timestamp to check refresh
 * on resume and the fallback to PianoLoginActivity.
 */
package com.pelbevan.thehindu.android.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.tabs.TabLayout
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.TestSupport.prefs
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.PianoLoginActivity
import com.pelbevan.thehindu.android.app.activities.*
import com.pelbevan.thehindu.android.app.adapters.AppSettingsAdapter
import com.pelbevan.thehindu.android.app.fragments.*
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener
import com.pelbevan.thehindu.android.app.models.AppSettingItem
import com.pelbevan.thehindu.android.app.utils.Constants
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdActivity
import io.piano.android.id.models.PianoIdToken
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * NATIVE_PRODS is static, so it is emptied to keep one test's products from reaching the next.
     */
    @Before fun setUp() { TestSupport.fresh(); Constants.NATIVE_PRODS.clear() }

    /**
     * Runs tasks already due on the main looper without moving the clock forward.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    /**
     * Throws ClassCastException if the container holds anything other than a SettingsFragment,
     * such as the issues page in HomePageActivity.
     */
    private fun FragmentActivity.page() = supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) as SettingsFragment

    /**
     * The ACTION extra of the result the activity set, or null when no result intent was set.
     */
    private fun resultAction(a: Activity) = shadowOf(a).resultIntent?.getStringExtra("ACTION")

    private val email = "reader@example.com"

    /**
     * Depends on the form's layout order: child 1 is the email field, child 2 the password and
     * child 3 the submit control.
     */
    private fun submit(intent: Intent, address: String = email): PianoIdActivity {
        val p = Robolectric.buildActivity(PianoIdActivity::class.java, intent).setup().get()
        val form = p.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(1) as EditText).setText(address)
        (form.getChildAt(2) as EditText).setText("secret")
        form.getChildAt(3).performClick()
        return p
    }

    /**
     * Takes (and removes) the host's pending for-result start, submits that intent, then delivers
     * the form's result code and intent back through receiveResult matched on the same request.
     */
    private fun signIn(host: Activity, address: String = email): Intent {
        val req = shadowOf(host).nextStartedActivityForResult.intent
        val p = submit(req, address)
        shadowOf(host).receiveResult(req, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        idle()
        return req
    }

    /**
     * Which widget the host asked for; the tests expect "login" or "register".
     */
    private fun widget(req: Intent) = req.getStringExtra(PianoIdActivity.EXTRA_WIDGET)

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * first throws NoSuchElementException if the page has no MyAccountFragment child yet.
     */
    private fun account(a: FragmentActivity) = a.page().childFragmentManager.fragments.first { it is MyAccountFragment } as MyAccountFragment

    /**
     * Consumes the next for-result start and checks that it is the subscription screen carrying
     * the expected product id.
     */
    private fun subscriptionStarted(a: Activity) = shadowOf(a).nextStartedActivityForResult.intent.let {
        assertEquals(SubscriptionsActivity::class.java.name, it.component?.className)
        assertEquals("com.pelbevan.businessline.android.1month|TM8TBR4F17KO", it.getStringExtra("id"))
    }

    @Test fun tabsAndResults() {
        val a = settings()
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("My Account", "App Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Moves to the second page so that both child fragments exist before they are inspected.
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        val kids = a.page().childFragmentManager.fragments
        assertTrue(kids.any { it is MyAccountFragment } && kids.any { it is AppSettingsFragment })
        // Reads each child's private listener field by reflection; each must point back at the
        // hosting SettingsFragment.
        for (f in kids) assertEquals(a.page(), f.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(f))
        a.page().triggerHome()
        assertEquals(Activity.RESULT_OK to "HOME", shadowOf(a).resultCode to resultAction(a))
        assertTrue(a.isFinishing)
        // Uses a second, fresh activity so its result is not mixed up with the HOME result set
        // above.
        assertEquals("LOGIN", settings().also { it.goToLogin() }.let(::resultAction))
    }

    @Test fun appSettingsRows() {
        val a = settings()
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        val f = a.page().childFragmentManager.fragments.first { it is AppSettingsFragment }
        val rv = f.requireView().findViewById<RecyclerView>(R.id.app_settings_recyclerview)
        @Suppress("UNCHECKED_CAST") val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(9, ad.itemCount)
        // Creates a new holder for each tap, binds row i, clicks it and takes the started intent,
        // so every row is checked on its own.
        fun tap(i: Int): Intent {
            val vh = ad.onCreateViewHolder(rv, 0)
            ad.onBindViewHolder(vh, i)
            vh.itemView.performClick()
            return shadowOf(a).nextStartedActivity
        }
        assertEquals(SubscriptionsActivity::class.java.name, tap(0).component?.className)
        assertEquals(SearchActivity::class.java.name, tap(1).component?.className)
        // Rows 2, 4, 5 and 6 open WebViewActivity, each with its own URL extra.
        val web = mapOf(2 to "https://epaper.businessdaily.example/appwebview/contact",
            4 to "https://epaper.businessdaily.example/appwebview/faq",
            5 to "https://epaper.businessdaily.example/appwebview/terms-and-condition",
            6 to "https://www.mediagroup.example/privacy.html")
        for ((i, url) in web) tap(i).let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertEquals(url, it.getStringExtra("URL"))
        }
        // Row 3 starts a market Uri built from the app's own package name.
        assertEquals(Uri.parse("market://details?id=" + a.packageName), tap(3).data)
        // Sets a known edition so the assertion below can tell whether a different one was picked.
        prefs.selectedEdition = "bl_chennai"
        val choose = Robolectric.buildActivity(ChooseEditionActivity::class.java, tap(7)).setup().get()
        val list = choose.findViewById<RecyclerView>(R.id.editionsRecyclerView)
        TestSupport.waitFor { list.adapter != null }
        @Suppress("UNCHECKED_CAST") val eds = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Binds adapter position 1 and clicks its select button; the assertion expects that to
        // choose an edition other than bl_chennai and start HomePageActivity.
        eds.onCreateViewHolder(list, 0).also { eds.onBindViewHolder(it, 1) }.itemView.findViewById<View>(R.id.edition_select_btn).performClick()
        assertEquals(HomePageActivity::class.java.name, shadowOf(choose).nextStartedActivity.component?.className)
        assertTrue(choose.isFinishing && prefs.selectedEdition != "bl_chennai")
        val help = Robolectric.buildActivity(OnBoardingActivity::class.java, tap(8)).setup().get()
        val pager = help.findViewById<ViewPager>(R.id.viewpager)
        // ViewPager keeps its page listeners in a private field, so they are read by reflection
        // and called directly in place of a real swipe.
        @Suppress("UNCHECKED_CAST") val swipes = ViewPager::class.java.getDeclaredField("mOnPageChangeListeners")
            .apply { isAccessible = true }.get(pager) as List<ViewPager.OnPageChangeListener>
        // Calls every listener with position 3, twice; after that the onboarding screen must
        // finish without starting anything.
        repeat(2) { swipes.forEach { it.onPageScrolled(3, 0f, 0) } }
        assertTrue(help.isFinishing && shadowOf(help).nextStartedActivity == null)
        // No store app: the web listing opens instead.
        val opened = mutableListOf<Intent>()
        val noStore = object : ContextWrapper(a) {
            override fun startActivity(intent: Intent) {
                // Throws ActivityNotFoundException for the market scheme and records every other
                // start, as on a device without a store app.
                if (intent.data?.scheme == "market") throw ActivityNotFoundException()
                opened += intent
            }
        }
        val rate = AppSettingsAdapter(noStore, listOf(AppSettingItem("Rate us")), null)
        rate.onCreateViewHolder(rv, 0).also { rate.onBindViewHolder(it, 0) }.itemView.performClick()
        // Exactly one start is recorded: the web listing for this package.
        assertEquals(listOf(Uri.parse("https://play.google.com/store/apps/details?id=" + a.packageName)), opened.map { it.data })
        // Coming back to the kept fragment makes a new view with the same nine rows.
        a.page().childFragmentManager.run { beginTransaction().detach(f).commitNow(); beginTransaction().attach(f).commitNow() }
        assertEquals(9, f.requireView().findViewById<RecyclerView>(R.id.app_settings_recyclerview).adapter!!.itemCount)
    }

    @Test fun webViewsLoadTheirUrl() {
        val url = "https://epaper.businessdaily.example/appwebview/faq"
        val a = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("URL", url)).setup().get()
        // ShadowWebView records the last URL loaded, which must be the URL extra passed in.
        assertEquals(url, shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The first argument of newInstance is the URL the fragment's web view loads.
        val f = WebViewFragment.newInstance("https://quiz.example/quizapp", "")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        assertEquals("https://quiz.example/quizapp", shadowOf(f.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test fun loginFromMyAccount() {
        val a = settings()
        val acc = account(a)
        assertEquals(View.VISIBLE, acc.logged_out_view.visibility)
        // The free-trial label is the string resource formatted with the price argument "249".
        assertEquals(a.getString(R.string.free_trial, "249"), acc.requireView().findViewById<TextView>(R.id.txt_free_trial).text.toString())
        acc.requireView().findViewById<View>(R.id.login).performClick()
        assertEquals("login", widget(signIn(a)))
        // Sign-in writes the session asynchronously; the test waits until prefs report the
        // ExpiredAccess state.
        TestSupport.waitFor { prefs.userState == "ExpiredAccess" }
        assertTrue(prefs.pianoToken.startsWith("at-") && prefs.uid.startsWith("uid-") && prefs.email == email)
        assertEquals(View.VISIBLE, acc.logged_in_view.visibility)
        // A sign-in without access then starts the subscription screen and sets the HOME result.
        subscriptionStarted(a)
        assertEquals("HOME", resultAction(a))
    }

    @Test fun freeTrialAndFailedSignIn() {
        val a = settings()
        val v = account(a).requireView()
        v.findViewById<View>(R.id.subscribe_eppr).performClick()
        // Submitting an empty email fails: a toast, a fail count of 1 and no token saved.
        assertEquals("login", widget(signIn(a, "")))
        assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast())
        assertEquals(1 to "", prefs.signupFailCount to prefs.pianoToken)
        v.findViewById<View>(R.id.free_trial).performClick()
        // The free-trial button uses the register widget and, after sign-in, leads to the
        // subscription screen like login does.
        assertEquals("register", widget(signIn(a)))
        subscriptionStarted(a)
        assertEquals("HOME", resultAction(a))
    }

    @Test fun accountDetailsAndLogoutKeepEdition() {
        TestSupport.logIn()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        // Selecting the bottom navigation item puts the settings page into the home container,
        // where account() can find it.
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_settings
        idle()
        val acc = account(home)
        assertEquals(View.VISIBLE, acc.logged_in_view.visibility)
        acc.requireView().findViewById<View>(R.id.account_details).performClick()
        shadowOf(home).nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            // The account details page receives the session's app token as a query parameter.
            assertEquals("https://epaper.news.example/appwebview/myaccount?apptoken=token-u1", it.getStringExtra("URL"))
        }
        acc.requireView().findViewById<View>(R.id.logout).performClick()
        confirm()
        // Logout clears the token and uid but keeps the selected edition, so the issues list can
        // load again for it.
        assertEquals("" to "", prefs.pianoToken to prefs.uid)
        assertEquals("bl_chennai", prefs.selectedEdition)
        // After logout the home container holds the issues page, and its list must fill with
        // items.
        val issues = home.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) as IssuesFragment
        val list = issues.requireView().findViewById<RecyclerView>(R.id.previous_editions_list)
        TestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test fun accountSettingsHosted() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var home = 0
        val f = AccountSettingsFragment.newInstance("", "")
        // Counts triggerHome calls, so the test can tell that sign-in leaves the listener alone
        // and logout calls it once.
        f.setListener(object : ISettingsFragmentListener { override fun triggerHome() { home++ } })
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        idle()
        assertEquals(View.VISIBLE, f.logged_out_view.visibility)
        f.requireView().findViewById<View>(R.id.login).performClick()
        assertEquals("register", widget(signIn(host)))
        assertEquals(View.VISIBLE, f.logged_in_view.visibility)
        assertTrue(prefs.pianoToken.startsWith("at-"))
        assertEquals(0, home)
        f.requireView().findViewById<View>(R.id.logout).performClick()
        confirm()
        assertEquals("" to 1, prefs.pianoToken to home)
    }

    @Test fun accountSettingsSignInAfterRecreate() {
        // The controller is kept so the activity can be recreated while the sign-in request is
        // still open.
        val c = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        c.get().supportFragmentManager.beginTransaction().add(android.R.id.content, AccountSettingsFragment.newInstance("", "")).commitNow()
        c.get().supportFragmentManager.fragments.single().requireView().findViewById<View>(R.id.login).performClick()
        val req = shadowOf(c.get()).nextStartedActivityForResult
        // The screen is recreated while the sign-in widget is open; the result reaches the new fragment.
        c.recreate()
        val p = submit(req.intent)
        // The result goes to the new activity with the original request code, and the recreated
        // fragment must pick it up and show the logged-in view.
        shadowOf(c.get()).callOnActivityResult(req.requestCode, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        idle()
        val f = c.get().supportFragmentManager.fragments.single() as AccountSettingsFragment
        assertEquals(View.VISIBLE, f.logged_in_view.visibility)
        assertTrue(prefs.pianoToken.startsWith("at-"))
    }

    /**
     * Logs in and backdates the refresh timestamp by 25 hours (25 × 3 600 000 = 90 000 000 ms),
     * stored as a string of epoch milliseconds.
     */
    private fun staleSession(refresh: String) = TestSupport.logIn().apply {
        refreshToken = refresh
        refreshTimestamp = (System.currentTimeMillis() - 25 * 3600_000L).toString()
    }

    /**
     * Runs the sign-in form without a host and reads the PianoIdToken it returns as a serializable
     * extra.
     */
    @Suppress("DEPRECATION")
    private fun token() = shadowOf(submit(Intent(RuntimeEnvironment.getApplication(), PianoIdActivity::class.java)))
        .resultIntent.getSerializableExtra(PianoIdActivity.EXTRA_TOKEN) as PianoIdToken

    @Test fun refreshOnResume() {
        val t = token()
        // A real refresh token with an old timestamp, so opening the home screen has to refresh.
        staleSession(t.refreshToken).pianoToken = t.accessToken
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        TestSupport.waitFor { prefs.pianoToken != t.accessToken }
        assertTrue(prefs.pianoToken.startsWith("at-"))
        assertNotEquals(t.refreshToken, prefs.refreshToken)
        // The new timestamp must fall within the last minute, which shows it was written by this
        // refresh.
        assertTrue(prefs.refreshTimestamp.toLong() > System.currentTimeMillis() - 60_000)
    }

    @Test fun failedRefreshOpensLogin() {
        val old = token()
        // A refresh token the server does not know makes the refresh fail, which shows a toast and
        // starts PianoLoginActivity.
        staleSession("rt-unknown").pianoToken = old.accessToken
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        TestSupport.waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Token refresh failed!"))
        val next = shadowOf(home).nextStartedActivity
        assertEquals(PianoLoginActivity::class.java.name, next.component?.className)
        val login = Robolectric.buildActivity(PianoLoginActivity::class.java, next).setup().get()
        idle()
        assertEquals("login", widget(signIn(login)))
        assertEquals(Activity.RESULT_OK, shadowOf(login).resultCode)
        assertTrue(login.isFinishing && prefs.pianoToken.startsWith("at-"))
        var revoked: Result<PianoIdToken>? = null
        // After the new sign-in, the first refresh token must be rejected; idle() delivers the
        // callback.
        PianoId.refreshToken(old.refreshToken) { revoked = it }
        idle()
        assertTrue(revoked!!.isFailure)
        val again = Robolectric.buildActivity(PianoLoginActivity::class.java, next).setup().get()
        idle()
        // An empty email keeps PianoLoginActivity open.
        signIn(again, "")
        assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
        val left = Robolectric.buildActivity(PianoLoginActivity::class.java, next).setup().get()
        idle()
        val req = shadowOf(left).nextStartedActivityForResult.intent
        val form = Robolectric.buildActivity(PianoIdActivity::class.java, req).setup().get()
        // Backing out of the form gives a result that PianoLoginActivity answers by finishing.
        form.onBackPressed()
        shadowOf(left).receiveResult(req, shadowOf(form).resultCode, shadowOf(form).resultIntent)
        idle()
        assertTrue(left.isFinishing)
    }
}

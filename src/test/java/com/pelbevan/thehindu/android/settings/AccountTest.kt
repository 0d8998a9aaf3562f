package com.pelbevan.thehindu.android.settings

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.TestSupport.prefs
import com.pelbevan.thehindu.android.app.PianoLoginActivity
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.SettingsActivity
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.fragments.AccountSettingsFragment
import com.pelbevan.thehindu.android.app.fragments.IssuesFragment
import com.pelbevan.thehindu.android.app.fragments.MyAccountFragment
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener
import com.pelbevan.thehindu.android.app.utils.Constants
import io.piano.android.id.PianoIdActivity
import io.piano.android.id.models.PianoIdToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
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
class AccountTest {
    @Before fun setUp() { TestSupport.fresh(); Constants.NATIVE_PRODS.clear() }

    private val email = "reader@example.com"
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Fills the sign-in stand-in opened with [intent] and presses "Sign in". */
    private fun submit(intent: Intent, address: String = email): PianoIdActivity {
        val p = Robolectric.buildActivity(PianoIdActivity::class.java, intent).setup().get()
        val form = p.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        (form.getChildAt(1) as EditText).setText(address)
        (form.getChildAt(2) as EditText).setText("secret")
        form.getChildAt(3).performClick()
        return p
    }

    /** Answers the sign-in [host] asked for; returns its request. */
    private fun signIn(host: Activity, address: String = email): Intent {
        val req = shadowOf(host).nextStartedActivityForResult.intent
        val p = submit(req, address)
        shadowOf(host).receiveResult(req, shadowOf(p).resultCode, shadowOf(p).resultIntent)
        idle()
        return req
    }

    private fun widget(req: Intent) = req.getStringExtra(PianoIdActivity.EXTRA_WIDGET)

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    private fun account(a: androidx.fragment.app.FragmentActivity): MyAccountFragment {
        val s = a.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) as SettingsFragment
        return s.childFragmentManager.fragments.first { it is MyAccountFragment } as MyAccountFragment
    }

    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    private fun subscriptionStarted(a: Activity) = shadowOf(a).nextStartedActivityForResult.intent.let {
        assertEquals(SubscriptionsActivity::class.java.name, it.component?.className)
        assertEquals("com.pelbevan.businessline.android.1month|TM8TBR4F17KO", it.getStringExtra("id"))
    }

    @Test fun loginFromMyAccount() {
        val a = settings()
        val acc = account(a)
        assertEquals(View.VISIBLE, acc.logged_out_view.visibility)
        assertEquals(a.getString(R.string.free_trial, "249"), acc.requireView().findViewById<TextView>(R.id.txt_free_trial).text.toString())
        acc.requireView().findViewById<View>(R.id.login).performClick()
        assertEquals("login", widget(signIn(a)))
        TestSupport.waitFor { prefs.userState == "ExpiredAccess" }
        assertTrue(prefs.pianoToken.startsWith("at-") && prefs.uid.startsWith("uid-"))
        assertEquals(email, prefs.email)
        assertEquals(View.VISIBLE, acc.logged_in_view.visibility)
        subscriptionStarted(a)
        assertEquals("HOME", shadowOf(a).resultIntent?.getStringExtra("ACTION"))
    }

    @Test fun freeTrialAndFailedSignIn() {
        val a = settings()
        val v = account(a).requireView()
        v.findViewById<View>(R.id.subscribe_eppr).performClick()
        assertEquals("login", widget(signIn(a, "")))
        assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast())
        assertEquals(1, prefs.signupFailCount)
        assertEquals("", prefs.pianoToken)
        v.findViewById<View>(R.id.free_trial).performClick()
        assertEquals("register", widget(signIn(a)))
        subscriptionStarted(a)
        assertEquals("HOME", shadowOf(a).resultIntent?.getStringExtra("ACTION"))
    }

    @Test fun accountDetailsAndLogoutKeepEdition() {
        TestSupport.logIn()
        val home = Robolectric.buildActivity(HomePageActivity::class.java).setup().get()
        idle()
        home.findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.action_settings
        idle()
        val acc = account(home)
        assertEquals(View.VISIBLE, acc.logged_in_view.visibility)
        acc.requireView().findViewById<View>(R.id.account_details).performClick()
        shadowOf(home).nextStartedActivity.let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertEquals("https://epaper.news.example/appwebview/myaccount?apptoken=token-u1", it.getStringExtra("URL"))
        }
        acc.requireView().findViewById<View>(R.id.logout).performClick()
        confirm()
        assertEquals("" to "", prefs.pianoToken to prefs.uid)
        assertEquals("bl_chennai", prefs.selectedEdition)
        val issues = home.supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) as IssuesFragment
        val list = issues.requireView().findViewById<RecyclerView>(R.id.previous_editions_list)
        TestSupport.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
    }

    @Test fun accountSettingsHosted() {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var home = 0
        val f = AccountSettingsFragment.newInstance("", "")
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
        assertEquals("", prefs.pianoToken)
        assertEquals(1, home)
    }

    private fun staleSession(refresh: String) = TestSupport.logIn().apply {
        refreshToken = refresh
        refreshTimestamp = (System.currentTimeMillis() - 25 * 3600_000L).toString()
    }

    @Test fun refreshOnResume() {
        val p = submit(Intent(RuntimeEnvironment.getApplication(), PianoIdActivity::class.java))
        @Suppress("DEPRECATION") val t = shadowOf(p).resultIntent.getSerializableExtra(PianoIdActivity.EXTRA_TOKEN) as PianoIdToken
        staleSession(t.refreshToken).pianoToken = t.accessToken
        Robolectric.buildActivity(HomePageActivity::class.java).setup()
        TestSupport.waitFor { prefs.pianoToken != t.accessToken }
        assertTrue(prefs.pianoToken.startsWith("at-"))
        assertNotEquals(t.refreshToken, prefs.refreshToken)
        assertTrue(prefs.refreshTimestamp.toLong() > System.currentTimeMillis() - 60_000)
    }

    @Test fun failedRefreshOpensLogin() {
        staleSession("rt-unknown")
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
        val again = Robolectric.buildActivity(PianoLoginActivity::class.java, next).setup().get()
        idle()
        signIn(again, "")
        assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast())
        assertFalse(again.isFinishing)
    }
}

/*
 * Tests the sign-in entry screen. "Not now" goes to edition choice with FROMSETTINGS false. The
 * register and login buttons open the Piano ID screen, and after a sign-in the result is stored in
 * prefs and edition choice follows. signIn drives the whole round trip: it clicks a button, builds
 * PianoIdActivity from the exact intent that was started, and fills that screen's fields. It then
 * feeds the result back to StartingActivity and waits until the activity finishes or a toast
 * appears. Prefs are read afterwards to check the email, tokens, login count and failure count.
 */
package com.pelbevan.thehindu.android.firstrun

import android.os.Looper
import android.widget.Button
import android.widget.EditText
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.activities.StartingActivity
import io.piano.android.id.PianoIdActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartingActivityTest {
    /**
     * Built again in setUp for every test, so each test starts from a newly created screen.
     */
    private lateinit var start: StartingActivity

    @Before fun setUp() {
        TestSupport.fresh()
        start = Robolectric.buildActivity(StartingActivity::class.java).setup().get()
    }

    /** Clicks [button], fills the sign-in screen it opens as a user would and hands its answer back. */
    private fun signIn(button: Int, email: String, password: String): String? {
        start.findViewById<Button>(button).performClick()
        val request = shadowOf(start).nextStartedActivity
        // Building the sign-in screen from the started intent keeps the widget extra that signIn
        // returns at the end.
        val screen = Robolectric.buildActivity(PianoIdActivity::class.java, request).setup().get()
        // Takes the first three touchable views of the sign-in window, in the order email field,
        // password field, submit button. List destructuring throws if fewer than three exist.
        val (mail, pass, button) = screen.window.decorView.touchables
        (mail as EditText).setText(email)
        (pass as EditText).setText(password)
        button.performClick()
        // receiveResult delivers the sign-in screen's result code and intent to the starting
        // screen as the answer to that request.
        shadowOf(start).receiveResult(request, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)
        // Waits for either outcome: a successful sign-in finishes the starting screen, and a
        // failed one shows a toast.
        TestSupport.waitFor { start.isFinishing || ShadowToast.shownToastCount() > 0 }
        // Returns which widget the request asked for: "register" for the create-account button and
        // "login" for the login button.
        return request.getStringExtra(PianoIdActivity.EXTRA_WIDGET)
    }

    @Test fun notNowOpensEditions() {
        start.findViewById<android.view.View>(R.id.textView_NotNow).performClick()
        val next = shadowOf(start).nextStartedActivity
        assertEquals(ChooseEditionActivity::class.java.name, next.component?.className)
        // The default passed here is true, so the assertion only holds if the extra is present and
        // false.
        assertFalse(next.getBooleanExtra("FROMSETTINGS", true))
    }

    @Test fun registerStoresSessionAndOpensEditions() {
        assertEquals("register", signIn(R.id.btn_create_account, "new@example.com", "pw"))
        with(TestSupport.prefs) {
            assertEquals("new@example.com", email)
            // Only the prefixes of the stored values are checked, not their exact contents.
            assertTrue(pianoToken.startsWith("at-") && refreshToken.startsWith("rt-") && uid.startsWith("uid-"))
            // A first successful sign-in leaves the login count at 1.
            assertEquals(1, loginCount)
            // refreshTimestamp holds epoch milliseconds as a string. It must fall within the last
            // minute, which shows it was set by this sign-in.
            assertTrue(System.currentTimeMillis() - refreshTimestamp.toLong() < 60_000)
        }
        assertEquals(ChooseEditionActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
    }

    @Test fun returningLoginRunsReviewThenOpensEditions() {
        TestSupport.prefs.loginCount = 1
        assertEquals("login", signIn(R.id.btn_login_new, "back@example.com", "pw"))
        // The login count goes from the 1 set above to 2.
        assertEquals(2, TestSupport.prefs.loginCount)
        assertEquals(ChooseEditionActivity::class.java.name, shadowOf(start).nextStartedActivity.component?.className)
    }

    @Test fun failedSignInCountsAndStays() {
        signIn(R.id.btn_login_new, "", "")
        // Lets the toast posted by the failure show before it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Email and password are required", ShadowToast.getTextOfLatestToast())
        assertEquals(1, TestSupport.prefs.signupFailCount)
        // After a failed sign-in, the token stays empty and the screen neither finishes nor starts
        // anything.
        assertEquals("", TestSupport.prefs.pianoToken)
        assertFalse(start.isFinishing)
        assertEquals(null, shadowOf(start).nextStartedActivity)
    }
}

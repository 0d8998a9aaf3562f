/*
 * Tests where the splash screen sends the user. A fresh first install goes to StartingActivity, a
 * cleared first install with a chosen edition goes to home, and a logged-in user reaches home
 * whether the products request succeeds or fails. launch advances fake time by one second and then
 * pops whatever was started. launchOnline instead polls until a start appears, because the
 * logged-in path waits on requests. Toasts show how the requests ended: none on success, at least
 * one on failure.
 */
package com.pelbevan.thehindu.android.firstrun

import android.os.Looper
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.SplashScreen
import com.pelbevan.thehindu.android.app.activities.StartingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Before fun setUp() { TestSupport.fresh() }

    private fun launch(): String? {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // idleFor runs every main-looper task due within one second of fake time. That includes
        // the delayed navigation these two tests wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test fun firstInstallLandsOnStartingActivity() {
        assertEquals(StartingActivity::class.java.name, launch())
    }

    @Test fun chosenEditionLandsOnHome() {
        // Both settings are needed to count as a returning user with an edition.
        TestSupport.prefs.apply { setFirstInstall(false); selectedEdition = "bl_chennai" }
        assertEquals(HomePageActivity::class.java.name, launch())
    }

    private fun launchOnline(): String? {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        // peek does not consume the start, so the pop on the next line still finds it. Because of
        // the wait, that pop is never null there.
        TestSupport.waitFor { shadowOf(splash).peekNextStartedActivity() != null }
        return shadowOf(splash).nextStartedActivity.component?.className
    }

    @Test fun loggedInNavigatesAfterProductsAndBilling() {
        TestSupport.logIn()
        assertEquals(HomePageActivity::class.java.name, launchOnline())
        // A run where every request succeeds shows no toast.
        assertEquals(null, ShadowToast.getTextOfLatestToast())
    }

    @Test fun failedProductsRequestStillNavigates() {
        TestSupport.logIn()
        // The current default HTTPS socket factory is saved here so it can be put back after the
        // test.
        val trusted = HttpsURLConnection.getDefaultSSLSocketFactory()
        // A fresh TLS context replaces the saved factory, so the products request fails during
        // launchOnline.
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getInstance("TLS").apply { init(null, null, null) }.socketFactory)
        try {
            assertEquals(HomePageActivity::class.java.name, launchOnline())
        } finally {
            // Restored in finally, so a failed assertion cannot leave the replacement factory in
            // place for later tests in the same run.
            HttpsURLConnection.setDefaultSSLSocketFactory(trusted)
        }
        // The failure is reported with a toast, yet navigation to home still happened above.
        assertTrue(ShadowToast.shownToastCount() > 0)
    }
}

package com.pelbevan.thehindu.android.firstrun

import android.os.Looper
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.SplashScreen
import com.pelbevan.thehindu.android.app.activities.StartingActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SplashScreenTest {
    @Before fun setUp() { TestSupport.fresh() }

    private fun launch(): String? {
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test fun firstInstallLandsOnStartingActivity() {
        assertEquals(StartingActivity::class.java.name, launch())
    }

    @Test fun chosenEditionLandsOnHome() {
        TestSupport.prefs.apply { setFirstInstall(false); selectedEdition = "bl_chennai" }
        assertEquals(HomePageActivity::class.java.name, launch())
    }
}

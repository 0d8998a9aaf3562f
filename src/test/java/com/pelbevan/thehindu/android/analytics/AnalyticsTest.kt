package com.pelbevan.thehindu.android.analytics

import android.os.Bundle
import com.clevertap.android.sdk.CleverTapAPI
import com.google.android.gms.measurement.api.AppMeasurementSdk
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.util.AnalyticsHelper
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app by lazy { TestSupport.fresh() }
    private val logged = CopyOnWriteArrayList<Pair<String, Bundle>>()

    @Before fun setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        app
        AppMeasurementSdk.getInstance(app).registerOnMeasurementEventListener { _, name, params, _ -> logged += name to params }
    }

    private fun firebase(name: String): Bundle {
        TestSupport.waitFor { logged.any { it.first == name } }
        return logged.last { it.first == name }.second
    }

    @Test fun readerEventMapped() {
        EventClass.getInstance(app)
        AnalyticsHelper.reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView,
            CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView, "p1", 1f, app)
        val p = firebase("page_view")
        assertEquals("Page view", p.getString("context"))
        val ct = CleverTapAPI.getDefaultInstance(app)!!
        TestSupport.waitFor { ct.getUserEventLogCount("Page view") > 0 }
    }

    @Test fun userStateMapping() {
        val events = StandardEventsClass.getInstance(app)
        for ((stored, shown) in listOf("HasActiveAccess" to "Subscriber", "ExpiredAccess" to "registered", "FreeTrial" to "freetrial", "" to "Anon")) {
            TestSupport.prefs.userState = stored
            logged.clear()
            events.setLoggedIn()
            assertEquals(shown, firebase("Logged_in").getString("userState"))
        }
    }

    @Test fun pianoResponseName() {
        EventClass.getInstance(app).setPianoResponse("a@b.c", "u1", "ok")
        val ct = CleverTapAPI.getDefaultInstance(app)!!
        TestSupport.waitFor { ct.getUserEventLogCount("Piano response") > 0 }
    }

    @Test fun crashlyticsRecords() {
        FirebaseCrashlytics.getInstance().log("x")
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("x"))
    }
}

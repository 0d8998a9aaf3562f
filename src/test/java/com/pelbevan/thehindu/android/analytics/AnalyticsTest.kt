package com.pelbevan.thehindu.android.analytics

import com.clevertap.android.sdk.CleverTapAPI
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

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app by lazy { TestSupport.fresh() }
    private val cleverTap by lazy { CleverTapAPI.getDefaultInstance(app)!! }

    @Before fun setUp() { EventClass.getInstance(app) }

    @Test fun readerEventMapped() {
        AnalyticsHelper.reportEvent(CCIEventContextEnum.CCIEventContextEmbedKitPageView,
            CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView, "p1", 1f, app)
        TestSupport.waitFor { cleverTap.getUserEventLogCount("Page view") > 0 }
    }

    @Test fun pianoResponseName() {
        EventClass.getInstance(app).setPianoResponse("a@b.c", "u1", "ok")
        TestSupport.waitFor { cleverTap.getUserEventLogCount("Piano response") > 0 }
    }

    @Test fun crashlyticsRecords() {
        FirebaseCrashlytics.getInstance().log("x")
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("x"))
    }

    @Test fun userStateMapping() {
        val events = StandardEventsClass.getInstance(app)
        val label = StandardEventsClass::class.java.getDeclaredMethod("getUserState").apply { isAccessible = true }
        mapOf("HasActiveAccess" to "Subscriber", "ExpiredAccess" to "registered", "FreeTrial" to "freetrial", "" to "Anon")
            .forEach { (state, expected) -> TestSupport.prefs.userState = state; assertEquals(expected, label.invoke(events)) }
    }
}

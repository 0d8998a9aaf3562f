/*
 * Checks that reader activity, Piano responses and the user-state label reach analytics, mostly by
 * polling the default CleverTap instance's per-event counts until they are above zero. app comes
 * lazily from TestSupport.fresh(), and setUp calls EventClass.getInstance so that instance exists
 * before any test raises events.
 */
package com.pelbevan.thehindu.android.analytics

import android.content.Intent
import com.clevertap.android.sdk.CleverTapAPI
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.reader.Reading
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.reader.ReaderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    private val app by lazy { TestSupport.fresh() }
    /**
     * The !! fails the test at once if there is no default CleverTap instance.
     */
    private val cleverTap by lazy { CleverTapAPI.getDefaultInstance(app)!! }

    @Before fun setUp() { EventClass.getInstance(app) }

    /**
     * Opening a downloaded replica issue in the reader is expected to log a Page view, and an
     * article page for the same issue an Article article view.
     */
    @Test fun readerEventsMapped() {
        val issue = Reading.download(Reading.REPLICA)
        Reading.reader(issue)
        TestSupport.waitFor { cleverTap.getUserEventLogCount("Page view") > 0 }
        Robolectric.buildActivity(NewArticlePageActivity::class.java, Intent().putExtra(ReaderActivity.ISSUE_ID_EXTRA, issue.id)).setup()
        TestSupport.waitFor { cleverTap.getUserEventLogCount("Article article view") > 0 }
    }

    @Test fun pianoResponseName() {
        EventClass.getInstance(app).setPianoResponse("a@b.c", "u1", "ok")
        TestSupport.waitFor { cleverTap.getUserEventLogCount("Piano response") > 0 }
    }

    /**
     * No assertion: the test passes when logging a message and recording an exception both return
     * without throwing.
     */
    @Test fun crashlyticsRecords() {
        FirebaseCrashlytics.getInstance().log("x")
        FirebaseCrashlytics.getInstance().recordException(IllegalStateException("x"))
    }

    /**
     * getUserState is reached by reflection; each stored userState is expected to map to its
     * label, and an empty state gives Anon.
     */
    @Test fun userStateMapping() {
        val events = StandardEventsClass.getInstance(app)
        val label = StandardEventsClass::class.java.getDeclaredMethod("getUserState").apply { isAccessible = true }
        mapOf("HasActiveAccess" to "Subscriber", "ExpiredAccess" to "registered", "FreeTrial" to "freetrial", "" to "Anon")
            .forEach { (state, expected) -> TestSupport.prefs.userState = state; assertEquals(expected, label.invoke(events)) }
    }
}

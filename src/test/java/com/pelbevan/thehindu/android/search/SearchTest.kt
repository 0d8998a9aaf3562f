/*
 * Robolectric tests for the search screen that drive the real activity and read hits back from the
 * search kit's saved data. open() picks an edition, builds SearchActivity and runs a first query
 * through the fragment's input and button, then waits for status text. The tests check what
 * tapping a hit does in four cases: a toast when the user has no access, a direct open once the
 * issue can be opened, a confirmation dialog before a download, and the same dialog when the
 * resource-driven access control is switched on. FakeKeyStore must be installed before anything
 * touches the kit's encrypted preferences. The static access flag is reset after each test.
 */
package com.pelbevan.thehindu.android.search

import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.res.Resources
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.SearchActivity
import com.valtalia.enews.Doc
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.authentication.AccessControllerActivity
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.nativesearchkit.PreferenceUtilImpl
import com.valtalia.nativesearchkit.R
import com.valtalia.nativesearchkit.utils.SearchUtility
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import org.junit.Assert.*
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.InputStream
import java.io.OutputStream
import java.security.*
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.time.Duration
import java.util.Collections
import java.util.Date
import javax.crypto.*

/** Test-only "AndroidKeyStore": AES keys kept in memory, for the kit's encrypted preferences. */
class FakeKeyStore : KeyStoreSpi() {
    // Keys live in a static map shared by every FakeKeyStore instance and every test, and nothing
    // here clears it.
    companion object {
        val keys = mutableMapOf<String, Key>()
        /**
         * Registers only when no provider of that name exists, so repeated setUp calls in one JVM
         * add it once.
         */
        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(object : Provider("AndroidKeyStore", "1", "") {
                init { put("KeyStore.AndroidKeyStore", FakeKeyStore::class.java.name); put("KeyGenerator.AES", AesGen::class.java.name) }
            })
        }
    }

    // Serves key generation requests for AES through the fake provider, so the key lands in the
    // shared map under the requested alias.
    class AesGen : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(r: SecureRandom?) {}
        override fun engineInit(size: Int, r: SecureRandom?) {}
        /**
         * Reads the alias by reflection, so any parameter spec with a getKeystoreAlias method
         * works; a spec without it throws here.
         */
        override fun engineInit(p: AlgorithmParameterSpec, r: SecureRandom?) { alias = p.javaClass.getMethod("getKeystoreAlias").invoke(p) as String }
        /**
         * Security.addProvider appends, so this unnamed getInstance resolves to an earlier, real
         * provider rather than back to AesGen; the 256-bit key is then filed under the alias.
         */
        override fun engineGenerateKey(): SecretKey = KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keys[alias] = it }
    }

    // The password is ignored, and an unknown alias gives null.
    override fun engineGetKey(a: String, p: CharArray?) = keys[a]
    // Only secret keys are held, so certificate queries have nothing to return.
    override fun engineGetCertificateChain(a: String): Array<Certificate>? = null
    override fun engineGetCertificate(a: String): Certificate? = null
    // No date is stored, so each call reports the current time.
    override fun engineGetCreationDate(a: String) = Date()
    // Called by the key store's setEntry path, so stored keys share the map with generated ones.
    override fun engineSetKeyEntry(a: String, k: Key, p: CharArray?, c: Array<out Certificate>?) { keys[a] = k }
    override fun engineSetKeyEntry(a: String, k: ByteArray, c: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(a: String, c: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(a: String) { keys.remove(a) }
    // Copies the key set first, so the enumeration is not affected by later additions or removals.
    override fun engineAliases() = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(a: String) = a in keys
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(a: String) = a in keys
    override fun engineIsCertificateEntry(a: String) = false
    override fun engineGetCertificateAlias(c: Certificate): String? = null
    // Load and store do nothing, so KeyStore.load(null) succeeds and keys exist only in memory.
    override fun engineStore(s: OutputStream?, p: CharArray?) {}
    override fun engineLoad(s: InputStream?, p: CharArray?) {}
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * The provider goes in first so it exists before TestSupport.fresh or any activity opens
     * encrypted preferences.
     */
    @Before fun setUp() { FakeKeyStore.install(); TestSupport.fresh() }
    /**
     * accessControlAsksBeforeDownload sets this static flag to true; clearing it keeps later tests
     * from being granted access.
     */
    @After fun tearDown() { AccessControllerActivity.testAccessGranted = false }

    private lateinit var activity: SearchActivity
    private lateinit var list: RecyclerView
    private lateinit var status: TextView

    /**
     * Advances the main looper clock by s seconds and runs every task that becomes due, including
     * posted delays.
     */
    private fun idle(s: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    /**
     * Each test starts from the same state: edition bl_chennai selected and a finished search for
     * "gold".
     */
    private fun open() {
        TestSupport.prefs.selectedEdition = "bl_chennai"
        activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        val view = activity.supportFragmentManager.fragments[0].requireView()
        list = view.findViewById(R.id.search_results)
        status = view.findViewById(R.id.search_status)
        search("gold")
    }

    private fun search(text: String) {
        val view = activity.supportFragmentManager.fragments[0].requireView()
        view.findViewById<TextView>(R.id.search_input).text = text
        // Blanks the status first, so the waitFor below only succeeds once this query has written
        // a new message; a leftover message would end the wait at once.
        status.text = ""
        view.findViewById<View>(R.id.search_button).performClick()
        TestSupport.waitFor { status.text.isNotEmpty() }
    }

    /**
     * The hits the kit stored for the last query; !! fails the test if nothing was stored.
     */
    private fun saved() = PreferenceUtilImpl(RuntimeEnvironment.getApplication()).getSearchedData()!!

    /**
     * Waits until row 0 is laid out, takes the first saved hit as the doc that row stands for,
     * clicks the row and lets the main looper run.
     */
    private fun tapFirstHit(): Doc {
        TestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val doc = saved()[0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        return doc
    }

    /**
     * nextStartedActivity removes the intent from Robolectric's queue, so each call checks a
     * different start.
     */
    private fun opened(doc: Doc) = shadowOf(activity).nextStartedActivity.run {
        component?.className == NewArticlePageActivity::class.java.name && getStringExtra("issueId") == doc.issue_id
    }

    @Test fun queryShowsHitsOrMessage() {
        open()
        val hits = saved()
        assertTrue(hits.isNotEmpty())
        assertTrue(hits.all { it.publication_id == "bl_chennai" })
        assertEquals(hits.size, list.adapter!!.itemCount)
        search("zzqxv")
        assertEquals(activity.getString(R.string.search_no_result), status.text.toString())
        assertEquals(0, list.adapter!!.itemCount)
        // Padding around the query must give the same request body as the bare word.
        assertEquals(SearchUtility.formatQueryForBody("gold"), SearchUtility.formatQueryForBody(" gold "))
    }

    @Test fun tapWithoutAccessToasts() {
        TestSupport.logIn()
        open()
        tapFirstHit()
        assertEquals("You haven\u2019t subscribed yet!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun tapOpensDownloadedOrSuspended() {
        TestSupport.logIn().access = true
        open()
        val doc = saved()[0]
        // Starts a real download of the hit's issue, so by the time of the tap the issue can be
        // opened without a dialog.
        IssueManager.getInstance().startIssueDownload(
            "https://epaper.publisher.example/ccidist-ws/bl/${doc.publication_id}/issues/${doc.issue_id}/", null)
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(doc.issue_id) }
        assertEquals(doc.issue_id, tapFirstHit().issue_id)
        assertTrue(opened(doc))
        // Forces the stored state to SUSPENDED so the second tap goes through the suspended
        // branch; the test then waits until the issue can be opened again.
        IssueManager.getInstance().get(doc.issue_id).dataState.downloadState = IssueDownloadState.SUSPENDED
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(doc.issue_id) }
        idle()
        assertTrue(opened(doc))
    }

    /** Keeps the settings context alive: the SDK holds it only weakly. */
    private var settings: Context? = null

    /** The SDK reads access_control_enable as true from here on (the app ships it false). */
    private fun accessControlOn() {
        // Looks up the bool id at runtime, so the override matches whatever id this build assigns
        // to access_control_enable.
        val app = RuntimeEnvironment.getApplication()
        val id = app.resources.getIdentifier("access_control_enable", "bool", app.packageName)
        @Suppress("DEPRECATION") val res = object : Resources(app.assets, app.resources.displayMetrics, app.resources.configuration) {
            // Returns true for that id without asking the real resources; every other id falls
            // through to the real value.
            override fun getBoolean(i: Int) = i == id || super.getBoolean(i)
        }
        settings = object : ContextWrapper(app) {
            // Returning itself means code that asks this context for its application context still
            // gets the overriding resources.
            override fun getApplicationContext() = this
            override fun getResources() = res
        }.also { CCIeNewsAndroidResourceManager.getInstance().setContext(it) }
    }

    /**
     * Rejected access shows a toast and leaves the issue unopenable; after the flag is set to
     * true, the same tap and confirm download the issue and open it.
     */
    @Test fun accessControlAsksBeforeDownload() {
        TestSupport.logIn().access = true
        accessControlOn()
        open()
        val doc = tapFirstHit()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals("Logged in not successfull", ShadowToast.getTextOfLatestToast())
        assertFalse(IssueManager.getInstance().isIssueOpenAble(doc.issue_id))
        AccessControllerActivity.testAccessGranted = true
        tapFirstHit()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(doc.issue_id) }
        // peek leaves the intent in the queue, so opened() below can still take it.
        TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(opened(doc))
    }

    /**
     * An issue that has not been downloaded shows a confirmation dialog, and confirming it
     * downloads and opens the article.
     */
    @Test fun tapNotDownloadedDownloadsAndOpens() {
        TestSupport.logIn().access = true
        open()
        val doc = tapFirstHit()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(doc.issue_id) }
        TestSupport.waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertTrue(opened(doc))
    }
}

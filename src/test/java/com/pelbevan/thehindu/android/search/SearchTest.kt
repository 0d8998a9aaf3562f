package com.pelbevan.thehindu.android.search

import android.content.DialogInterface
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.activities.SearchActivity
import com.valtalia.enews.Doc
import com.valtalia.enews.activities.narticleview.NewArticlePageActivity
import com.valtalia.enews.model.IssueDownloadState
import com.valtalia.enews.protocol.internal.IssueManager
import com.valtalia.nativesearchkit.PreferenceUtilImpl
import com.valtalia.nativesearchkit.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.time.Duration
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGenerator
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey

/** Test-only "AndroidKeyStore": AES keys kept in memory, for the kit's encrypted preferences. */
class FakeKeyStore : KeyStoreSpi() {
    companion object {
        val keys = mutableMapOf<String, Key>()
        fun install() {
            if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(object : Provider("AndroidKeyStore", "1", "test") {
                init {
                    put("KeyStore.AndroidKeyStore", FakeKeyStore::class.java.name)
                    put("KeyGenerator.AES", AesGen::class.java.name)
                }
            })
        }
    }

    class AesGen : KeyGeneratorSpi() {
        private var alias = ""
        override fun engineInit(random: SecureRandom?) {}
        override fun engineInit(keysize: Int, random: SecureRandom?) {}
        override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
            alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        }
        override fun engineGenerateKey(): SecretKey =
            KeyGenerator.getInstance("AES").apply { init(256) }.generateKey().also { keys[alias] = it }
    }

    override fun engineGetKey(alias: String, password: CharArray?) = keys[alias]
    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null
    override fun engineGetCertificate(alias: String): Certificate? = null
    override fun engineGetCreationDate(alias: String) = Date()
    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) { keys[alias] = key }
    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) = throw UnsupportedOperationException()
    override fun engineSetCertificateEntry(alias: String, cert: Certificate) = throw UnsupportedOperationException()
    override fun engineDeleteEntry(alias: String) { keys.remove(alias) }
    override fun engineAliases() = Collections.enumeration(keys.keys.toList())
    override fun engineContainsAlias(alias: String) = alias in keys
    override fun engineSize() = keys.size
    override fun engineIsKeyEntry(alias: String) = alias in keys
    override fun engineIsCertificateEntry(alias: String) = false
    override fun engineGetCertificateAlias(cert: Certificate): String? = null
    override fun engineStore(stream: OutputStream?, password: CharArray?) {}
    override fun engineLoad(stream: InputStream?, password: CharArray?) {}
}

@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Before fun setUp() { FakeKeyStore.install(); TestSupport.fresh() }

    private lateinit var activity: SearchActivity
    private lateinit var list: RecyclerView
    private lateinit var status: TextView

    private fun idle(s: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s))

    private fun open() {
        TestSupport.prefs.selectedEdition = "bl_chennai"
        activity = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        val view = activity.supportFragmentManager.fragments[0].requireView()
        list = view.findViewById(R.id.search_results)
        status = view.findViewById(R.id.search_status)
    }

    private fun search(text: String) {
        val view = activity.supportFragmentManager.fragments[0].requireView()
        view.findViewById<TextView>(R.id.search_input).text = text
        status.text = ""
        view.findViewById<android.view.View>(R.id.search_button).performClick()
        TestSupport.waitFor { status.text.isNotEmpty() }
    }

    /** Taps the first hit in the list. */
    private fun tapFirstHit(): Doc {
        TestSupport.waitFor { list.findViewHolderForAdapterPosition(0) != null }
        val doc = PreferenceUtilImpl(RuntimeEnvironment.getApplication()).getSearchedData()!![0]
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle()
        return doc
    }

    private fun opened(doc: Doc) = shadowOf(activity).nextStartedActivity.run {
        component?.className == NewArticlePageActivity::class.java.name && getStringExtra("issueId") == doc.issue_id
    }

    @Test fun queryShowsHitsOrMessage() {
        open()
        search("gold")
        val hits = PreferenceUtilImpl(RuntimeEnvironment.getApplication()).getSearchedData()!!
        assertTrue(hits.isNotEmpty())
        assertTrue(hits.all { it.publication_id == "bl_chennai" })
        assertEquals(hits.size, list.adapter!!.itemCount)
        search("zzqxv")
        assertEquals(activity.getString(R.string.search_no_result), status.text.toString())
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test fun tapWithoutAccessToasts() {
        TestSupport.logIn()
        open()
        search("gold")
        tapFirstHit()
        assertEquals("You haven\u2019t subscribed yet!", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test fun tapOpensDownloadedOrSuspended() {
        TestSupport.logIn().access = true
        open()
        search("gold")
        val doc = PreferenceUtilImpl(RuntimeEnvironment.getApplication()).getSearchedData()!![0]
        IssueManager.getInstance().startIssueDownload(
            "https://epaper.publisher.example/ccidist-ws/bl/${doc.publication_id}/issues/${doc.issue_id}/", null)
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(doc.issue_id) }
        assertEquals(doc.issue_id, tapFirstHit().issue_id)
        assertTrue(opened(doc))
        IssueManager.getInstance().get(doc.issue_id).dataState.downloadState = IssueDownloadState.SUSPENDED
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        TestSupport.waitFor { IssueManager.getInstance().isIssueOpenAble(doc.issue_id) }
        idle()
        assertTrue(opened(doc))
    }

    @Test fun tapNotDownloadedAsksFirst() {
        TestSupport.logIn().access = true
        open()
        search("gold")
        val doc = tapFirstHit()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle(3)
        assertNull(IssueManager.getInstance().get(doc.issue_id))
    }
}

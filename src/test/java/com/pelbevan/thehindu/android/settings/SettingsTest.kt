package com.pelbevan.thehindu.android.settings

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.TestSupport
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import com.pelbevan.thehindu.android.app.activities.SearchActivity
import com.pelbevan.thehindu.android.app.activities.SettingsActivity
import com.pelbevan.thehindu.android.app.activities.SubscriptionsActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.fragments.AppSettingsFragment
import com.pelbevan.thehindu.android.app.fragments.MyAccountFragment
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.pelbevan.thehindu.android.app.fragments.WebViewFragment
import com.pelbevan.thehindu.android.app.utils.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before fun setUp() { TestSupport.fresh(); Constants.NATIVE_PRODS.clear() }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun settings(): SettingsActivity =
        Robolectric.buildActivity(SettingsActivity::class.java).setup().get().also { idle() }

    private fun SettingsActivity.page(): SettingsFragment =
        supportFragmentManager.findFragmentById(R.id.fragment_home_page_container) as SettingsFragment

    private fun resultAction(a: Activity) = shadowOf(a).resultIntent?.getStringExtra("ACTION")

    @Test fun tabsAndResults() {
        val a = settings()
        val tabs = a.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("My Account", "App Settings"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        val kids = a.page().childFragmentManager.fragments
        assertTrue(kids.any { it is MyAccountFragment } && kids.any { it is AppSettingsFragment })
        for (f in kids) assertEquals(a.page(), f.javaClass.getDeclaredField("listener").apply { isAccessible = true }.get(f))
        a.page().triggerHome()
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("HOME", resultAction(a))
        assertTrue(a.isFinishing)
        val b = settings()
        b.goToLogin()
        assertEquals("LOGIN", resultAction(b))
    }

    @Test fun appSettingsRows() {
        val a = settings()
        a.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        idle()
        val f = a.page().childFragmentManager.fragments.first { it is AppSettingsFragment }
        val rv = f.requireView().findViewById<RecyclerView>(R.id.app_settings_recyclerview)
        @Suppress("UNCHECKED_CAST") val ad = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(9, ad.itemCount)
        fun tap(i: Int): Intent {
            val vh = ad.onCreateViewHolder(rv, 0)
            ad.onBindViewHolder(vh, i)
            vh.itemView.performClick()
            return shadowOf(a).nextStartedActivity
        }
        assertEquals(SubscriptionsActivity::class.java.name, tap(0).component?.className)
        assertEquals(SearchActivity::class.java.name, tap(1).component?.className)
        val web = mapOf(2 to "https://epaper.businessdaily.example/appwebview/contact",
            4 to "https://epaper.businessdaily.example/appwebview/faq",
            5 to "https://epaper.businessdaily.example/appwebview/terms-and-condition",
            6 to "https://www.mediagroup.example/privacy.html")
        for ((i, url) in web) tap(i).let {
            assertEquals(WebViewActivity::class.java.name, it.component?.className)
            assertEquals(url, it.getStringExtra("URL"))
        }
        assertEquals(Uri.parse("market://details?id=" + a.packageName), tap(3).data)
        tap(7).let {
            assertEquals(ChooseEditionActivity::class.java.name, it.component?.className)
            assertTrue(it.getBooleanExtra("FROMSETTINGS", false))
        }
        assertEquals(OnBoardingActivity::class.java.name, tap(8).component?.className)
        // No store app: the web listing opens instead.
        shadowOf(a.application).checkActivities(true)
        val webStore = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + a.packageName))
        shadowOf(a.packageManager).addResolveInfoForIntent(webStore, android.content.pm.ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "store"; name = "Web" }
        })
        assertEquals(webStore.data, tap(3).data)
    }

    @Test fun webViewsLoadTheirUrl() {
        val url = "https://epaper.businessdaily.example/appwebview/faq"
        val a = Robolectric.buildActivity(WebViewActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java).putExtra("URL", url)).setup().get()
        assertEquals(url, shadowOf(a.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val f = WebViewFragment.newInstance("https://quiz.example/quizapp", "")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        assertEquals("https://quiz.example/quizapp", shadowOf(f.requireView().findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}

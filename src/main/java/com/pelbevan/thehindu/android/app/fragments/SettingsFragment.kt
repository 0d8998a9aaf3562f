/*
 * Holds a two-page ViewPager in its child fragment manager and is the listener of both pages. It
 * passes their triggerHome request to the activity's goToHome. A host that does not implement
 * ITriggerLoginListener ignores the request. Listeners are set when a page attaches, not in
 * getItem, so this fragment also reaches a page it did not create itself.
 */
package com.pelbevan.thehindu.android.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.ISettingsFragmentListener
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener

/** The Settings tab: "My account" and "App settings" pages; their way home goes to the host. */
class SettingsFragment : Fragment(), ISettingsFragmentListener {

    /**
     * The attach listener is added here, before onViewCreated builds the pager, so it is in place
     * before the first page attaches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Also reaches the pages the fragment manager restores by itself.
        childFragmentManager.addFragmentOnAttachListener { _, fragment ->
            when (fragment) {
                is MyAccountFragment -> fragment.setListener(this)
                is AppSettingsFragment -> fragment.setListener(this)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewPager: ViewPager = view.findViewById(R.id.viewPager)
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT only the visible page is resumed; the other
        // page goes no further than started.
        viewPager.adapter = object : FragmentPagerAdapter(childFragmentManager, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            override fun getCount() = 2
            // getItem runs only when the manager has no page for that position. A page the manager
            // already holds is reused, which is why the listener is not set here.
            override fun getItem(position: Int): Fragment =
                if (position == 0) MyAccountFragment.newInstance("", "") else AppSettingsFragment.newInstance("", "")
            override fun getPageTitle(position: Int): CharSequence =
                getString(if (position == 0) R.string.tab_my_account else R.string.tab_app_settings)
        }
        // The tab titles come from getPageTitle, and the tabs follow the pager's adapter.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
    }

    override fun triggerHome() {
        (activity as? ITriggerLoginListener)?.goToHome()
    }

    companion object {
        @JvmStatic
        fun newInstance(param1: String, param2: String) = SettingsFragment().apply {
            arguments = Bundle().apply {
                putString("param1", param1)
                putString("param2", param2)
            }
        }
    }
}

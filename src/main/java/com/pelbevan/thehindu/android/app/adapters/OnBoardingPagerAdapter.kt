/*
 * The pager asks getItem for one fragment per position. Each PageFragment gets its drawable only
 * through the "image" argument, so it can be rebuilt from its arguments alone.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IContinueToAppListener

/** The help pages (onb1..onb5), each with a continue control that the host handles. */
class OnBoardingPagerAdapter(val context: Context, fm: FragmentManager, private val pages: Int) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    override fun getCount(): Int = pages

    /**
     * Images repeat once pages exceeds five: with seven pages, position 6 gives 6 % 5 = 1, so
     * IMAGES[1], onb2.
     */
    override fun getItem(position: Int): Fragment =
        PageFragment().apply { arguments = Bundle().apply { putInt("image", IMAGES[position % IMAGES.size]) } }

    class PageFragment : Fragment() {
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
            val view = inflater.inflate(R.layout.fragment_onboarding, container, false)
            view.findViewById<ImageView>(R.id.imgView1).setImageResource(requireArguments().getInt("image"))
            // The activity is reached by a safe cast, so in a host that does not implement
            // IContinueToAppListener the tap does nothing.
            view.findViewById<Button>(R.id.continue_btn).setOnClickListener {
                (activity as? IContinueToAppListener)?.handleClick()
            }
            return view
        }
    }

    companion object {
        private val IMAGES = intArrayOf(R.drawable.onb1, R.drawable.onb2, R.drawable.onb3, R.drawable.onb4, R.drawable.onb5)
    }
}

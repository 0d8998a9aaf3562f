/*
 * Pages are plain views, not fragments. instantiateItem inflates one, adds it and returns the view
 * itself as the page key. destroyItem removes that same view, which is why isViewFromObject
 * compares by identity.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import com.pelbevan.thehindu.android.R

/** One image a page (onboarding). */
class ViewPagerAdapter(val context: Context, val imageList: List<Int>) : PagerAdapter() {

    override fun getCount(): Int = imageList.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = LayoutInflater.from(context).inflate(R.layout.image_slider_item, container, false)
        view.findViewById<ImageView>(R.id.idIVImage).setImageResource(imageList[position])
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}

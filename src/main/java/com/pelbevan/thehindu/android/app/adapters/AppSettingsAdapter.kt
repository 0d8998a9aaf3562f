/*
 * Shows a list of setting labels and turns a tap on a row into an action chosen by that row's
 * label text. On each tap the row first records the click with two analytics helpers, then matches
 * the exact label string. Most labels start an activity, and web pages open in WebViewActivity
 * through a "URL" extra. The subscribe label is handed to the optional listener. The list is only
 * read by position here, so whoever owns it must notify the adapter after changing it.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import com.pelbevan.thehindu.android.app.activities.SearchActivity
import com.pelbevan.thehindu.android.app.activities.WebViewActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.listeners.ISubscriptionListener
import com.pelbevan.thehindu.android.app.models.AppSettingItem
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil

/**
 * listener may be null, in which case the subscribe row still sends its analytics events but does
 * nothing else.
 */
class AppSettingsAdapter(
    var context: Context,
    var list: List<AppSettingItem>,
    var listener: ISubscriptionListener?
) :
    RecyclerView.Adapter<AppSettingsAdapter.ViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup, viewType: Int
    ): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.app_settings_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(
        viewHolder: ViewHolder,
        position: Int
    ) {
        // The label is both the text the row shows and the key for the when below. If a label in
        // the data differs even in case or spacing from a branch, the tap reaches the empty else
        // branch and only the analytics fire.
        val item = list[position]
        viewHolder.textView.text = item.setting
        // A new click listener is set on every bind and captures this bind's item, so a recycled
        // row view always acts on the label it currently shows. The uid and user state are read
        // from shared preferences when the tap happens, not when the row is bound.
        viewHolder.itemView.setOnClickListener(View.OnClickListener { view ->
            EventClass.getInstance(context).setSettingsClick(
                SharedPreferencesUtil.getInstance(context)
                    .uid,
                SharedPreferencesUtil.getInstance(context)
                    .userState, item.setting
            )
            // The second event carries only the label, while the one above also carries the user
            // id and state.
            StandardEventsClass.getInstance(context)
                .setSettingsClick(item.setting)
            // Every branch starts its activity from the adapter's context, so that context decides
            // which task the new screen joins. The two FROMSETTINGS extras tell the edition and
            // onboarding screens that they were opened from here.
            when (item.setting) {
                "Search" -> context.startActivity(
                    Intent(
                        context,
                        SearchActivity::class.java
                    )
                )
                "Daily Quiz" -> context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(
                            "URL",
                            "https://learning.dailypaper.example/quizapp"
                        )
                )
                "FAQ" -> context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(
                            "URL",
                            "https://epaper.businessdaily.example/appwebview/faq"
                        )
                )
                "Terms & Conditions" -> context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(
                            "URL",
                            "https://epaper.businessdaily.example/appwebview/terms-and-condition"
                        )
                )
                "Change Edition" -> context.startActivity(
                    Intent(
                        context,
                        ChooseEditionActivity::class.java
                    ).putExtra("FROMSETTINGS", true)
                )
                "Help Screens" -> context.startActivity(
                    Intent(
                        context,
                        OnBoardingActivity::class
                            .java
                    ).putExtra("FROMSETTINGS", true)
                )
                "Privacy Policy" -> context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(
                            "URL",
                            "https://www.mediagroup.example/privacy.html"
                        )
                )
                "Rate us" -> try {
                    // The market: scheme is handled only by an installed store app. If no activity
                    // resolves it, startActivity throws, and the catch opens the same package page
                    // over https instead. An exception from that second call is not caught.
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.packageName)
                        )
                    )
                } catch (e: Exception) {
                    // Fall back to the web store when no market app handles the intent
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName)
                        )
                    )
                }
                "Learning Corner" -> context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(
                            "URL",
                            "https://learning.dailypaper.example/"
                        )
                )
                "Contact Us" -> context.startActivity(
                    Intent(context, WebViewActivity::class.java)
                        .putExtra(
                            "URL",
                            "https://epaper.businessdaily.example/appwebview/contact"
                        )
                )
                "Subscribe to e-Paper" -> listener?.openAvailablePlans()
                else -> {
                }
            }
        })
    }

    /**
     * An empty list shows no rows, and no click handling is ever set up.
     */
    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Looks up the label view once per inflated row, so binding does not search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView

        init {
            textView = itemView.findViewById(R.id.setting_name)
        }
    }

}

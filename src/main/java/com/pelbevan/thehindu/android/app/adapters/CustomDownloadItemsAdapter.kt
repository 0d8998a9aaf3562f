/*
 * Lists downloaded issues with a cover image and a date-and-size caption, and opens a bottom sheet
 * on tap offering to read or delete the issue. Reading needs a logged-in user whose stored state
 * is not "ExpiredAccess". When both hold, the issue is fetched by id from IssueManager and shown
 * in reader view through IssueViewManager. Deleting needs confirmation in an alert dialog and then
 * only calls the listener. The adapter never removes the item itself, so the listener's owner must
 * update the list and notify the adapter.
 */
package com.pelbevan.thehindu.android.app.adapters

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valtalia.administration.IssueItem
import com.valtalia.enews.api.CCIIssueViewManager
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.model.Issue
import com.valtalia.enews.protocol.internal.IssueManager
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDeleteIssueListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.bottomsheet.BottomSheetDialog

/**
 * list is nullable, but getItemCount dereferences it with !!, so it must be non-null whenever
 * RecyclerView asks for the count. context must also be an Activity, because opening the reader
 * casts it.
 */
class CustomDownloadItemsAdapter(
    var context: Context,
    var list: List<IssueItem>?,
    var listener: IDeleteIssueListener?
) :
    RecyclerView.Adapter<CustomDownloadItemsAdapter.CustomViewHolder>() {

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CustomViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.custom_download_issue_item, parent, false)
        return CustomViewHolder(view)
    }

    override fun onBindViewHolder(
        customViewHolder: CustomViewHolder,
        position: Int
    ) {
        val item = list?.get(position)
        // The caption puts the date on one line and the size in parentheses below it, so a size of
        // "3.2 MB" shows as "(3.2 MB)" under the date.
        customViewHolder.title.text =
            item?.date + "\n(" + item?.size + ")"
        // Glide loads the item's bitmap into the row image asynchronously and ties the request to
        // the context's lifecycle.
        Glide.with(context).load(item?.bitmap).into(customViewHolder.imageView)

        customViewHolder.itemView.setOnClickListener(View.OnClickListener {

            // A new sheet and layout are built on every tap, so nothing from an earlier tap
            // carries over.
            val dialog = BottomSheetDialog(context,R.style.BottomSheetDialogTheme)
            val view: View =  LayoutInflater.from(context.applicationContext)
                    .inflate(R.layout.bottom_sheet_layout,null)
            val delete: AppCompatTextView = view.findViewById(R.id.delete)
            val openReader: AppCompatTextView = view.findViewById(R.id.openReader)
            openReader.setOnClickListener(View.OnClickListener { v ->
                dialog.dismiss()
                // Login and access state are checked when the reader option is pressed, not when
                // the row was bound. The sheet is dismissed before either outcome.
                if (CommonUtils.isUserLoggedIn(context)) {
                    if (SharedPreferencesUtil.getInstance(context)
                            .userState == "ExpiredAccess"
                    ) {
                        Toast.makeText(
                            context,
                            "You haven't subscribed to e-Paper",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val cViewer: CCIIssueViewManager =
                            IssueViewManager.getInstance()
                        // The lookup result may be null and is passed to the viewer as is.
                        val issue: Issue? =
                            IssueManager.getInstance().get(item?.issueId)
                        cViewer.showIssueInReaderView(
                            issue,
                            context as Activity,
                            "com.pelbevan.thehindubusinessline.android.action.VIEW"
                        )
                    }
                } else {
                    Toast.makeText(context, "Please login to continue", Toast.LENGTH_LONG)
                        .show()
                }
            })
            // The confirmation dialog opens on top of the still-visible bottom sheet. Each of its
            // buttons closes both dialogs.
            delete.setOnClickListener(View.OnClickListener { v: View? ->
                val builder =
                    AlertDialog.Builder(
                        context
                    )
                // setCancelable(false) stops a back press or outside tap from dismissing the
                // prompt, so one of the two buttons must be chosen.
                builder
                    .setTitle(
                        context.resources
                            ?.getString(R.string.Alert)
                    )
                    .setCancelable(false)
                    .setMessage(
                        context.resources?.getString(R.string.article_warning)
                    )
                    .setPositiveButton(
                        context.resources?.getString(R.string.logout_Yes)
                    ) { di, i ->
                        di.dismiss()
                        // Passes the position captured when this row was bound, together with the
                        // issue id, and leaves removing the row to the listener.
                        listener?.deleteIssue(position, item?.issueId)
                        dialog.dismiss()
                    }
                    .setNegativeButton(
                        context.resources?.getString(R.string.logout_No)
                    ) { di, i ->
                        di.dismiss()
                        dialog.dismiss()
                    }
                // getButton only returns the buttons once the dialog has been shown, so show must
                // come before the calls that turn off all-caps.
                val alertDialog = builder.create()
                alertDialog.show()
                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setAllCaps(false)
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setAllCaps(false)
            })
            dialog.setContentView(view)
            dialog.show()
        })

    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    /**
     * Caches the caption, cover and delete views once per inflated row.
     */
    class CustomViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView
        val imageView: ImageView
        val delete: ImageView

        init {
            title = itemView
                .findViewById(R.id.item_title_listitem)
            imageView = itemView
                .findViewById(R.id.item_image_listitem)
            delete = itemView.findViewById(R.id.delete)
        }
    }

}

/*
 * Shows downloaded issues as a list of rows, each with a date, a size and a cover image, and lets
 * the user open or delete an issue. Tapping a row builds a bottom sheet. Its reader option opens
 * the issue only for a logged-in user whose stored state is not "ExpiredAccess". Its delete option
 * asks for confirmation before passing the row position and issue id to the listener. The list and
 * listener are held as fields and read again on each bind and tap.
 */
package com.pelbevan.thehindu.android.app

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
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
import com.valtalia.enews.manager.IssueViewManager
import com.valtalia.enews.protocol.internal.IssueManager
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.listeners.IDeleteIssueListener
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.bottomsheet.BottomSheetDialog

class SubscriptionItemDescriptionAdapter(
    var context: Context,
    var list: List<IssueItem>?,
    var listener: IDeleteIssueListener?
) :
    RecyclerView.Adapter<SubscriptionItemDescriptionAdapter.CustomViewHolder>() {

    /**
     * Looks up the title, cover and delete views once per inflated row so that rebinding does not
     * search the layout again.
     */
    class CustomViewHolder(ItemView : View) : RecyclerView.ViewHolder(ItemView)
    {
        val title: TextView = itemView.findViewById(R.id.item_title_listitem)
        val imageView: ImageView = itemView.findViewById(R.id.item_image_listitem)
        val delete: ImageView = itemView.findViewById(R.id.delete)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        // Passes false for attachToRoot because RecyclerView attaches the row itself.
        val listItem= layoutInflater.inflate(R.layout.custom_download_issue_item, parent, false)
        return CustomViewHolder(listItem)
    }

    override fun onBindViewHolder(holder: CustomViewHolder, position: Int) {

        // A null list gives a null item, so the text below reads "null" and the image load gets
        // null.
        val item = list?.get(position)
        // For example, date "12 May" and size "3 MB" render as "12 May" over "(3 MB)".
        holder.title.text = "${item?.date}" + "\n" + "(${item?.size})"
        Glide.with(context).load(item?.bitmap).into(holder.imageView)

        holder.itemView.setOnClickListener {
            // Each tap builds a fresh sheet, so nothing is shared between taps.
            val dialog = BottomSheetDialog(context, R.style.BottomSheetDialogTheme)
            val sheetLayout: View = LayoutInflater.from(context.applicationContext)
                .inflate(R.layout.bottom_sheet_layout, null)
            val delete = sheetLayout.findViewById<AppCompatTextView>(R.id.delete)
            sheetLayout.findViewById<AppCompatTextView>(R.id.openReader).setOnClickListener {
                dialog.dismiss()

                // Login is checked first, so the expired-access message only appears for logged-in
                // users.
                if (CommonUtils.isUserLoggedIn(context)) {
                    if (SharedPreferencesUtil.getInstance(context).userState == "ExpiredAccess") {
                        Toast.makeText(
                            context,
                            "You haven't subscribed to e-Paper",
                            Toast.LENGTH_LONG
                        ).show()
                    } else {

                        // The adapter context must be an Activity here, or the cast throws.
                        IssueViewManager.getInstance()
                            .showIssueInReaderView(
                                IssueManager.getInstance().get(item?.issueId),
                                (context as Activity),
                                "com.pelbevan.thehindubusinessline.android.action.VIEW"
                            )
                    }
                } else {
                    Toast.makeText(context, "Please login to continue", Toast.LENGTH_LONG).show()

                }


            }

            // Deletion goes through a confirmation dialog that cannot be dismissed by tapping
            // outside it.
            delete.setOnClickListener {
                val alertDialog = AlertDialog.Builder(context)
                    .setTitle(context.resources.getString(R.string.Alert))
                    .setCancelable(false)
                    .setMessage(context.resources.getString(R.string.article_warning))
                    .setPositiveButton(
                        context.resources.getString(R.string.logout_Yes)
                    ) { dialog1, _ ->
                        dialog1.dismiss()
                        // Sends the position captured when this row was bound, and nothing is sent
                        // if the listener is null.
                        listener?.deleteIssue(position, item?.issueId)
                        // Both answers close the bottom sheet along with the alert.
                        dialog.dismiss()
                    }
                    .setNegativeButton(
                        context.resources.getString(R.string.logout_No)
                    ) { dialog1, _ ->
                        dialog1.dismiss()
                        dialog.dismiss()

                    }

                // The alert buttons exist only once the dialog is shown, so the case change must
                // come after show.
                val alert = alertDialog.create()
                alert.show()

                // Keep the dialog button labels in their original case.
                alert.getButton(DialogInterface.BUTTON_NEGATIVE)
                    .setAllCaps(false)
                alert.getButton(DialogInterface.BUTTON_POSITIVE)
                    .setAllCaps(false)
            }

            // The sheet content is set only after all of its listeners are attached.
            dialog.setContentView(sheetLayout)
            dialog.show()
        }

    }
    override fun getItemCount(): Int {
        // The list must be non-null whenever RecyclerView asks for the count, or this throws.
        return list!!.size
    }
}

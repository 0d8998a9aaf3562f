// Replacement for the reader SDK's article-page intent builder: starts NewArticlePageActivity.
package com.valtalia.enews.activities.narticleview

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.valtalia.enews.reader.ReaderActivity

class NewArticlePageActivity_ private constructor(private val context: Context) {
    private val intent = Intent(context, NewArticlePageActivity::class.java)

    fun flags(flags: Int) = apply { intent.addFlags(flags) }

    fun issueId(issueId: String) = apply { intent.putExtra(ReaderActivity.ISSUE_ID_EXTRA, issueId) }

    fun parentActivity(parentActivity: String) =
        apply { intent.putExtra(ReaderActivity.PARENT_ACTIVITY_EXTRA, parentActivity) }

    fun start() {
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        @JvmStatic
        fun intent(context: Context) = NewArticlePageActivity_(context)
    }
}

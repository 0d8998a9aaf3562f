package com.pelbevan.thehindu.android.app.utils

import android.app.Activity
import android.content.Context
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.firebase.crashlytics.FirebaseCrashlytics

class ReviewUtility {

    companion object {
        @Volatile
        private var instance: ReviewUtility? = null

        @Volatile
        private var reviewManager: ReviewManager? = null

        /**
         * Method to get the singleton instance. Creates on first call and cache for reuse.
         */
        fun getInstance() =
            instance ?: synchronized(this) {
                // Checked again under the lock so two racing callers do not create two instances.
                instance ?: ReviewUtility().also { instance = it }
            }

        /**
         * Method to get a lazy instance of the review manager.
         * This will make sure only one instance of the reviewManager is created internally.
         */
        private fun getReviewManagerInstance(context: Context) =
            reviewManager ?: synchronized(this) {
                // Built from the context of the first call. Later calls reuse it and ignore their
                // own context.
                reviewManager ?: ReviewManagerFactory.create(context).also { reviewManager = it }
            }
    }

    /**
     * Method to request the in-app review for the user. This method only triggers the review flow.
     * If the moment it is displayed or not depends on different factors.
     *
     * @param context: The context needs to be passed to create and trigger the review.
     * @param completionListener: Trigger the callback with true as value when the review flow ends
     * or fails to start.
     */
    fun triggerInAppReview(context: Context, completionListener: (Boolean) -> (Unit)) {
        // context must be an Activity, because launchReviewFlow casts it.
        val request = getReviewManagerInstance(context).requestReviewFlow()
        request.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                val reviewInfo = task.result
                val flow = getReviewManagerInstance(context).launchReviewFlow(context as Activity, reviewInfo)
                // Fires whether or not the review dialog was shown. The Play review API does not
                // report that.
                flow.addOnCompleteListener {

                    // Trigger the completion listener with true value once the review flow ends
                    completionListener(true)
                }
            } else {

                // A failed request is recorded but still reports true, so callers cannot tell
                // failure from completion.
                task.exception?.let {
                    FirebaseCrashlytics.getInstance().recordException(it)
                }

                // Trigger the completion listener with true value so that the app's fallback logic can fast returns.
                completionListener(true)
            }
        }
    }
}

package com.pelbevan.thehindu.android.app.listeners

import com.pelbevan.thehindu.android.app.models.articles.ArticleDetailModel

/** The host screen that switches the bottom tabs (HomePageActivity) or returns a result (SettingsActivity). */
interface ITriggerLoginListener {
    fun goToLogin()
    fun goToHome()
}

/** The screen that opens issues from a list of issues. */
interface IDownloadIssueOpenListener {
    /** publishedDate: "YYYY-MM-DD" or an ISO date-time ("YYYY-MM-DDT..."). */
    fun checkIfHasSupplements(publishedDate: String)
    fun downloadAndOpenIssue(url: String?)
    fun userNotLoggedIn()
}

interface ISettingsFragmentListener {
    fun triggerHome()
}

interface ISubscriptionListener {
    fun openAvailablePlans()
}

interface IDeleteArticleFavListener {
    fun deleteFavorite(model: ArticleDetailModel?)
}

interface IDeleteIssueListener {
    fun deleteIssue(position: Int, issueId: String?)
}

/** The onboarding host: the pages' continue control. */
interface IContinueToAppListener {
    fun handleClick()
}

/** Receives what a web page hands over through JSBridge. */
interface IWebViewListener {
    fun shareData(data: String?)
}

/*
 * Receives reading events from ReadingEventManager and forwards each one to CleverTap, Firebase
 * Analytics, EventClass and StandardEventsClass. The single ReaderEventsClass instance registers
 * itself as a listener the first time getInstance is called, and it keeps that call's context in a
 * companion field that every later step reads. For each event, trackEvent turns the action and
 * context enums into readable labels and flattens the model into two property maps, one keeping
 * raw values and one all strings. It then chooses extra tracker calls by comparing the action
 * label to fixed strings. A bookmark click also toggles the article in a remote favourites list,
 * using a GET followed by a POST or a DELETE.
 */
package com.pelbevan.thehindu.android.app.analytics

import android.content.Context
import android.os.Bundle
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.valtalia.enews.events.CCIArticleEvent
import com.valtalia.enews.events.CCIDownloadEvent
import com.valtalia.enews.events.CCIEventActionEnum
import com.valtalia.enews.events.CCIEventContextEnum
import com.valtalia.enews.events.CCIEventModel
import com.valtalia.enews.events.CCIIssueEvent
import com.valtalia.enews.events.CCIPageEvent
import com.valtalia.enews.events.ReadingEventManager
import com.valtalia.enews.events.api.CCIReadingEventListener
import com.clevertap.android.sdk.CleverTapAPI
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

/**
 * Implements CCIReadingEventListener so ReadingEventManager can call trackEvent. Only an instance
 * made by getInstance is registered with the manager.
 */
class ReaderEventsClass : CCIReadingEventListener {
    /**
     * Stays null until setCleverTapInstance is called. While it is null, trackEvent skips the
     * CleverTap push but still logs to Firebase and calls the other trackers.
     */
    private var cleverTapAPI: CleverTapAPI? = null

    companion object{
        /**
         * Volatile so the unlocked first read in getInstance sees an instance that another thread
         * has already published.
         */
        @Volatile private var instance : ReaderEventsClass? = null
        /**
         * Context used by every method here, including the network calls and FirebaseAnalytics. It
         * is set only when the instance is first created, so a later getInstance call with a
         * different context leaves it unchanged.
         */
        @Volatile var contxt: Context? = null
        /**
         * Double-checked locking: the outer elvis returns an existing instance without taking the
         * lock. The second check inside synchronized stops two threads that both saw null from
         * each creating an instance.
         */
        fun getInstance(context: Context): ReaderEventsClass =
            instance ?: synchronized(this) {
                instance ?: ReaderEventsClass().apply {
                    instance = this
                    contxt = context
                    // Registration runs inside the lock and only on first creation, so this
                    // instance is added to ReadingEventManager once.
                    ReadingEventManager.getInstance().registerReadingEventListener(this)
                }
            }
    }

    /**
     * Called by ReadingEventManager for each reading event. The order is fixed: build both
     * property maps, add context and action to each, push to CleverTap and Firebase, and only then
     * make the label-specific tracker calls from the same map.
     */
    override fun trackEvent(eventModel: CCIEventModel) {
        // A null context falls to the else branch of getContextString and becomes "Embed kit
        // context".
        val context = getContextString(eventModel.context())
        // This label is the CleverTap event name, the source of the Firebase event name and the
        // key for every if below. Renaming a label in getActionString therefore changes which
        // tracker calls run.
        val action = getActionString(eventModel.action())


        // Two maps are built. This one keeps values with their original types for CleverTap, while
        // the Firebase map holds only strings because each of its entries is later copied with
        // Bundle.putString.
        val propertyBundle = eventModelToBundle(eventModel)
        val propertyBundlefirebase = eventModelToBundleFirebase(eventModel)

        // Neither model mapper writes "context" or "action", so these two keys are simply added to
        // both maps.
        propertyBundle.put("context",context)
        propertyBundle.put("action",action)
        propertyBundlefirebase.put("context",context)
        propertyBundlefirebase.put("action",action)

        // The ?. skips this push when no CleverTap client has been supplied.
        cleverTapAPI?.pushEvent(action,propertyBundle)

        // Copies every string entry into a Bundle, because FirebaseAnalytics.logEvent takes a
        // Bundle rather than a map.
        val pushEventBundle = Bundle()
        for ((k, v) in propertyBundlefirebase) {
            pushEventBundle.putString(k, v)
        }

        // FirebaseAnalytics.getInstance needs a context, which comes from the shared contxt.
        // trackEvent therefore relies on the instance having been created through getInstance.
        val analytics = FirebaseAnalytics.getInstance(contxt!!)
        // Derives the Firebase event name from the label: spaces become underscores and letters
        // are lowercased with Locale.ROOT, so the result does not depend on the device locale. For
        // example, "Article bookmark click" becomes "article_bookmark_click".
        val eventName = action.replace(" ","_").lowercase(Locale.ROOT)

        analytics.logEvent(eventName, pushEventBundle)
        // Refers to the same map object as propertyBundle, so getFavourite and the tracker calls
        // below read the map that was handed to CleverTap, including the added context and action
        // keys.
        val propertyBundleBookMark = propertyBundle
        // Each if compares against one distinct label from getActionString, so at most one branch
        // runs per event. A key the model mapper did not fill comes back null, and Kotlin's
        // toString on null yields "null". For example, a CCIPageEvent reaching a branch passes
        // "null" for article_internal_id.
        if (action.equals("Article bookmark click")){
            // Starts the remote favourites toggle asynchronously. The tracker calls below run
            // without waiting for its result.
            getFavourite(propertyBundleBookMark["article_internal_id"].toString(), propertyBundleBookMark)
            // EventClass takes the user id and user state from SharedPreferencesUtil, followed by
            // six article fields in a fixed order. The same eight-argument shape is used for
            // read-aloud, article view, share complete and print.
            EventClass.getInstance(contxt).setBookMark(
                SharedPreferencesUtil.getInstance(contxt).getUID(),
                SharedPreferencesUtil.getInstance(contxt).getUserState(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internalName"].toString(),
                propertyBundleBookMark["publication_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString(),
                propertyBundleBookMark["page_section_name"].toString()
            )
            // This eighteen-argument layout has issue_name in the first two slots and the last
            // slot, article_internal_id in two adjacent slots, "Android" as a fixed value and
            // three empty strings before the final issue name. Every argument is a String, so a
            // swapped position would still compile.
            StandardEventsClass.getInstance(contxt).setBookmark(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_byline"].toString(),
                propertyBundleBookMark["article_headline"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                "",
                propertyBundleBookMark["issue_name"].toString()

                )

        }
        // Read-aloud goes to both trackers with the same argument layouts as the bookmark branch,
        // but it does not touch the favourites list.
        if (action.equals("Article read audio click")){
            EventClass.getInstance(contxt).setReadAloud(
                SharedPreferencesUtil.getInstance(contxt).getUID(),
                SharedPreferencesUtil.getInstance(contxt).getUserState(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internalName"].toString(),
                propertyBundleBookMark["publication_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString(),
                propertyBundleBookMark["page_section_name"].toString()
            )
            StandardEventsClass.getInstance(contxt).setReadAloud(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_byline"].toString(),
                propertyBundleBookMark["article_headline"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                "",
                propertyBundleBookMark["issue_name"].toString()
            )

        }
        // Page view goes only to StandardEventsClass. It uses a fourteen-argument layout that
        // drops byline, headline and the second id, and has two empty strings instead of three.
        if (action.equals("Page view")){
            StandardEventsClass.getInstance(contxt).setPageView(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                propertyBundleBookMark["issue_name"].toString()
                )

        }
        // The article-view label leads to EventClass.setPageView and
        // StandardEventsClass.setPageArticleView, the latter with the fourteen-argument layout.
        if (action.equals("Article article view")){
            EventClass.getInstance(contxt).setPageView(
                SharedPreferencesUtil.getInstance(contxt).getUID(),
                SharedPreferencesUtil.getInstance(contxt).getUserState(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internalName"].toString(),
                propertyBundleBookMark["publication_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString(),
                propertyBundleBookMark["page_section_name"].toString()
            )
            StandardEventsClass.getInstance(contxt).setPageArticleView(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                propertyBundleBookMark["issue_name"].toString()
            )
        }
        // Share complete reaches only EventClass, while share click in the next branch reaches
        // only StandardEventsClass. One share therefore reaches both trackers only if the reader
        // reports both actions.
        if (action.equals("Article share complete")){
            EventClass.getInstance(contxt).setShareArticle(
                SharedPreferencesUtil.getInstance(contxt).getUID(),
                SharedPreferencesUtil.getInstance(contxt).getUserState(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internalName"].toString(),
                propertyBundleBookMark["publication_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString(),
                propertyBundleBookMark["page_section_name"].toString()
            )
        }
        if (action.equals("Article share click")){
            // Like print, this layout adds article_online_url as a nineteenth argument after the
            // final issue name.
            StandardEventsClass.getInstance(contxt).setShareArticle(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_byline"].toString(),
                propertyBundleBookMark["article_headline"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                "",
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString()
            )
        }
        // Print goes to both trackers: EventClass with the eight-argument shape and
        // StandardEventsClass with the nineteen-argument layout that ends in the online URL.
        if (action.equals("Article print button click")){
            EventClass.getInstance(contxt).setPrintArticle(
                SharedPreferencesUtil.getInstance(contxt).getUID(),
                SharedPreferencesUtil.getInstance(contxt).getUserState(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internalName"].toString(),
                propertyBundleBookMark["publication_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString(),
                propertyBundleBookMark["page_section_name"].toString()
            )
            StandardEventsClass.getInstance(contxt).setPrintArticle(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_byline"].toString(),
                propertyBundleBookMark["article_headline"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                "",
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["article_online_url"].toString()
            )
        }
        // Text size change goes only to StandardEventsClass, using the eighteen-argument layout.
        if (action.equals("Text size change")){
            StandardEventsClass.getInstance(contxt).setArticleTextSizeChange(
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_name"].toString(),
                propertyBundleBookMark["issue_zone"].toString(),
                propertyBundleBookMark["label"].toString(),
                propertyBundleBookMark["orientation"].toString(),
                "Android",
                propertyBundleBookMark["article_byline"].toString(),
                propertyBundleBookMark["article_headline"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["article_internal_id"].toString(),
                propertyBundleBookMark["page_internal_name"].toString(),
                propertyBundleBookMark["page_layout_desk"].toString(),
                propertyBundleBookMark["page_number"].toString(),
                propertyBundleBookMark["page_section_name"].toString(),
                "",
                "",
                "",
                propertyBundleBookMark["issue_name"].toString()
            )
        }
    }

    /**
     * Removes an article from the remote favourites list with a DELETE whose JSON body holds the
     * user id, the article id and a fixed publication key lowercased with Locale.ROOT. The auth
     * header value is the token read from SharedPreferencesUtil.
     */
    fun deleteFavorite(id:String){
        var bundleBookMark=JSONObject()
        bundleBookMark.put("userId",SharedPreferencesUtil.getInstance(contxt).getUID())
        bundleBookMark.put("articleId",id)
        bundleBookMark.put("pub","BLEP".lowercase(Locale.ROOT))
        // The request is asynchronous, so this method returns before the server answers.
        AndroidNetworking.delete("https://uf.epaper.example/favourites")
            .addHeaders("x-client-auth",SharedPreferencesUtil.getInstance(contxt).getPianoToken())
            .addHeaders("Content-Type","application/json")
            .addJSONObjectBody(bundleBookMark)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                // Both callbacks are empty, so the result of the delete is neither checked nor
                // reported.
                override fun onResponse(response: JSONObject?) {
                }
                override fun onError(anError: ANError?) {
                }
            })

    }

    /**
     * Adds an article to the remote favourites list with a POST. The body and headers are built
     * the same way as in deleteFavorite; only the HTTP method differs.
     */
    fun addFavorite(id:String, propertyBundleBookMark:HashMap<String,Any>){
        var bundleBookMark=JSONObject()
        bundleBookMark.put("userId",SharedPreferencesUtil.getInstance(contxt).getUID())
        bundleBookMark.put("articleId",id)
        bundleBookMark.put("pub","BLEP".lowercase(Locale.ROOT))
        AndroidNetworking.post("https://uf.epaper.example/favourites")
            .addHeaders("x-client-auth",SharedPreferencesUtil.getInstance(contxt).getPianoToken())
            .addHeaders("Content-Type","application/json")
            .addJSONObjectBody(bundleBookMark)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                // Both callbacks are empty, so the result of the add is neither checked nor
                // reported.
                override fun onResponse(response: JSONObject?) {
                }
                override fun onError(anError: ANError?) {
                }
            })
    }

    // Toggles the bookmark: removes the article if it is already a favourite, otherwise adds it
    private fun getFavourite(id:String, propertyBundleBookMark:HashMap<String,Any>){
        // Fetches the user's current favourites for the same publication key. The response then
        // decides whether the article is deleted or added.
        AndroidNetworking.get("https://uf.epaper.example/favourites?userId=${SharedPreferencesUtil.getInstance(contxt).getUID()}&pub=${"BLEP".lowercase(Locale.ROOT)}")
            .addHeaders("x-client-auth",SharedPreferencesUtil.getInstance(contxt).getPianoToken())
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener{
                override fun onResponse(response: JSONObject?) {
                    // Work continues only for a non-empty object that has "code". Responses with
                    // another code or status fall through without adding or deleting anything.
                    if (response?.length()!! >0)
                        if (response.has("code")){
                            // get returns Any, so these are equality checks on boxed values. They
                            // pass only when code is the integer 0 and status is the boolean true,
                            // not the strings "0" or "true".
                            if (response.get("code") == 0 && response.get("status") == true){
                                // data is read as a JSONArray of article ids, and each entry is
                                // compared as a string.
                                val dataArray : JSONArray = response.get("data") as JSONArray
                                var removedFav = false
                                if (dataArray.length() > 0){
                                    // Linear scan in which the first match deletes and stops, so
                                    // an id listed twice is still deleted only once. For example,
                                    // with data ["a12","b7"], id "b7" is deleted and id "c3" falls
                                    // through to an add.
                                    for (i in 0 until dataArray.length() step 1){
                                        if (id == dataArray.getString(i)){
                                            deleteFavorite(id)
                                            removedFav = true
                                            break
                                        }
                                    }
                                    // No match in a non-empty list means the article is not yet a
                                    // favourite, so it is added.
                                    if (!removedFav)
                                        addFavorite(id,propertyBundleBookMark)
                                }else
                                    addFavorite(id,propertyBundleBookMark)

                            }
                        }
                }
                // A failed lookup is treated as if the article were not a favourite, so the
                // article is added.
                override fun onError(anError: ANError?) {
                    addFavorite(id,propertyBundleBookMark)
                }

            })
    }

    /**
     * Translates an action enum into the label used throughout trackEvent. Any action not listed
     * falls to "Embed kit event", so all such actions share one CleverTap and Firebase event name
     * and match no branch.
     */
    private fun getActionString(action: CCIEventActionEnum): String {
        return when (action){
            CCIEventActionEnum.CCIEventActionEmbedKitPagesPageView -> {
                "Page view"
            }
            // This label has no branch in trackEvent, so issue download requests reach only
            // CleverTap and Firebase. The same holds for every label below except bookmark,
            // read-aloud, share, print, article view and text size.
            CCIEventActionEnum.CCIEventActionPortalIssueDownloadRequest -> {
                "Issue download request"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleBookmarkButtonClick -> {
                "Article bookmark click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleReadOutLoudButtonClick -> {
                "Article read audio click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleShareButtonClick -> {
                "Article share click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleShareComplete -> {
                "Article share complete"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPagesScrubberButtonClick -> {
                "Scrubber button click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOnButtonClick -> {
                "Fullscreen mode on button click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPagesFullscreenModeOffButtonClick -> {
                "Fullscreen mode off button click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPagesInterstitialPageView -> {
                "Interstitial page view"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPagesClickableAd -> {
                "Ad click on page"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapOut -> {
                "Zoom out double click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomDoubleTapIn -> {
                "Zoom in double click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchOut -> {
                "Zoom out touch pinch"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPageZoomPinchIn -> {
                "Zoom in touch pinch"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitPagesCropButtonClick -> {
                "Crop button click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticlePrintButtonClick -> {
                "Article print button click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleListCellClick -> {
                "Article list cell click"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitGroupNavigation -> {
                "Group navigation"
            }
            // trackEvent matches "Article article view" literally, so this wording must stay
            // identical to the check there.
            CCIEventActionEnum.CCIEventActionEmbedKitArticleView -> {
                "Article article view"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleListDragView -> {
                "Article list drag view"
            }
            CCIEventActionEnum.CCIEventActionEmbedKitArticleTextSizeChange -> {
                "Text size change"
            }
            else->{
                "Embed kit event"
            }
        }
    }

    /**
     * Maps the event's context enum to the value stored under "context". The parameter is
     * nullable, and a null lands in the else branch along with any context not listed.
     */
    private fun getContextString(context: CCIEventContextEnum?): String {
        return when (context){
            CCIEventContextEnum.CCIEventContextAppKitPortalView -> {
                "Portal view"
            }
            CCIEventContextEnum.CCIEventContextEmbedKitPageView -> {
                "Page view"
            }
            CCIEventContextEnum.CCIEventContextEmbedKitArticleView -> {
                "Article view"
            }
            CCIEventContextEnum.CCIEventContextEmbedKitScrubberView -> {
                "Scrubber view"
            }
            CCIEventContextEnum.CCIEventContextEmbedKitArticleListView ->{
                "Article list view"
            }
            CCIEventContextEnum.CCIEventContextEmbedKitCropView -> {
                "Crop view"
            }
            CCIEventContextEnum.CCIEventContextEmbedKitIssueOverviewView -> {
                "Issue overview"
            }
            CCIEventContextEnum.CCIEventContextNetworkingDownloadedCollectionView -> {
                "Download collection view"
            }
            CCIEventContextEnum.CCIEventContextBookmarkSaveView -> {
                "Bookmark save view"
            }
            CCIEventContextEnum.CCIEventContextBookmarkCollectionView -> {
                "Bookmark collection view"
            }
            CCIEventContextEnum.CCIEventContextBackgroundAction -> {
                "Background action view"
            }
            else ->{
                "Embed kit context"
            }
        }
    }

    /**
     * Flattens the model into the CleverTap map. Every event gets label, value and orientation,
     * and the first matching subtype among article, download, page and issue events adds more
     * keys. Any other model gets only those three keys.
     */
    private fun eventModelToBundle(eventModel: CCIEventModel): HashMap<String, Any> {
        val bundle = HashMap<String,Any>()
        val label = eventModel.label()
        bundle["label"] = label
        // value is stored unconverted here, but as toString() in the Firebase map, so the two
        // destinations can receive it as different types.
        bundle["value"] = eventModel.value()
        val orientation = eventModel.environmentInformation().mOrientation
        bundle["orientation"] = orientation

        // Article events carry the most keys. They are the only ones with id, headline, byline,
        // internal name and online URL, which the tracker calls in trackEvent read back.
        if (eventModel is CCIArticleEvent) {
            val articleEvent = eventModel
            val publicationName = articleEvent.eventPublicationInformation().mPublicationName
            bundle["publication_name"] = publicationName

            val publicationDate = articleEvent.eventPublicationInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate

            val issueName = articleEvent.eventPublicationInformation().mIssueName
            bundle["issue_name"] = issueName

            val issueZone = articleEvent.eventPublicationInformation().mZoneCont
            bundle["issue_zone"] = issueZone

            bundle["page_number"] = articleEvent.eventPageInformation().mPage

            val pageSection = articleEvent.eventPageInformation().mSection
            bundle["page_section_name"] = pageSection

            val pageLayout = articleEvent.eventPageInformation().mLayoutDesk
            bundle["page_layout_desk"] = pageLayout

            val pageInternal = articleEvent.eventPageInformation().mName
            bundle["page_internal_name"] = pageInternal

            val articeId = articleEvent.articleId()
            bundle["article_internal_id"] = articeId

            val articleTitle = articleEvent.articleTitle()
            bundle["article_headline"] = articleTitle

            val articleBylineName = articleEvent.articleByLine()
            bundle["article_byline"] = articleBylineName

            val articleIntrnalName = articleEvent.name()
            bundle["article_internalName"] = articleIntrnalName

            val articleOnlineUrl = articleEvent.onlineURL()
            bundle["article_online_url"] = articleOnlineUrl
        } else if (eventModel is CCIDownloadEvent) {
            val downloadEvent = eventModel
            val publicationName = downloadEvent.eventPublicationInformation().mPublicationName
            bundle["publication_name"] = publicationName

            val publicationDate = downloadEvent.eventPublicationInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate

            val issueName = downloadEvent.eventPublicationInformation().mIssueName
            bundle["issue_name"] = issueName

            val issueZone = downloadEvent.eventPublicationInformation().mZoneCont
            bundle["issue_zone"] = issueZone

            bundle["page_number"] = downloadEvent.eventPageInformation().mPage

            val pageSection = downloadEvent.eventPageInformation().mSection
            bundle["page_section_name"] = pageSection

            val pageLayout = downloadEvent.eventPageInformation().mLayoutDesk
            bundle["page_layout_desk"] = pageLayout

            val pageInternal = downloadEvent.eventPageInformation().mName
            bundle["page_internal_name"] = pageInternal
        } else if (eventModel is CCIPageEvent) {
            val pageEvent = eventModel
            val publicationName = pageEvent.eventPublicationInformation().mPublicationName
            bundle["publication_name"] = publicationName

            val publicationId = pageEvent.eventPublicationInformation().mPublicationId
            bundle["publication_ID"] = publicationId

            val publicationDate = pageEvent.eventPublicationInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate

            val issueName = pageEvent.eventPublicationInformation().mIssueName
            bundle["issue_name"] = issueName

            val issueZone = pageEvent.eventPublicationInformation().mZoneCont
            bundle["issue_zone"] = issueZone

            val pageInternalId = pageEvent.eventPageInformation().mPageId
            bundle["page_internal_id"] = pageInternalId

            bundle["page_number"] = pageEvent.eventPageInformation().mPage

            val pageSection = pageEvent.eventPageInformation().mSection
            bundle["page_section_name"] = pageSection

            val pageLayout = pageEvent.eventPageInformation().mLayoutDesk
            bundle["page_layout_desk"] = pageLayout

            val pageInternal = pageEvent.eventPageInformation().mName
            bundle["page_internal_name"] = pageInternal
        } else if (eventModel is CCIIssueEvent) {
            val issueEvent = eventModel
            val publicationName = issueEvent.eventIssueInformation().mPublicationName
            bundle["publication_name"] = publicationName
            val publicationDate = issueEvent.eventIssueInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate
            val issueName = issueEvent.eventIssueInformation().mIssueName
            bundle["issue_name"] = issueName
            val issueZone = issueEvent.eventIssueInformation().mZoneCont
            bundle["issue_zone"] = issueZone
        }

        return bundle
    }
    /**
     * Builds the same keys as eventModelToBundle in a String-valued map, because trackEvent copies
     * each entry with Bundle.putString. A key added to one mapper but not the other reaches only
     * CleverTap or only Firebase.
     */
    private fun eventModelToBundleFirebase(eventModel: CCIEventModel): HashMap<String, String> {
        val bundle = HashMap<String,String>()
        val label = eventModel.label()
        bundle["label"] = label
        // The only explicit conversion: value is turned into text here, while the other fields are
        // assigned directly into the String map.
        bundle["value"] = eventModel.value().toString()
        val orientation = eventModel.environmentInformation().mOrientation
        bundle["orientation"] = orientation

        if (eventModel is CCIArticleEvent) {
            val articleEvent = eventModel
            val publicationName = articleEvent.eventPublicationInformation().mPublicationName
            bundle["publication_name"] = publicationName

            val publicationDate = articleEvent.eventPublicationInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate

            val issueName = articleEvent.eventPublicationInformation().mIssueName
            bundle["issue_name"] = issueName

            val issueZone = articleEvent.eventPublicationInformation().mZoneCont
            bundle["issue_zone"] = issueZone

            bundle["page_number"] = articleEvent.eventPageInformation().mPage

            val pageSection = articleEvent.eventPageInformation().mSection
            bundle["page_section_name"] = pageSection

            val pageLayout = articleEvent.eventPageInformation().mLayoutDesk
            bundle["page_layout_desk"] = pageLayout

            val pageInternal = articleEvent.eventPageInformation().mName
            bundle["page_internal_name"] = pageInternal

            val articeId = articleEvent.articleId()
            bundle["article_internal_id"] = articeId

            val articleTitle = articleEvent.articleTitle()
            bundle["article_headline"] = articleTitle

            val articleBylineName = articleEvent.articleByLine()
            bundle["article_byline"] = articleBylineName

            val articleIntrnalName = articleEvent.name()
            bundle["article_internalName"] = articleIntrnalName

            val articleOnlineUrl = articleEvent.onlineURL()
            bundle["article_online_url"] = articleOnlineUrl
        } else if (eventModel is CCIDownloadEvent) {
            val downloadEvent = eventModel
            val publicationName = downloadEvent.eventPublicationInformation().mPublicationName
            bundle["publication_name"] = publicationName

            val publicationDate = downloadEvent.eventPublicationInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate

            val issueName = downloadEvent.eventPublicationInformation().mIssueName
            bundle["issue_name"] = issueName

            val issueZone = downloadEvent.eventPublicationInformation().mZoneCont
            bundle["issue_zone"] = issueZone

            bundle["page_number"] = downloadEvent.eventPageInformation().mPage

            val pageSection = downloadEvent.eventPageInformation().mSection
            bundle["page_section_name"] = pageSection

            val pageLayout = downloadEvent.eventPageInformation().mLayoutDesk
            bundle["page_layout_desk"] = pageLayout

            val pageInternal = downloadEvent.eventPageInformation().mName
            bundle["page_internal_name"] = pageInternal
        } else if (eventModel is CCIPageEvent) {
            val pageEvent = eventModel
            val publicationName = pageEvent.eventPublicationInformation().mPublicationName
            bundle["publication_name"] = publicationName

            val publicationId = pageEvent.eventPublicationInformation().mPublicationId
            bundle["publication_ID"] = publicationId

            val publicationDate = pageEvent.eventPublicationInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate

            val issueName = pageEvent.eventPublicationInformation().mIssueName
            bundle["issue_name"] = issueName

            val issueZone = pageEvent.eventPublicationInformation().mZoneCont
            bundle["issue_zone"] = issueZone

            val pageInternalId = pageEvent.eventPageInformation().mPageId
            bundle["page_internal_id"] = pageInternalId

            bundle["page_number"] = pageEvent.eventPageInformation().mPage

            val pageSection = pageEvent.eventPageInformation().mSection
            bundle["page_section_name"] = pageSection

            val pageLayout = pageEvent.eventPageInformation().mLayoutDesk
            bundle["page_layout_desk"] = pageLayout

            val pageInternal = pageEvent.eventPageInformation().mName
            bundle["page_internal_name"] = pageInternal
        } else if (eventModel is CCIIssueEvent) {
            val issueEvent = eventModel
            val publicationName = issueEvent.eventIssueInformation().mPublicationName
            bundle["publication_name"] = publicationName
            val publicationDate = issueEvent.eventIssueInformation().mPublicationDate
            bundle["issue_pub_date"] = publicationDate
            val issueName = issueEvent.eventIssueInformation().mIssueName
            bundle["issue_name"] = issueName
            val issueZone = issueEvent.eventIssueInformation().mZoneCont
            bundle["issue_zone"] = issueZone
        }

        return bundle
    }
    /**
     * Supplies the CleverTap client. Until this is called, or after it is called with null, events
     * are not pushed to CleverTap.
     */
    fun setCleverTapInstance(cleverTapAPI: CleverTapAPI?) {
        this.cleverTapAPI = cleverTapAPI
    }
}

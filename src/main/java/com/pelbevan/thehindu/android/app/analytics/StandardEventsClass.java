/*
 * Sends the app's analytics events and user profile data to Firebase Analytics, and sends profile
 * data to CleverTap. A single shared instance is created through getInstance, which stores the
 * first caller's Context, gets both SDK clients and passes the CleverTap client to
 * ReaderEventsClass. Each event method builds a fresh Bundle and logs it under one fixed event
 * name. Every Bundle carries the stored user id and the "Android" platform tag, and most also
 * carry a user-state label. The profile methods write the same email and uid to CleverTap and to
 * Firebase user properties. getInstance must run first, because the static SDK fields are only
 * assigned there.
 */
package com.pelbevan.thehindu.android.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no per-event state: each send method builds its own Bundle, so calls share only the SDK
 * clients and the preference values read at send time.
 */
public class StandardEventsClass {

    /**
     * Public lower-case-style constants are Bundle parameter names; the private upper-case
     * constants further down hold the event names passed to logEvent.
     */
    public static final String userId_key = "userId";
    public static final String userState_key = "userState";
    public static final String platform_key = "platform";
    /**
     * Event name for setSignupFailed, whose Bundle carries the failure text under update_key
     * rather than a user state.
     */
    private static final String SIGNUP_FAILED = "Signup_failed";
    private static final String SETTINGS_CLICK = "Settings_click";
    private static final String BOTTOM_BAR = "Bottom_bar";
    private static final String MY_ACCOUNT = "My_account";
    private static final String FREE_TRIAL_SIGNUP = "Free_trial_signup";
    /**
     * failureReason_key and update_key are different parameters; setSignupFailed sends its
     * argument only under "update".
     */
    public static final String failureReason_key = "failureReason";
    public static final String update_key = "update";
    public static final String settingOption_key = "settingOption";
    private static final String LOGGED_IN = "Logged_in";
    private static final String LOG_OUT = "Log_out";
    public static final String url_key = "URL";
    public static final String trigger_key = "Trigger";
    public static final String price_key = "Pricing";

    /**
     * term_key ("Term_Name") and termName_key ("Term_name") differ only in case, and Firebase
     * parameter names are case-sensitive; setSubscriptionSuccess sends the term name under
     * termName_key.
     */
    public static final String term_key = "Term_Name";
    public static final String planDuration_key = "planDuration";
    public static final String termId_key = "Term_Id";

    /**
     * Search parameters sent by setSearchKeyword, with the edition and its date filled from the
     * caller's arguments.
     */
    public static final String search_key = "searchKeyword";
    public static final String articleClick_key = "articleClick";
    public static final String edition_key = "Edition";
    public static final String editionDate_key = "Date_of_Edition";

    public static final String articleId_key = "articleId";
    public static final String articleName_key = "articleName";

    /**
     * Event name for setSearchKeyword; the typed query itself travels under search_key
     * ("searchKeyword").
     */
    private static final String SEARCH_KEYWORD = "Search_keyword";


    /**
     * Event name for setMyFavArticle.
     */
    private static final String MY_FAV_ARTICLE = "My_Favourite_article";

    public static final String CHOOSE_EDITION = "Choose_your_edition";
    public static final String CHANGE_EDITION = "Change_Choose_your_edition_settings";
    public static final String checkedEdition_key = "checkededition";

    public static final String mail_key = "registeredEmailId";
    public static final String paymentType_key = "Payment_type";
    public static final String referrer_key = "Referrer";

    public static final String packName_key = "packName";
    public static final String packCurrency_key = "packCurrency";
    public static final String packValue_key = "packValue";
    public static final String sectionName_key = "sectionName";
    public static final String duration_key = "Duration";

    public static final String autoRenew_key = "autoRenew";

    public static final String coupon_key = "coupon_code";
    public static final String promotionApplied_key = "promotionApplied";
    public static final String subscriptionStartDate_key = "subscriptionStartDate";
    public static final String subscriptionEndDate_key = "subscriptionEndDate";
    public static final String paymentMode_key = "paymentMode";

    /**
     * Used by setSubscriptionSuccess for the term name; see term_key for the case difference.
     */
    public static final String termName_key = "Term_name";
    public static final String menu_key = "menu";
    public static final String count_key = "count";
    public static final String resource_key = "resource";

    private static final String DOWNLOAD_PAGES = "Download_Pages";
    private static final String DOWNLOAD_ARTICLE_IMAGES = "Download_Article_Images";
    private static final String PRINT_ARTICLE = "Print_article";
    private static final String SHARE_APP = "Share_this_app";
    private static final String SHARE_ARTICLE = "Share_article";
    private static final String READ_ALOUD = "Read_aloud";

    /**
     * The identifier is spelled ARTCILE, but the event name actually sent is "Article_Text_size";
     * renaming the constant does not change the reported name.
     */
    private static final String ARTCILE_TEXT_SIZE = "Article_Text_size";
    private static final String BOOKMARK = "Book_mark";
    /**
     * PAGE_VIEW and PAGE_VIEW_ARTICLEVIEW receive identical Bundles from setPageView and
     * setPageArticleView; only the event name tells them apart in reports.
     */
    private static final String PAGE_VIEW = "Page_view";
    private static final String PAGE_VIEW_IMAGEVIEW = "Page_view_Imageview";
    private static final String PAGE_VIEW_ARTICLEVIEW = "Page_view_articleview";
    private static final String SUBSCRIPTION_SUCCESS = "Subscription_success";
    private static final String REGULAR_SIGNUP_WITHOUT_TRIAL = "Regular_signup_without_trial";
    /**
     * Added only by setShareArticle and setPrintArticle, on top of the shared article fields.
     */
    public static final String articleUrl_key = "article_url";
    /**
     * The shared instance; null until the first getInstance call, then reused for every later
     * call.
     */
    private static StandardEventsClass eventClass;
    /**
     * Assigned in the same block that creates eventClass, so these are set whenever an instance
     * can be obtained.
     */
    private static CleverTapAPI clevertapDefaultInstance;
    private static FirebaseAnalytics firebaseAnalytics;
    /**
     * Receives the same CleverTap client, so both classes report through one CleverTap instance.
     */
    private static ReaderEventsClass readerEventsClass;
    /**
     * The Context from the first getInstance call, stored as given; contexts passed on later calls
     * are ignored. Every preference read goes through it.
     */
    private Context context;


    /**
     * Private, so getInstance is the only way in, and it is the path that sets the static SDK
     * fields.
     */
    private StandardEventsClass() {

    }

    /**
     * Lazily creates the instance on the first call and returns the cached one afterwards. The
     * context argument matters only on that first call.
     */
    public static StandardEventsClass getInstance(Context context) {
        if (eventClass == null) {
            eventClass = new StandardEventsClass();
            eventClass.context = context;
            // Both SDK clients get the application context, so they are not tied to the lifetime
            // of the Context that the caller passed.
            clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
            firebaseAnalytics = FirebaseAnalytics.getInstance(context.getApplicationContext());

            // Obtained through a Kotlin companion object. The CleverTap client has just been
            // fetched above and is handed over straight after, so ReaderEventsClass is given it
            // before getInstance returns.
            readerEventsClass = ReaderEventsClass.Companion.getInstance(context);
            readerEventsClass.setCleverTapInstance(clevertapDefaultInstance);
        }
        return eventClass;
    }

    // Maps the stored access state to the label reported to analytics
    private String getUserState() {
        // Read fresh on each event, so a state change between two events is reflected in the next
        // one.
        String userState = SharedPreferencesUtil.getInstance(context).getUserState();
        // A string switch throws NullPointerException if the stored state is null. Any other value
        // outside the three cases, for example "Unknown", is reported as "Anon"; "ExpiredAccess",
        // for example, comes out as "registered".
        switch (userState) {
            case "HasActiveAccess":
                return "Subscriber";
            case "ExpiredAccess":
                return "registered";
            case "FreeTrial":
                return "freetrial";
            default:
                return "Anon";
        }
    }

    /**
     * Logs the free-trial signup with user id, state label and platform only. The state is read at
     * send time, so it shows whatever the preferences hold when this is called.
     */
    public void freeTrialSignup() {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(FREE_TRIAL_SIGNUP, bundle);

    }

    /**
     * Same Bundle layout as freeTrialSignup; only the event name differs.
     */
    public void setRegularSignupWithoutTrial() {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(REGULAR_SIGNUP_WITHOUT_TRIAL, bundle);
    }


    /**
     * Sends no user state, unlike the other account events. The caller's text goes under "update".
     */
    public void setSignupFailed(String update) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(update_key, update);
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(SIGNUP_FAILED, bundle);
    }


    /**
     * Sends the state label that is stored at the time of the call, so calling this before or
     * after the stored state is updated changes what is reported.
     */
    public void setLoggedIn() {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(LOGGED_IN, bundle);
    }



    /**
     * Same payload as setLoggedIn. It reads the uid and state when called, so the values reported
     * depend on whether the stored session is still present.
     */
    public void setLogOut() {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(LOG_OUT, bundle);
    }

    /**
     * Edition and edition date come straight from the arguments here, not from the stored selected
     * edition.
     */
    public void setSearchKeyword(String search, String articleClick, String Edition, String DateOfEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(search_key, search);
        bundle.putString(articleClick_key, articleClick);
        bundle.putString(edition_key, Edition);
        bundle.putString(editionDate_key, DateOfEdition);

        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(SEARCH_KEYWORD, bundle);
    }


    /**
     * The edition value is taken from the stored selected edition at send time; the id, name and
     * date come from the arguments.
     */
    public void setMyFavArticle(String articleId, String articleName, String edition, String date) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(articleId_key, articleId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, date);
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(MY_FAV_ARTICLE, bundle);
    }


    /**
     * setSettingsClick and setBottomBar put the option under the same settingOption_key and differ
     * only in event name, so reports separate them by event.
     */
    public void setSettingsClick(String settingOption) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(settingOption_key, settingOption);
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(SETTINGS_CLICK, bundle);

    }

    public void setBottomBar(String settingOption) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(settingOption_key, settingOption);
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(BOTTOM_BAR, bundle);
    }


    /**
     * Sends only the identity fields, with no screen or option detail.
     */
    public void setMyAccount() {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString(platform_key, "Android");
        firebaseAnalytics.logEvent(MY_ACCOUNT, bundle);


    }


    /**
     * Sends no user-state label. The term name is sent under "Term_name" and the term id under
     * "Term_Id", alongside the price, duration and payment mode exactly as given.
     */
    public void setSubscriptionSuccess(String URL, String trigger, String term, String termId, String price, String planDuration, String paymentMode) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(url_key, URL);
        bundle.putString(platform_key, "Android");
        bundle.putString(trigger_key, trigger);
        bundle.putString(price_key, price);
        bundle.putString(planDuration_key, planDuration);
        bundle.putString(termId_key, termId);
        bundle.putString(termName_key, term);
        bundle.putString(paymentMode_key, paymentMode);
        firebaseAnalytics.logEvent(SUBSCRIPTION_SUCCESS, bundle);

    }


    /**
     * Page-level event: issue, page and layout fields come from the arguments, while referrer and
     * edition are read from stored preferences at send time.
     */
    public void setPageView(String issueName, String date, String zone, String label, String orientation, String os, String pageInternalId,
                            String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String adData, String searchKeyword, String DateofEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        // The install referrer and selected edition come from preferences rather than parameters,
        // so every page and article event of a session reports the same values until those stored
        // values change.
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        // The edition date is the caller's DateofEdition argument, while the edition beside it
        // comes from preferences.
        bundle.putString(editionDate_key, DateofEdition);
        firebaseAnalytics.logEvent(PAGE_VIEW, bundle);

    }

    /**
     * Builds exactly the same Bundle as setPageView, key for key; only the logged event name
     * differs. Any change to the page fields here should be mirrored there, or the two events will
     * stop lining up.
     */
    public void setPageArticleView(String issueName, String date, String zone, String label, String orientation, String os, String pageInternalId,
                                   String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String adData, String searchKeyword, String DateofEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, DateofEdition);
        firebaseAnalytics.logEvent(PAGE_VIEW_ARTICLEVIEW, bundle);

    }


    /**
     * Article-level event: the page fields of setPageView plus byline, headline, article internal
     * id and article name. setBookmark and setArticleTextSizeChange build the same Bundle.
     */
    public void setReadAloud(String issueName, String date, String zone, String label, String orientation, String os, String byLine,
                             String headLine, String articleInternalId, String pageInternalId, String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String articleName, String adData, String searchKeyword, String DateofEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        // The article keys are lower-case string literals, while the page keys above start with
        // capitals; these exact strings are the parameter names Firebase receives.
        bundle.putString("article_byline", byLine);
        bundle.putString("article_headline", headLine);
        bundle.putString("article_InternalId", articleInternalId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, DateofEdition);
        firebaseAnalytics.logEvent(READ_ALOUD, bundle);

    }


    /**
     * Same Bundle as setReadAloud, logged as the bookmark event.
     */
    public void setBookmark(String issueName, String date, String zone, String label, String orientation, String os, String byLine,
                            String headLine, String articleInternalId, String pageInternalId, String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String articleName, String adData, String searchKeyword, String DateofEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", byLine);
        bundle.putString("article_headline", headLine);
        bundle.putString("article_InternalId", articleInternalId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, DateofEdition);
        firebaseAnalytics.logEvent(BOOKMARK, bundle);

    }


    /**
     * Same Bundle as setReadAloud, logged under the text-size event.
     */
    public void setArticleTextSizeChange(String issueName, String date, String zone, String label, String orientation, String os, String byLine,
                                         String headLine, String articleInternalId, String pageInternalId, String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String articleName, String adData, String searchKeyword, String DateofEdition) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", byLine);
        bundle.putString("article_headline", headLine);
        bundle.putString("article_InternalId", articleInternalId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, DateofEdition);
        firebaseAnalytics.logEvent(ARTCILE_TEXT_SIZE, bundle);

    }


    /**
     * The setReadAloud article Bundle plus the article URL; setPrintArticle builds the identical
     * payload.
     */
    public void setShareArticle(String issueName, String date, String zone, String label, String orientation, String os, String byLine,
                                String headLine, String articleInternalId, String pageInternalId, String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String articleName, String adData, String searchKeyword, String DateofEdition, String articleUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", byLine);
        bundle.putString("article_headline", headLine);
        bundle.putString("article_InternalId", articleInternalId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, DateofEdition);
        // The last key added, so the URL is the one field that sets share and print events apart
        // from the other article events.
        bundle.putString(articleUrl_key, articleUrl);
        firebaseAnalytics.logEvent(SHARE_ARTICLE, bundle);

    }


    /**
     * Same Bundle as setShareArticle, logged as the print event.
     */
    public void setPrintArticle(String issueName, String date, String zone, String label, String orientation, String os, String byLine,
                                String headLine, String articleInternalId, String pageInternalId, String pageInternalName, String pageLayout, String pageNumber, String pageSectionName, String articleName, String adData, String searchKeyword, String DateofEdition, String articleUrl) {
        Bundle bundle = new Bundle();
        bundle.putString(userId_key, SharedPreferencesUtil.getInstance(context).getUID());
        bundle.putString(userState_key, getUserState());
        bundle.putString("Issue_Name", issueName);
        bundle.putString("Issue_Publication_Date", date);
        bundle.putString("Issue_Zone", zone);
        bundle.putString("Label", label);
        bundle.putString("Orientation", orientation);
        bundle.putString("OS", os);
        bundle.putString("article_byline", byLine);
        bundle.putString("article_headline", headLine);
        bundle.putString("article_InternalId", articleInternalId);
        bundle.putString(articleName_key, articleName);
        bundle.putString(platform_key, "Android");
        bundle.putString("Page_Internal_Id", pageInternalId);
        bundle.putString("Page_Internal_name", pageInternalName);
        bundle.putString("Page_Layout_desk", pageLayout);
        bundle.putString("Page_Number", pageNumber);
        bundle.putString("Page_Section_Name", pageSectionName);
        bundle.putString(referrer_key, SharedPreferencesUtil.getInstance(context).getInstallReferrer());
        bundle.putString(edition_key, SharedPreferencesUtil.getInstance(context).getSelectedEdition());
        bundle.putString(editionDate_key, DateofEdition);
        bundle.putString(articleUrl_key, articleUrl);
        firebaseAnalytics.logEvent(PRINT_ARTICLE, bundle);

    }


    /**
     * Writes email and uid to CleverTap with pushProfile, which updates the current profile, and
     * mirrors the same four values as Firebase user properties. Email is sent under two names,
     * "Email" and "EmailId".
     */
    public void setSignupUserProperties(String email, String uid) {
        Map<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("Email", email);
        profileUpdate.put("EmailId", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("User Auth Platform", "Android");
        // The map is built in full before the push, so CleverTap gets all four values in one
        // profile update.
        clevertapDefaultInstance.pushProfile(profileUpdate);
        firebaseAnalytics.setUserProperty("Email", email);
        firebaseAnalytics.setUserProperty("EmailId", email);
        firebaseAnalytics.setUserProperty("UID", uid);
        firebaseAnalytics.setUserProperty("User Auth Platform", "Android");
    }

    /**
     * Like setSignupUserProperties, but adds the currency and leaves out the auth platform; it
     * also updates the current CleverTap profile.
     */
    public void setPlanSelectedProperties(String email, String uid, String currency) {
        Map<String, Object> profileUpdate = new HashMap<>();
        profileUpdate.put("Email", email);
        profileUpdate.put("EmailId", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("Currency", currency);
        clevertapDefaultInstance.pushProfile(profileUpdate);
        firebaseAnalytics.setUserProperty("Email", email);
        firebaseAnalytics.setUserProperty("EmailId", email);
        firebaseAnalytics.setUserProperty("UID", uid);
        firebaseAnalytics.setUserProperty("Currency", currency);
    }


    /**
     * Same fields as setSignupUserProperties, but sent to CleverTap with onUserLogin instead of
     * pushProfile.
     */
    public void setLoginUserProperties(String email, String uid) {
        Map<String, Object> userProperty = new HashMap<>();
        userProperty.put("Email", email);
        userProperty.put("EmailId", email);
        userProperty.put("UID", uid);
        userProperty.put("User Auth Platform", "Android");

        // onUserLogin lets CleverTap switch to or create the profile that matches these identity
        // values, instead of merging them into whatever profile is active; the Firebase properties
        // below are set as in the signup path.
        clevertapDefaultInstance.onUserLogin(userProperty);
        firebaseAnalytics.setUserProperty("Email", email);
        firebaseAnalytics.setUserProperty("EmailId", email);
        firebaseAnalytics.setUserProperty("UID", uid);
        firebaseAnalytics.setUserProperty("User Auth Platform", "Android");
    }


}

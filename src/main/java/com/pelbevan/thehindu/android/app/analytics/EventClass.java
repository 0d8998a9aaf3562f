/*
 * Collects the app's analytics calls behind one lazily created singleton. The first getInstance
 * call builds it, binds the static CleverTap default client and hands that same client to
 * ReaderEventsClass; every later method reads that shared static field. Each event method copies
 * its arguments into a HashMap keyed by the string constants declared at the top and passes it to
 * pushEvent under an event-name constant, and several also copy the same values into an Android
 * Bundle under identical keys. Profile methods send identity maps through pushProfile or
 * onUserLogin, while a last group of methods only fills a Bundle with user id, user state and
 * screen-specific values.
 */
package com.pelbevan.thehindu.android.app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;

import java.util.HashMap;
import java.util.Map;

public class EventClass {

    /**
     * Event names and property keys are sent as these exact strings, so any edit to a value, even
     * to spacing or case, changes what is recorded rather than renaming the existing entry.
     */
    public static final String ARTICLE_VIEW = "Article View";
    public static final String TEXT_SIZE = "Text_size";
    public static final String BOTTOM_BAR = "Bottom_bar";
    public static final String SETTINGS_CLICK = "Settings_click";
    public static final String MY_FAV_ARTICLE = "My_favourite_article";
    public static final String SEARCH_KEYWORD = "Search_keyword";
    public static final String MY_ACCOUNT = "My_account";
    public static final String LOG_OUT = "Log_out";
    public static final String SHARE_APP = "Share_this_app";
    public static final String CHANGE_EDITION = "Change_Choose_your_edition_settings";
    public static final String PAGE_VIEW = "Page_view";
    public static final String READ_ALOUD = "Read_aloud";
    public static final String BOOK_MARK = "Book_mark";
    public static final String CHOOSE_EDITION = "Choose_your_edition";

    public static final String SHARE_ARTICLE = "Share_article";
    public static final String PRINT_ARTICLE = "Print_article";
    public static final String SUBSCRIPTION_SUCCESS = "Subscription_success";
    public static final String SIGNUP_FAILED = "Signup_failed";
    public static final String REGULAR_SIGNUP_WITHOUT_TRIAL = "Regular_signup_without_trial";

    /**
     * Property keys: the same constant serves as the pushEvent map key and as the Bundle key, so
     * both carriers of one event share names.
     */
    public static final String userId_key = "userId";
    public static final String userState_key = "userState";
    public static final String edition_key = "Edition";
    public static final String editionDate_key = "Date_of_Edition";

    public static final String search_key = "search_keyword";
    public static final String settingOption_key = "settingOption";
    public static final String menu_key = "menu";
    public static final String trigger_key = "Trigger";
    public static final String termName_key = "Term_name";
    public static final String termId_key = "Term_Id";
    public static final String price_key = "Pricing";
    public static final String duration_key = "Duration";
    public static final String paymentType_key = "Payment_type";
    public static final String coupon_key = "coupon_code";
    public static final String count_key = "count";
    public static final String failureReason_key = "failureReason";
    public static final String articleId_key = "articleId";
    public static final String articleName_key = "articleName";
    public static final String checkedEdition_key = "checkededition";
    public static final String sectionName_key = "sectionName";


    /**
     * Used by setInAppResponse and setPianoResponse, which pair them with the literal keys UID and
     * response rather than constants.
     */
    public static final String IN_APP_RESPONSE = "In app response";
    public static final String PIANO_RESPONSE = "Piano response";
    public static final String mail_key = "registeredEmailId";
    public static final String resource_key = "resource";
    public static final String LOGGED_IN = "Logged_in";
    public static final String url_key = "URL";
    public static final String promotionApplied_key = "promotionApplied";
    public static final String subscriptionStartDate_key = "subscriptionStartDate";
    public static final String subscriptionEndDate_key = "subscriptionEndDate";
    public static final String autoRenew_key = "autoRenew";

    /**
     * Each _F constant repeats a spaced, title-case event name in lower-case snake form; the
     * methods below push only the spaced form.
     */
    public static final String SIGN_UP_SUCCESS = "Sign Up Successful";

    public static final String SIGN_UP_SUCCESS_F = "sign_up_successful";

    public static final String platform_key = "Platform";
    public static final String PAGE_VISITED = "Page Visited";

    public static final String PAGE_VISITED_F = "page_visited";

    public static final String referrer_key = "Referrer";
    public static final String PLAN_SELECTED = "Plan Selected";

    public static final String PLAN_SELECTED_F = "plan_selected";
    public static final String packName_key = "packName";

    public static final String planDuration_key = "planDuration";
    public static final String packCurrency_key = "packCurrency";
    public static final String packValue_key = "packValue";
    public static final String term_key = "term";

    public static final String paymentMode_key = "paymentMode";

    public static final String PAYMENT_SELECTED = "Payment Selected";
    public static final String PAYMENT_SELECTED_F = "payment_selected";

    public static final String PLANS_SHOWN = "Plans Shown";
    public static final String PLANS_SHOWN_F = "plans_shown";
    public static final String METERED_PAYWALL_HIT = "Metered Paywall Hit";
    public static final String PREMIUM_PAYWALL_HIT = "Premium Paywall Hit";


    public static final String LOGIN_SUCCESS = "Log In Successful";

    public static final String LOGIN_SUCCESS_F = "log_in_successful";


    public static final String LOGOUT_SUCCESS = "Log Out Successful";

    public static final String LOGOUT_SUCCESS_F = "log_out_successful";

    public static final String CHARGED = "Charged";

    public static final String CHARGED_F = "charged";


    public static final String FREE_TRIAL_ACTIVATED = "Free Trial Activated";

    public static final String FREE_TRIAL_ACTIVATED_F = "free_trial_activated";


    public static final String COMPLETE_TRANSACTION = "Complete Transaction";

    public static final String COMPLETE_TRANSACTION_F = "complete_transaction";

    /**
     * Written in the underscore style of the first block of event names, not the spaced style of
     * the pushed events.
     */
    public static final String FREE_TRIAL_SIGNUP = "Free_trial_signup";


    /**
     * Shared by every instance method and also handed to ReaderEventsClass, so both send through
     * one client; assigned only inside the first getInstance call.
     */
    private static CleverTapAPI clevertapDefaultInstance;

    /**
     * Holds the single instance; null until getInstance first runs.
     */
    private static EventClass eventClass;
    /**
     * Kept so that getInstance can pass the CleverTap client to it once, at creation.
     */
    private static ReaderEventsClass readerEventsClass;

    /**
     * Private so that getInstance is the only way to get an object, which ensures the static
     * client is assigned before any instance method can run.
     */
    private EventClass() {

    }

    public static EventClass getInstance(Context context) {
        // Only the first call does the setup; later calls return the cached object and ignore
        // their context argument, so the client stays bound to whatever context came first.
        if (eventClass == null) {
            eventClass = new EventClass();
            // Taking the application context means the static field keeps no reference to the
            // caller's Activity.
            clevertapDefaultInstance = CleverTapAPI.getDefaultInstance(context.getApplicationContext());
            // ReaderEventsClass is reached through its Kotlin companion object and receives the
            // caller's own context, not the application context.
            readerEventsClass = ReaderEventsClass.Companion.getInstance(context);
            // Passing the same client means both classes push through one CleverTap instance
            // instead of each creating its own.
            readerEventsClass.setCleverTapInstance(clevertapDefaultInstance);
        }
        return eventClass;
    }

    /**
     * Pushes SIGN_UP_SUCCESS with email, platform and referrer as three map entries.
     */
    public void setSignUpSuccess(String mail, String platform, String referrer) {

        // A fresh map per call, so events never share property objects; HashMap accepts null
        // values, so a null argument still appears as a key with a null value.
        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);

        clevertapDefaultInstance.pushEvent(SIGN_UP_SUCCESS,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

        bundle.putString(platform_key,platform);
    }


    /**
     * Updates the current CleverTap profile; the email is written under both Email and EmailId,
     * and the auth platform is fixed to Android whatever platform the caller reports elsewhere.
     */
    public void setSignupUserProperties(String email, String uid) {
        Map<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Email", email);
        profileUpdate.put("EmailId", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("User Auth Platform", "Android");
        clevertapDefaultInstance.pushProfile(profileUpdate);
    }

    /**
     * Same identity fields as setSignupUserProperties plus Currency, but without the auth-platform
     * key; pushProfile updates the current profile rather than identifying a new user.
     */
    public void setPlanSelectedProperties(String email, String uid,String currency) {
        Map<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Email", email);
        profileUpdate.put("EmailId", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("Currency", currency);

        clevertapDefaultInstance.pushProfile(profileUpdate);
    }

    /**
     * Builds the same four-entry map as setSignupUserProperties but hands it to onUserLogin, which
     * CleverTap uses to identify or switch the signed-in user, whereas pushProfile only updates
     * the current one.
     */
    public void setLoginUserProperties(String email, String uid) {
        Map<String, Object> profileUpdate = new HashMap<String, Object>();
        profileUpdate.put("Email", email);
        profileUpdate.put("EmailId", email);
        profileUpdate.put("UID", uid);
        profileUpdate.put("User Auth Platform", "Android");
        clevertapDefaultInstance.onUserLogin(profileUpdate);
    }


    /**
     * Pushes LOGIN_SUCCESS with email and platform only; unlike sign-up, no referrer key is sent.
     */
    public void setLoginSuccess(String mail, String platform) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);

        clevertapDefaultInstance.pushEvent(LOGIN_SUCCESS,prodViewedAction);

    }

    /**
     * Pushes LOGOUT_SUCCESS with email and platform; the Bundle below repeats those two values
     * under the same keys.
     */
    public void setLogOutSuccess(String mail, String platform) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);

        clevertapDefaultInstance.pushEvent(LOGOUT_SUCCESS,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

    }

    /**
     * Adds the URL under url_key to the sign-up trio of email, platform and referrer; passing a
     * plans page address yields a four-entry map pushed as PLANS_SHOWN.
     */
    public void setPlansShown(String mail, String platform, String referrer, String url) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);
        prodViewedAction.put(url_key, url);

        clevertapDefaultInstance.pushEvent(PLANS_SHOWN,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

        bundle.putString(referrer_key,referrer);

        bundle.putString(url_key,url);

    }

    /**
     * Only the email accompanies FREE_TRIAL_ACTIVATED, both in the map and in the Bundle.
     */
    public void setFreeTrialActivated(String mail) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);

        clevertapDefaultInstance.pushEvent(FREE_TRIAL_ACTIVATED,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

    }

    /**
     * All nine values are strings, including packValue, so an amount reaches CleverTap as text
     * such as "499" rather than as a number; the map and the Bundle carry the same nine keys.
     */
    public void setPlanSelected(String mail, String platform, String referrer,String packCurrency,String packValue,
                                String packName,String planDuration,String resource,String term) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);
        prodViewedAction.put(packCurrency_key, packCurrency);
        prodViewedAction.put(packValue_key, packValue);
        prodViewedAction.put(packName_key, packName);
        prodViewedAction.put(planDuration_key, planDuration);
        prodViewedAction.put(resource_key, resource);
        prodViewedAction.put(term_key, term);

        clevertapDefaultInstance.pushEvent(PLAN_SELECTED,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

        bundle.putString(referrer_key,referrer);

        bundle.putString(packCurrency_key,packCurrency);
        bundle.putString(packValue_key,packValue);
        bundle.putString(packName_key,packName);
        bundle.putString(planDuration_key,planDuration);
        bundle.putString(resource_key,resource);
        bundle.putString(term_key,term);
    }

    /**
     * Extends setPlanSelected's nine properties with paymentMode, giving ten map entries pushed as
     * PAYMENT_SELECTED.
     */
    public void setPaymentSelected(String mail, String platform,
                                   String referrer, String packCurrency,
                                   String packValue, String packName,
                                   String planDuration, String resource,
                                   String term, String paymentMode) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);
        prodViewedAction.put(packCurrency_key, packCurrency);
        prodViewedAction.put(packValue_key, packValue);
        prodViewedAction.put(packName_key, packName);
        prodViewedAction.put(planDuration_key, planDuration);
        prodViewedAction.put(resource_key, resource);
        prodViewedAction.put(term_key, term);
        prodViewedAction.put(paymentMode_key, paymentMode);

        clevertapDefaultInstance.pushEvent(PAYMENT_SELECTED,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

        bundle.putString(referrer_key,referrer);

        bundle.putString(packCurrency_key,packCurrency);
        bundle.putString(packValue_key,packValue);
        bundle.putString(packName_key,packName);
        bundle.putString(planDuration_key,planDuration);
        bundle.putString(resource_key,resource);
        bundle.putString(term_key,term);
        bundle.putString(paymentMode_key,paymentMode);
    }


    /**
     * Carries exactly the same ten properties as setPaymentSelected, and only the event name
     * COMPLETE_TRANSACTION differs, so a property added to one has to be added to the other to
     * keep them comparable.
     */
    public void setCompleteTransaction(String mail, String platform, String referrer,String packCurrency,String packValue,
                                String packName,String planDuration,String resource,String term,String paymentMode) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);
        prodViewedAction.put(packCurrency_key, packCurrency);
        prodViewedAction.put(packValue_key, packValue);
        prodViewedAction.put(packName_key, packName);
        prodViewedAction.put(planDuration_key, planDuration);
        prodViewedAction.put(resource_key, resource);
        prodViewedAction.put(term_key, term);
        prodViewedAction.put(paymentMode_key, paymentMode);

        clevertapDefaultInstance.pushEvent(COMPLETE_TRANSACTION,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

        bundle.putString(referrer_key,referrer);

        bundle.putString(packCurrency_key,packCurrency);
        bundle.putString(packValue_key,packValue);
        bundle.putString(packName_key,packName);
        bundle.putString(planDuration_key,planDuration);
        bundle.putString(resource_key,resource);
        bundle.putString(term_key,term);
        bundle.putString(paymentMode_key,paymentMode);
    }

    /**
     * Adds autoRenew, promotionApplied and the subscription start and end dates to the ten payment
     * properties, fourteen entries in all, pushed as CHARGED.
     */
    public void setCharged(String mail, String platform, String referrer,String packCurrency,String packValue,
                                       String packName,String planDuration,String resource,String term,String paymentMode,
                   boolean autoRenew,boolean promotionApplied,String subscriptionStartDate,
                           String subscriptionEndDate) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);
        prodViewedAction.put(packCurrency_key, packCurrency);
        prodViewedAction.put(packValue_key, packValue);
        prodViewedAction.put(packName_key, packName);
        prodViewedAction.put(planDuration_key, planDuration);
        prodViewedAction.put(resource_key, resource);
        prodViewedAction.put(term_key, term);
        prodViewedAction.put(paymentMode_key, paymentMode);
        // The two flags are autoboxed to Boolean in the map, so CleverTap receives true or false
        // rather than text, unlike the string-typed pack value; the dates stay in whatever string
        // format the caller passes.
        prodViewedAction.put(autoRenew_key, autoRenew);
        prodViewedAction.put(promotionApplied_key, promotionApplied);
        prodViewedAction.put(subscriptionStartDate_key, subscriptionStartDate);
        prodViewedAction.put(subscriptionEndDate_key, subscriptionEndDate);

        clevertapDefaultInstance.pushEvent(CHARGED,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(mail_key,mail);

        bundle.putString(platform_key,platform);

        bundle.putString(referrer_key,referrer);

        bundle.putString(packCurrency_key,packCurrency);
        bundle.putString(packValue_key,packValue);
        bundle.putString(packName_key,packName);
        bundle.putString(planDuration_key,planDuration);
        bundle.putString(resource_key,resource);
        bundle.putString(term_key,term);
        bundle.putString(paymentMode_key,paymentMode);
        // putBoolean keeps the flags typed as booleans in the Bundle too, matching the map.
        bundle.putBoolean(autoRenew_key,autoRenew);
        bundle.putBoolean(promotionApplied_key,promotionApplied);
        bundle.putString(subscriptionStartDate_key, subscriptionStartDate);
        bundle.putString(subscriptionEndDate_key, subscriptionEndDate);
    }

    /**
     * Takes the URL first, unlike the email-first methods above, and sends no email with
     * PAGE_VISITED.
     */
    public void setPageVisited(String url, String platform, String referrer) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(url_key, url);
        prodViewedAction.put(platform_key, platform);
        prodViewedAction.put(referrer_key, referrer);

        clevertapDefaultInstance.pushEvent(PAGE_VISITED,prodViewedAction);

        Bundle bundle = new Bundle();
        bundle.putString(url_key,url);

        bundle.putString(platform_key,platform);

        bundle.putString(referrer_key,referrer);

    }

    /**
     * UID and response are literal keys rather than constants; UID matches the spelling used in
     * the profile maps.
     */
    public void setInAppResponse(String mail, String uid, String response) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put("UID", uid);
        prodViewedAction.put("response", response);

        clevertapDefaultInstance.pushEvent(IN_APP_RESPONSE,prodViewedAction);

    }

    /**
     * Same three entries as setInAppResponse; only the event name PIANO_RESPONSE differs.
     */
    public void setPianoResponse(String mail, String uid, String response) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put("UID", uid);
        prodViewedAction.put("response", response);

        clevertapDefaultInstance.pushEvent(PIANO_RESPONSE,prodViewedAction);

    }


    /**
     * The event name Error is a literal, not one of the constants above, and the message goes
     * under the literal key error.
     */
    public void setError(String mail, String uid, String error) {

        Map<String, Object> prodViewedAction = new HashMap<>();

        prodViewedAction.put(mail_key, mail);
        prodViewedAction.put("UID", uid);
        prodViewedAction.put("error", error);


        clevertapDefaultInstance.pushEvent("Error",prodViewedAction);

    }

    /**
     * No name or key constants apply here: the caller chooses the event name and every property,
     * and the raw Map type lets any key and value types through the compiler.
     */
    public void setReaderEvents(String eventName, Map propertiesToSend) {

        clevertapDefaultInstance.pushEvent(eventName, propertiesToSend);

    }


    /**
     * From here to the end, each method fills a Bundle with user id and user state plus its own
     * values; none of them calls the CleverTap client.
     */
    public void setFreeTrialSignup(String userId, String userState) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

    }

    public void setRegularSignupWithoutTrial(String userId, String userState) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);
        bundle.putString(userState_key,userState);

    }

    /**
     * count is an Integer unboxed by putInt, so a null count throws NullPointerException before
     * the failure reason is stored.
     */
    public void setSignupFailed(Integer count, String failureReason) {

        Bundle bundle = new Bundle();
        bundle.putInt(count_key,count);

        bundle.putString(failureReason_key,failureReason);

    }

    /**
     * Same two keys as setFreeTrialSignup; the Bundle holds no event name, so only the method
     * called tells the two apart.
     */
    public void setLoggedIn(String userId, String userState) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

    }

    public void setLogOut(String userId, String userState) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

    }

    /**
     * The chosen edition goes under checkedEdition_key, the same key setChangedEdition uses, so
     * the two Bundles are built identically.
     */
    public void setChooseEdition(String userId, String userState, String edition) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(checkedEdition_key,edition);



    }

    public void setChangedEdition(String userId, String userState, String edition) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(checkedEdition_key,edition);

    }

    /**
     * Pairs the keyword with the edition and its date, using the same edition keys as the article
     * methods below.
     */
    public void setSearchKeyword(String userId, String userState, String searchKeyword,String edition,
                                 String dateOfEdition) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(search_key,searchKeyword);

        bundle.putString(edition_key,edition);

        bundle.putString(editionDate_key,dateOfEdition);

    }


    /**
     * menu is stored under menu_key beside the shared user id and state.
     */
    public void setBottomBar(String userId, String userState, String menu) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(menu_key,menu);

    }

    public void setMyAccount(String userId, String userState, String menu) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(edition_key,menu);

    }

    /**
     * Nine string values, so pricing and duration are text here, as packValue is in the CleverTap
     * events; a null couponCode is stored as a null entry rather than left out.
     */
    public void setSubscriptionSuccess(String userId, String userState, String trigger,String termName,String termId,
                                       String pricing, String duration,String paymentType,String couponCode) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(trigger_key,trigger);

        bundle.putString(termName_key,termName);

        bundle.putString(termId_key,termId);

        bundle.putString(price_key,pricing);

        bundle.putString(duration_key,duration);

        bundle.putString(paymentType_key,paymentType);

        bundle.putString(coupon_key,couponCode);

    }

    /**
     * settingOption is stored under its own key beside the shared user id and state.
     */
    public void setSettingsClick(String userId, String userState, String settingOption) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(settingOption_key,settingOption);

    }

    /**
     * Builds the eight-key article Bundle that setReadAloud, setBookMark, setShareArticle and
     * setPrintArticle repeat with the same keys in the same order; a key change in one needs
     * copying to all five to keep them alike.
     */
    public void setPageView(String userId, String userState, String articleId,String articleName,String edition,
                                       String dateOfEdition,String url,String sectionName) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(articleId_key,articleId);

        bundle.putString(articleName_key,articleName);

        bundle.putString(edition_key,edition);

        bundle.putString(editionDate_key,dateOfEdition);

        bundle.putString(url_key,url);

        bundle.putString(sectionName_key,sectionName);

    }

    /**
     * Same eight article keys as setPageView, in the same order.
     */
    public void setReadAloud(String userId, String userState, String articleId,String articleName,String edition,
                             String dateOfEdition,String url,String sectionName) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(articleId_key,articleId);

        bundle.putString(articleName_key,articleName);

        bundle.putString(edition_key,edition);

        bundle.putString(editionDate_key,dateOfEdition);

        bundle.putString(url_key,url);

        bundle.putString(sectionName_key,sectionName);

    }

    /**
     * Same eight article keys as setPageView; the edition date travels as a caller-formatted
     * string.
     */
    public void setBookMark(String userId, String userState, String articleId,String articleName,String edition,
                             String dateOfEdition,String url,String sectionName) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(articleId_key,articleId);

        bundle.putString(articleName_key,articleName);

        bundle.putString(edition_key,edition);

        bundle.putString(editionDate_key,dateOfEdition);

        bundle.putString(url_key,url);

        bundle.putString(sectionName_key,sectionName);

    }

    /**
     * Same eight article keys as setPageView, including the article URL under url_key.
     */
    public void setShareArticle(String userId, String userState, String articleId,String articleName,String edition,
                            String dateOfEdition,String url,String sectionName) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(articleId_key,articleId);

        bundle.putString(articleName_key,articleName);

        bundle.putString(edition_key,edition);

        bundle.putString(editionDate_key,dateOfEdition);

        bundle.putString(url_key,url);

        bundle.putString(sectionName_key,sectionName);

    }

    /**
     * Same eight article keys as setPageView, the last of the five identical article Bundles.
     */
    public void setPrintArticle(String userId, String userState, String articleId,String articleName,String edition,
                         String dateOfEdition,String url,String sectionName) {

        Bundle bundle = new Bundle();
        bundle.putString(userId_key,userId);

        bundle.putString(userState_key,userState);

        bundle.putString(articleId_key,articleId);

        bundle.putString(articleName_key,articleName);

        bundle.putString(edition_key,edition);

        bundle.putString(editionDate_key,dateOfEdition);

        bundle.putString(url_key,url);

        bundle.putString(sectionName_key,sectionName);

    }

}

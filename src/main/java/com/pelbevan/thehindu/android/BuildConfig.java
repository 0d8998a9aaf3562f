package com.pelbevan.thehindu.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.example.newsdaily.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "BusinessLine";
  public static final int VERSION_CODE = 89;
  public static final String VERSION_NAME = "2.6.0";
  public static final String ACCESS_BASE_URL = "https://api.piano.io/api/v3/access/list";
  public static final String ACCESS_CODE = "BLEP";
  public static final String AID = "YOUR_PIANO_AID";
  public static final String ARTICLE_URL = "https://epaper.newsdaily.example/ccidist-ws/bl/EDITIONID/issues/";
  public static final String AVAILABLE_PLANS = "https://epaper.newsdaily.example/appwebview/subscription?apptoken=";
  public static final String BASE_URL_THG = "https://epaper.newsdaily.example/ccidist-ws/bl/";
  public static final String CONTACT_US = "https://epaper.newsdaily.example/appwebview/contact";
  public static final String DAILY_QUIZ = "https://learningcorner.epaper.newsdaily.example/quizapp";
  public static final String DATE_ID = "DATEID";
  public static final String DOMAIN_URL = "https://epaper.newsdaily.example";
  public static final String EDITIONS_API = "https://storage.googleapis.com/assets.example/epaper/bl-editions.json";
  public static final String EDITION_ID = "EDITIONID";
  public static final String EXTERNAL_SERVICE = "https://api.piano.io/api/v3/conversion/external/create";
  public static final String FAQ = "https://epaper.newsdaily.example/appwebview/faq";
  public static final String FAV_ARTICLE = "https://uf.newsdaily.example/";
  public static final String FREE_TRIAL_ACTIVATION_URL = "https://epaper.newsdaily.example/appwebview/freetrial?apptoken=";
  public static final String ISSUES_URL = "https://epaper.newsdaily.example/ccidist-ws/bl/EDITIONID/issues/?start=&limit=LIMITID&epubName=EDITIONID_android&issueNameContains=&sortOrder=desc&skipSections=true";
  public static final String ISSUES_URL_SUPPLEMENTS = "https://epaper.newsdaily.example/ccidist-ws/bl/?json=true&fromDate=DATEID&toDate=DATEID&skipSections=true&os=android&includePublications=";
  public static final boolean IS_BL = true;
  public static final String LIMIT_ID = "LIMITID";
  public static final String MY_ACCOUNT = "https://epaper.newsdaily.example/appwebview/myaccount?apptoken=";
  public static final String PLATFORM = "Android";
  public static final String PRIVACY_POLICY = "https://www.newsgroup.example/privacy.html";
  public static final String PRODUCTS_API = "https://storage.googleapis.com/assets.example/epaper/th-products.json";
  public static final String REQUEST_ID_TOKEN = "YOUR_GOOGLE_CLIENT_ID.apps.googleusercontent.com";
  public static final String TNC = "https://epaper.newsdaily.example/appwebview/terms-and-condition";
  public static final String TOKEN_VERIFY = "https://api.piano.io/id/api/v1/publisher/token/verify";
}

/*
 * Runs once per process before any activity and gives the Application context to each singleton
 * and SDK. Later code reaches these without a context of its own. The Firebase step is skipped
 * when an app already exists, so the default app is never built twice.
 */
package com.pelbevan.thehindu.android.app

import android.app.Application
import com.androidnetworking.AndroidNetworking
import com.clevertap.android.sdk.ActivityLifecycleCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.pelbevan.thehindu.android.BuildConfig
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.utils.AmazonPollyTTS
import com.pelbevan.thehindu.android.app.utils.DigitalTTS
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.valtalia.enews.external.ExternalLibServiceHandler
import com.valtalia.enews.protocol.files.FileManager
import com.valtalia.enews.util.CCIeNewsAndroidResourceManager
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId

/**
 * The app's start: sets up the services and SDK parts the screens use (nothing is started here)
 * and registers the read-aloud players with the reader SDK.
 */
class EpaperApplication : Application() {
    override fun onCreate() {
        ActivityLifecycleCallback.register(this)
        super.onCreate()
        // The result is dropped; the call only creates the preferences singleton from this
        // context, so later getInstance calls find it ready.
        SharedPreferencesUtil.getInstance(this)
        CCIeNewsAndroidResourceManager.getInstance().setContext(this)
        FileManager.getInstance().initialize(this)
        AndroidNetworking.initialize(this)
        if (FirebaseApp.getApps(this).isEmpty()) {
            // The default app's five options are all read from string resources.
            FirebaseApp.initializeApp(
                this, FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .setStorageBucket(getString(R.string.google_storage_bucket))
                    .build()
            )
        }
        // Both Piano SDKs get the same build-time AID.
        PianoId.init(this, BuildConfig.AID)
        Composer.init(this, BuildConfig.AID)
        // Each read-aloud player is set up with the Application context before it is registered,
        // so the SDK only ever receives players that are already set up.
        ExternalLibServiceHandler.register(AmazonPollyTTS().also { it.setupService(this) })
        ExternalLibServiceHandler.register(DigitalTTS().also { it.setupService(this) })
    }
}

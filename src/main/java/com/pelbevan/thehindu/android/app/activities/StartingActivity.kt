/*
 * Lets the user skip to ChooseEditionActivity or sign in through Piano ID with its register or
 * login widget, and both sign-in buttons feed one result launcher. On success the callback stores
 * the token and its claims in SharedPreferencesUtil, sets a cookie, reports analytics and hands
 * the token to Composer. It then moves to ChooseEditionActivity, first asking ReviewUtility for an
 * in-app review when an existing user's login count exceeds 1. On failure it shows the cause,
 * counts and reports the failure, and stays on this screen.
 */
package com.pelbevan.thehindu.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.webkit.CookieManager
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.ChooseEditionActivity
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.PianoIdClient
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import java.util.Date

class StartingActivity : AppCompatActivity() {
    lateinit var btnCreateAccount: Button
    lateinit var btnLogin: Button
    lateinit var textViewNotNow: TextView

    /**
     * Registered as a property initializer so the launcher exists before the activity starts, as
     * AndroidX requires; the callback runs when the Piano ID screen returns a success or failure
     * result.
     */
    private val authResult: ActivityResultLauncher<PianoIdClient.SignInContext> =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
        when (result) {
            is PianoIdAuthSuccessResult -> {
                val cookieManager = CookieManager.getInstance()
                // Puts the access token into the WebView cookie store under __utp, so WebView
                // requests to that host carry it.
                cookieManager.setCookie(
                    "https://epaper.example",
                    "__utp=" + result.token?.accessToken + ";"
                )

                val sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)
                // Raised on every success, new user or not, before the check below: a registration
                // leaves it at 1, and the next login takes it to 2, which passes the > 1 test and
                // triggers the review prompt.
                sharedPreferencesUtil.loginCount = sharedPreferencesUtil.loginCount + 1
                sharedPreferencesUtil.pianoToken = result.token?.accessToken
                sharedPreferencesUtil.refreshToken = result.token?.refreshToken
                sharedPreferencesUtil.expiryTimestamp =
                    result.token?.expiresInTimestamp.toString()
                sharedPreferencesUtil.refreshTimestamp = Date().time.toString()
                // The uid must be stored before pushCleverTapEvents runs, because that method
                // reads it back from preferences rather than from the token.
                sharedPreferencesUtil.aid = result.token?.info?.get("aud") as String?
                sharedPreferencesUtil.uid = result.token?.info?.get("sub") as String?
                sharedPreferencesUtil.email = result.token?.info?.get("email") as String?
                val isNewUserRegistered = result.isNewUser
                val email = result.token?.info?.get("email") as String?
                pushCleverTapEvents(isNewUserRegistered, email)
                // Reads back the value saved above, so this must stay after the pianoToken
                // assignment.
                Composer.getInstance().userToken(sharedPreferencesUtil.pianoToken)
                if (isNewUserRegistered) {
                    StandardEventsClass.getInstance(this).setRegularSignupWithoutTrial()
                    startActivity(
                        Intent(
                            this,
                            ChooseEditionActivity::class.java
                        )
                    )
                    finish()
                } else {
                    if (sharedPreferencesUtil.loginCount.toInt() > 1) {
                        // The next screen opens only inside the callback given to ReviewUtility,
                        // so navigation depends on that callback being invoked.
                        ReviewUtility.getInstance().triggerInAppReview(this) {
                            startActivity(
                                Intent(
                                    this,
                                    ChooseEditionActivity::class.java
                                )
                            )
                            finish()
                        }
                    } else {
                        startActivity(Intent(this, ChooseEditionActivity::class.java))
                        finish()
                    }
                }
            }
            is PianoIdAuthFailureResult -> {
                val exception = result.exception
                val sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)
                Toast.makeText(this, exception.cause?.message, Toast.LENGTH_LONG).show()
                // Incremented before reporting, so the first failure is sent as 1.
                sharedPreferencesUtil.signupFailCount = sharedPreferencesUtil.signupFailCount + 1
                EventClass.getInstance(this).setSignupFailed(
                    sharedPreferencesUtil.signupFailCount,
                    exception.cause?.localizedMessage
                )
                StandardEventsClass.getInstance(this).setSignupFailed(
                    exception.cause?.localizedMessage
                )
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bl_starting)

        textViewNotNow = findViewById(R.id.textView_NotNow)
        btnCreateAccount = findViewById(R.id.btn_create_account)
        btnLogin = findViewById(R.id.btn_login_new)

        // Skipping opens the edition chooser with FROMSETTINGS false and without storing any
        // token.
        textViewNotNow.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    ChooseEditionActivity::class.java
                ).putExtra("FROMSETTINGS", false)
            )
            finish()
        }
        // Both buttons launch the same contract and differ only in the widget name, so register
        // and login results share one callback.
        btnCreateAccount.setOnClickListener {
            authResult.launch(
                PianoId.signIn()
                    .widget("register")
            )
        }
        btnLogin.setOnClickListener {
            authResult.launch(
                PianoId.signIn()
                    .widget("login")
            )
        }

    }

    /**
     * Sends sign-up events for a new user and login events otherwise, each with the token's email
     * and the uid from preferences; in both cases it then sends logged-in events with the uid and
     * the stored userState.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, email: String?) {
        if (isNewUserRegistered) {
            EventClass.getInstance(this).setSignUpSuccess(
                email, "Android",
                SharedPreferencesUtil.getInstance(this).installReferrer
            )
            EventClass.getInstance(this).setSignupUserProperties(
                email,
                SharedPreferencesUtil.getInstance(this).uid
            )
        } else {
            EventClass.getInstance(this).setLoginSuccess(email, "Android")
            EventClass.getInstance(this).setLoginUserProperties(
                email,
                SharedPreferencesUtil.getInstance(this).uid
            )
        }

        EventClass.getInstance(this).setLoggedIn(
            SharedPreferencesUtil.getInstance(this).uid,
            SharedPreferencesUtil.getInstance(this).userState
        )
        StandardEventsClass.getInstance(this).setLoggedIn()
    }
}

/*
 * Starts a Piano ID login as soon as it is created and finishes with RESULT_OK after a successful
 * login. If a token is already saved, it is set as a cookie and signed out first, and the login
 * widget launches in the sign-out callback; otherwise the widget launches at once. The authResult
 * callback stores tokens, claims and counters through SharedPreferencesUtil, records analytics
 * events and passes the token to Composer. It then finishes at once for a new user, after an
 * in-app review on later logins, or directly on a first login. Closing the screen finishes without
 * setting a result, so the caller gets RESULT_CANCELED; a failure shows a toast, counts the
 * failure and keeps the activity open.
 */
package com.pelbevan.thehindu.android.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.webkit.CookieManager
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity

import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.analytics.StandardEventsClass
import com.pelbevan.thehindu.android.app.utils.CommonUtils
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

import io.piano.android.composer.Composer
import io.piano.android.id.PianoId
import io.piano.android.id.PianoIdAuthResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthSuccessResult

import java.util.Date

class PianoLoginActivity : AppCompatActivity() {

    /**
     * Registered as a field initializer because registerForActivityResult must be called before
     * the activity is started.
     */
    private val authResult =
        registerForActivityResult(PianoIdAuthResultContract()) { result ->
            if (result == null) {
                // user has closed login screen without logging-in
                finish()
            } else when (result) {
                is PianoIdAuthSuccessResult -> {
                    val cookieManager = CookieManager.getInstance()
                    cookieManager.setCookie("https://reader.marketpress.example", "__utp=" + result.token?.accessToken + ";") // Access Token should be added as __utp
                    // The stored count is read, converted to Int and raised by one; going from 1
                    // to 2 is what later makes the review branch run.
                    SharedPreferencesUtil.getInstance(this).setLoginCount(SharedPreferencesUtil.getInstance(this).getLoginCount().toInt()+1)
                    SharedPreferencesUtil.getInstance(this).setPianoToken(result.token?.accessToken)
                    SharedPreferencesUtil.getInstance(this).setRefreshToken(result.token?.refreshToken)
                    // A null token makes this the text null, since toString on a null value
                    // returns that text.
                    SharedPreferencesUtil.getInstance(this).setExpiryTimestamp(result.token?.expiresInTimestamp.toString())
                    // The refresh time is the current epoch time in milliseconds, stored as text.
                    SharedPreferencesUtil.getInstance(this).setRefreshTimestamp(Date().time.toString())
                    // Each claim is taken from the token's info map; the String? cast accepts a
                    // missing claim as null but throws if the value is not a string.
                    SharedPreferencesUtil.getInstance(this).setAID(result.token?.info?.get("aud") as String?)
                    SharedPreferencesUtil.getInstance(this).setUID(result.token?.info?.get("sub") as String?)
                    SharedPreferencesUtil.getInstance(this).setEmail(result.token?.info?.get("email") as String?)
                    // Must run after setUID above, because the events read the UID back from
                    // preferences.
                    pushCleverTapEvents(result.isNewUser ,result.token?.info?.get("email") as String?)
                    // Passes Composer the access token that was just saved.
                    Composer.getInstance().userToken(SharedPreferencesUtil.getInstance(this).getPianoToken())
                    // New users finish here, without the access check or the review prompt.
                    if(result.isNewUser){
                        StandardEventsClass.getInstance(this).setRegularSignupWithoutTrial()
                        setResult(RESULT_OK)
                        finish()
                    }else {
                        // The access check runs only when both the token and its access token are
                        // non-null; its callback ignores the outcome.
                        if (result?.token != null && result?.token?.accessToken != null) {
                            CommonUtils.checkIfUserHasAccess(this){
                                // Do nothing
                            }
                        }
                        // From the second login on, finishing waits for the review callback; a
                        // first login (count 1) finishes straight away.
                        if(SharedPreferencesUtil.getInstance(this).getLoginCount().toInt() > 1){
                            Log.e("TEst", "tsss-1")
                            ReviewUtility.getInstance().triggerInAppReview(this) {
                                setResult(RESULT_OK)
                                finish()
                            }
                        }else{
                            setResult(RESULT_OK)
                            finish()
                        }

                    }
                }
                is PianoIdAuthFailureResult -> {
                    // login throws an error
                    val exception = result.exception
                    Toast.makeText(
                        this,
                        exception.cause?.message,
                        Toast.LENGTH_LONG
                    ).show()

                    //IF signup failed then need to push to clever tap
                    SharedPreferencesUtil.getInstance(this).setSignupFailCount(SharedPreferencesUtil.getInstance(this).getSignupFailCount().toInt()+1)
                    // The count is raised before this call, so the event reports the new value,
                    // for example 1 after the first failure.
                    EventClass.getInstance(this).setSignupFailed(SharedPreferencesUtil.getInstance(this).getSignupFailCount(),exception.cause?.localizedMessage)
                    // The activity is not finished on failure, so the user stays on this screen.
                    StandardEventsClass.getInstance(this).setSignupFailed(exception.cause?.localizedMessage)
                }
            }
        }
    /**
     * For a started activity, only RESULT_OK runs the access check and finishes this one with OK;
     * any other result code leaves it open.
     */
    private var resultLauncher: ActivityResultLauncher<Intent>
    = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            SharedPreferencesUtil.getInstance(this).let {
                CommonUtils.checkIfUserHasAccess(this){
                    // Do nothing
                }
            }
            setResult(RESULT_OK)
            finish()
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_piano_login)

        val gso: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com") // Your OAuth 2.0 Client ID for web application
            .requestEmail()
            .build()

        val googleSignInClient: GoogleSignInClient = GoogleSignIn.getClient(this, gso)

        val sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this)
        // Records this screen as visited, with the install referrer, before any login begins.
        EventClass.getInstance(this).setPageVisited("PianoLoginActivity","Android", sharedPreferencesUtil.getInstallReferrer())
        if (sharedPreferencesUtil.getPianoToken().length > 0) {
            val cookieManager = CookieManager.getInstance()
            cookieManager.setCookie("https://reader.marketpress.example", "__utp=" + sharedPreferencesUtil.getPianoToken() + ";") // Access Token should be added as __utp
            // The login widget is launched from the sign-out callback whatever the sign-out result
            // is, so login always follows.
            PianoId.signOut(sharedPreferencesUtil.getPianoToken()) { result ->
                authResult.launch(PianoId.signIn().widget("login"))
            }
        } else {
            authResult.launch(PianoId.signIn().widget("login"))
        }



    }



    /**
     * Sends signup events for a new user or login events otherwise, with email and UID in both
     * cases.
     */
    private fun pushCleverTapEvents(isNewUserRegistered: Boolean, email: String?) {
        if (isNewUserRegistered) {
            EventClass.getInstance(this).setSignUpSuccess(email,"Android", SharedPreferencesUtil.getInstance(this).getInstallReferrer())
            EventClass.getInstance(this).setSignupUserProperties(
                email,
                SharedPreferencesUtil.getInstance(this).getUID()
            )

        } else {
            EventClass.getInstance(this).setLoginSuccess(email,"Android")
            EventClass.getInstance(this).setLoginUserProperties(
                email,
                SharedPreferencesUtil.getInstance(this).getUID()
            )
        }
        // Both branches end here, reporting the logged-in state with the UID and the stored user
        // state.
        EventClass.getInstance(this).setLoggedIn(
            SharedPreferencesUtil.getInstance(this).getUID(),
            SharedPreferencesUtil.getInstance(
                this
            ).getUserState()
        )
         StandardEventsClass.getInstance(this).setLoggedIn()


    }

}

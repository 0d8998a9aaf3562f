/*
 * Holds helpers for login state, connectivity, Piano access checks and token refresh, all sharing
 * state through SharedPreferencesUtil. isUserLoggedIn and checkIfUserHasAccess read the stored
 * Piano token, and refreshToken replaces that token. checkIfUserHasAccess passes the token to the
 * Composer singleton and runs an experience for a fixed URL. Its listener turns the returned
 * response variables into access fields in preferences or into a rebuilt Constants.NATIVE_PRODS
 * list, then hands control back through the caller's callback.
 */
package com.pelbevan.thehindu.android.app.utils

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.Toast

import com.pelbevan.thehindu.android.app.PianoLoginActivity
import com.pelbevan.thehindu.android.app.models.ProductModel

import io.piano.android.composer.Composer
import io.piano.android.composer.listeners.EventTypeListener
import io.piano.android.composer.listeners.ExperienceExecuteListener
import io.piano.android.composer.listeners.SetResponseVariableListener
import io.piano.android.composer.model.ExperienceRequest
import io.piano.android.composer.model.events.SetResponseVariable
import io.piano.android.id.PianoId
import io.piano.android.id.models.PianoIdToken

import java.util.Date

import kotlin.jvm.JvmStatic

object CommonUtils {
    @JvmStatic
    fun isUserLoggedIn(context: Context): Boolean {
        // Logged in only means a non-empty stored token; expiry is not checked here.
        val pianoToken: String = SharedPreferencesUtil.getInstance(context).pianoToken
        return pianoToken.isNotEmpty()
    }
    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network, or no capabilities for it, counts as offline.
        val network = cm.activeNetwork ?: return false
        val capabilities = cm.getNetworkCapabilities(network) ?: return false
        // Only Wi-Fi, cellular and ethernet transports count as connected; any other transport
        // returns false, and internet reachability is not checked.
        return when {
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) -> true
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> true
            else -> false
        }
    }

    @JvmStatic
    fun checkIfUserHasAccess(context: Context, function:() -> Unit){
        val sharedPrefs = SharedPreferencesUtil.getInstance(context)
        // The stored token is set on the shared Composer instance before the request, so the
        // experience is evaluated for this user.
        Composer.getInstance().userToken(sharedPrefs.pianoToken)
        val request = ExperienceRequest.Builder()
            .url("https://www.publisher.example/")
            .build()
        val listeners: MutableList<EventTypeListener<*>> = mutableListOf()
        listeners.add(SetResponseVariableListener {
            // The branches are tried in order: "Access", then "subscriber_status", then
            // "product_id_1a". Only the first matching branch runs. An "Access" value other than
            // the three below still clears the product list but leaves preferences unchanged.
            if (!(it.eventData as SetResponseVariable).responseVariables.isNullOrEmpty() && (it.eventData as SetResponseVariable).responseVariables.containsKey("Access")){
                Constants.NATIVE_PRODS.clear()
                val v = (it.eventData as SetResponseVariable).responseVariables["Access"]
                // The three values map to access, accessType and userState: EXPIREDUSER gives
                // false/""/ExpiredAccess, FTUSER gives true/"FT"/FreeTrial, PAIDUSER gives
                // true/""/HasActiveAccess.
                if(v == "EXPIREDUSER") {
                    sharedPrefs.access = false
                    sharedPrefs.accessType = ""
                    sharedPrefs.userState = "ExpiredAccess"
                }
                else if(v == "FTUSER") {
                    sharedPrefs.access = true
                    sharedPrefs.accessType = "FT"
                    sharedPrefs.userState = "FreeTrial"
                }
                else if(v == "PAIDUSER"){
                    sharedPrefs.access = true
                    sharedPrefs.accessType = ""
                    sharedPrefs.userState = "HasActiveAccess"
                }
            } else if (!(it.eventData as SetResponseVariable).responseVariables.isNullOrEmpty() && (it.eventData as SetResponseVariable).responseVariables.containsKey("subscriber_status")){
                Constants.NATIVE_PRODS.clear()
            } else if (!(it.eventData as SetResponseVariable).responseVariables.isNullOrEmpty() && (it.eventData as SetResponseVariable).responseVariables.containsKey("product_id_1a")){
                Constants.NATIVE_PRODS.clear()
                // Products are numbered from 1 with an "a" suffix. For keys product_id_1a and
                // product_id_2a, two models are added and the loop stops at i = 3. A missing field
                // for a product becomes the string "null" through toString. The single "banner"
                // value is copied into every product.
                var i = 1
                do {
                    val prodModel = ProductModel().apply {
                        productId = (it.eventData as SetResponseVariable).responseVariables["product_id_${i}a"].toString()
                        termId = (it.eventData as SetResponseVariable).responseVariables["term_id_${i}a"].toString()
                        productName = (it.eventData as SetResponseVariable).responseVariables["product_name_${i}a"].toString()
                        cta = (it.eventData as SetResponseVariable).responseVariables["cta_${i}a"].toString()
                        description = (it.eventData as SetResponseVariable).responseVariables["product_benefits_${i}a"].toString()
                        banner = if ((it.eventData as SetResponseVariable).responseVariables.containsKey("banner")
                        ) (it.eventData as SetResponseVariable).responseVariables["banner"].toString()
                        else
                            ""
                    }
                    Constants.NATIVE_PRODS.add(prodModel)
                    i++
                } while ((it.eventData as SetResponseVariable).responseVariables.containsKey("product_id_${i}a"))
            }
        })
        // The callback is passed both to the execute listener and to the completion lambda of
        // getExperience, so it may run more than once for one request.
        val execListener = ExperienceExecuteListener {
            function()
        }
        listeners.add(execListener)
        Composer.getInstance().getExperience(request, listeners) {
            function()
        }
    }

    @JvmStatic
    fun refreshToken(
        context: Context,
        function:(Boolean) -> Unit
    ) {
        val sharedPrefs = SharedPreferencesUtil.getInstance(context)
        PianoId.refreshToken(sharedPrefs.refreshToken){
            // On success the new access and refresh tokens replace the stored ones. Expiry is
            // saved as text, and the refresh time is saved as epoch milliseconds in text.
            it.onSuccess { token: PianoIdToken ->
                sharedPrefs.apply {
                    pianoToken = token.accessToken
                    refreshToken = token.refreshToken
                    expiryTimestamp = token.expiresInTimestamp.toString()
                    refreshTimestamp = Date().time.toString()
                }
                function(true)
            }.onFailure {
                // If refresh fails, ask the user to login again
                Toast.makeText(context, "Token refresh failed! " + it.message, Toast.LENGTH_LONG).show()
                // On failure the callback is never called; the user sees a toast and is sent to
                // the login screen instead.
                val loginIntent = Intent(context, PianoLoginActivity::class.java)
                context.startActivity(loginIntent)
            }
        }
    }
}

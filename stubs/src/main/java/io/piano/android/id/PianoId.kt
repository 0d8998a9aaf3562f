// Stand-in for the Piano ID sign-in service: issues, renews and revokes its own tokens, kept in SharedPreferences.
package io.piano.android.id

import android.content.Context
import android.content.SharedPreferences
import android.os.Handler
import android.os.Looper
import io.piano.android.id.models.PianoIdToken
import java.util.UUID

object PianoId {
    private const val VALIDITY_SECONDS = 30L * 24 * 60 * 60
    private var prefs: SharedPreferences? = null
    private var aid = ""

    @JvmStatic
    fun init(context: Context, aid: String) {
        prefs = context.applicationContext.getSharedPreferences("piano_id_stand_in", Context.MODE_PRIVATE)
        this.aid = aid
    }

    @JvmStatic
    fun signIn(): PianoIdClient.SignInContext = PianoIdClient.SignInContext()

    /** Renews a token issued here (the old refresh token is spent); any other refresh token fails. */
    @JvmStatic
    fun refreshToken(refreshToken: String, callback: (Result<PianoIdToken>) -> Unit) {
        val store = prefs
        val email = store?.getString(refreshToken, null)?.substringAfter(' ')
        val result: Result<PianoIdToken> = if (store == null || email == null) {
            Result.failure(PianoIdException(IllegalStateException("Unknown refresh token")))
        } else {
            store.edit().remove(refreshToken).apply()
            Result.success(issue(null, email))
        }
        Handler(Looper.getMainLooper()).post { callback(result) }
    }

    /** Revokes the tokens issued with this access token; always succeeds. */
    @JvmStatic
    fun signOut(accessToken: String, callback: (Result<Any>) -> Unit = {}) {
        prefs?.let { store ->
            val editor = store.edit()
            store.all.filter { (it.value as? String)?.substringBefore(' ') == accessToken }.keys.forEach { editor.remove(it) }
            editor.apply()
        }
        Handler(Looper.getMainLooper()).post { callback(Result.success(Unit)) }
    }

    /** A new token for this email; the user id is derived from the email. */
    internal fun issue(context: Context?, email: String): PianoIdToken {
        if (prefs == null && context != null) init(context, aid)
        val token = PianoIdToken(
            accessToken = "at-" + UUID.randomUUID(),
            refreshToken = "rt-" + UUID.randomUUID(),
            expiresInTimestamp = System.currentTimeMillis() / 1000 + VALIDITY_SECONDS,
            info = hashMapOf(
                "aud" to aid,
                "sub" to "uid-" + UUID.nameUUIDFromBytes(email.lowercase().toByteArray()),
                "email" to email
            )
        )
        prefs?.edit()?.putString(token.refreshToken, token.accessToken + " " + email)?.apply()
        return token
    }
}

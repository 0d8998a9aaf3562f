// Stand-in for the Piano ID result and token models.
package io.piano.android.id.models

import io.piano.android.id.PianoIdException
import java.io.Serializable

abstract class PianoIdAuthResult

class PianoIdAuthSuccessResult(val token: PianoIdToken?, val isNewUser: Boolean) : PianoIdAuthResult()

class PianoIdAuthFailureResult(val exception: PianoIdException) : PianoIdAuthResult()

/** expiresInTimestamp is in epoch seconds; info holds the claims aud, sub and email. */
class PianoIdToken(
    val accessToken: String,
    val refreshToken: String,
    val expiresInTimestamp: Long,
    val info: Map<String, Any?>
) : Serializable

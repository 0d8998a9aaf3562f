// Stand-in for the Cxense SDK's credentials interface (the SDK itself is not served).
package io.piano.android.cxense

interface CredentialsProvider {
    fun getUsername(): String

    fun getApiKey(): String

    fun getDmpPushPersistentId(): String
}

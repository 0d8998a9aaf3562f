/*
 * Gives the Cxense library its credentials, with each getter returning a fixed string literal.
 */
package com.pelbevan.thehindu.android.app

import io.piano.android.cxense.CredentialsProvider

class CxenseCredentialsProvider : CredentialsProvider {
    override fun getUsername(): String {
        return ""
    }

    override fun getApiKey(): String {
        return ""
    }

    override fun getDmpPushPersistentId(): String {
        return ""
    }
}

/*
 * Plain Gson targets: every field is nullable and starts as null, so any part the response omits
 * stays null. Readers must check each level. Term appears twice, under conversion and under
 * user_access.
 */
package com.pelbevan.thehindu.android.app.models.subscription

import com.google.gson.annotations.SerializedName

/** The conversion response of the access service after a store purchase (Gson). */
class SubscriptionModel {
    var code: Int? = null
    var ts: Long? = null
    var conversion: Conversion? = null

    class Conversion {
        @SerializedName("user_access")
        var userAccess: UserAccess? = null
        var term: Term? = null
    }

    class UserAccess {
        var resource: Resource? = null
        var term: Term? = null
        /** Epoch seconds. */
        @SerializedName("start_date")
        var startDate: Long? = null
    }

    class Resource {
        var rid: String? = null
    }

    class Term {
        @SerializedName("term_id")
        var termId: String? = null
        var name: String? = null
    }
}

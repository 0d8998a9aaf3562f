// Stand-in for the Piano ID client: holds the sign-in request (which widget to show).
package io.piano.android.id

class PianoIdClient private constructor() {
    /** What the sign-in screen opens with: the widget "login" or "register". */
    class SignInContext internal constructor() {
        var widget: String? = null
            private set

        fun widget(widget: String): SignInContext = apply { this.widget = widget }
    }
}

// Stand-in for the Piano ID sign-in screen: a plain email and password form; the token comes from PianoId.
package io.piano.android.id

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** Back answers nothing (null), an empty field a failure; "Sign in" with both fields answers a new token. */
class PianoIdActivity : Activity() {
    /**
     * Unlike the Piano ID SDK, which shows Piano's hosted sign-in page in a WebView, this stub
     * builds a local email and password form and checks only that both fields are filled in.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val register = intent.getStringExtra(EXTRA_WIDGET) == "register"
        setResult(RESULT_CANCELED)
        val email = EditText(this).apply {
            hint = "Email"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        val password = EditText(this).apply {
            hint = "Password"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        }
        val signIn = Button(this).apply { text = "Sign in" }
        signIn.setOnClickListener {
            val address = email.text.toString().trim()
            if (address.isEmpty() || password.text.isEmpty()) {
                setResult(RESULT_CANCELED, Intent().putExtra(EXTRA_ERROR, "Email and password are required"))
            } else {
                setResult(
                    RESULT_OK,
                    Intent().putExtra(EXTRA_TOKEN, PianoId.issue(this, address)).putExtra(EXTRA_NEW_USER, register)
                )
            }
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(48, 48, 48, 48)
            addView(TextView(this@PianoIdActivity).apply { text = if (register) "Create account" else "Sign in" })
            addView(email)
            addView(password)
            addView(signIn)
        })
    }

    companion object {
        const val EXTRA_WIDGET = "io.piano.android.id.WIDGET"
        const val EXTRA_TOKEN = "io.piano.android.id.TOKEN"
        const val EXTRA_NEW_USER = "io.piano.android.id.NEW_USER"
        const val EXTRA_ERROR = "io.piano.android.id.ERROR"
    }
}

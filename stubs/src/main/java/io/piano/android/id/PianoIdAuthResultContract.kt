// Stand-in for the Piano ID sign-in contract: opens PianoIdActivity and reads its answer.
package io.piano.android.id

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import io.piano.android.id.models.PianoIdAuthFailureResult
import io.piano.android.id.models.PianoIdAuthResult
import io.piano.android.id.models.PianoIdAuthSuccessResult
import io.piano.android.id.models.PianoIdToken

class PianoIdAuthResultContract : ActivityResultContract<PianoIdClient.SignInContext, PianoIdAuthResult?>() {
    override fun createIntent(context: Context, input: PianoIdClient.SignInContext): Intent =
        Intent(context, PianoIdActivity::class.java).putExtra(PianoIdActivity.EXTRA_WIDGET, input.widget)

    @Suppress("DEPRECATION")
    override fun parseResult(resultCode: Int, intent: Intent?): PianoIdAuthResult? {
        val token = intent?.getSerializableExtra(PianoIdActivity.EXTRA_TOKEN) as PianoIdToken?
        if (resultCode == Activity.RESULT_OK && token != null) {
            return PianoIdAuthSuccessResult(token, intent?.getBooleanExtra(PianoIdActivity.EXTRA_NEW_USER, false) == true)
        }
        val reason = intent?.getStringExtra(PianoIdActivity.EXTRA_ERROR) ?: return null
        return PianoIdAuthFailureResult(PianoIdException(IllegalStateException(reason)))
    }
}

/*
 * Hosts SettingsFragment and tells its caller which action the user chose, through
 * ITriggerLoginListener. Each callback sets RESULT_OK with an ACTION extra of LOGIN or HOME and
 * then finishes, so the caller has to read that extra in its result handling.
 */
package com.pelbevan.thehindu.android.app.activities

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.fragments.SettingsFragment
import com.pelbevan.thehindu.android.app.listeners.ITriggerLoginListener

class SettingsActivity : AppCompatActivity(), ITriggerLoginListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragment_home_page_container, SettingsFragment.newInstance("", ""))
                .commit()
    }

    override fun goToLogin() {
        // setResult has to come before finish for the result to reach the caller.
        setResult(RESULT_OK, Intent().putExtra("ACTION", "LOGIN"))
        finish()
    }

    override fun goToHome() {
        setResult(RESULT_OK, Intent().putExtra("ACTION", "HOME"))
        finish()
    }

}

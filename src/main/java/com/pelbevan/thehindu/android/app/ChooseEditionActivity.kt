/*
 * Fetches a list of editions as JSON from a remote file, shows it in a list, stores the edition
 * the user taps, then moves on to the next screen. onCreate logs the page visit, binds and styles
 * the views in setUIProperties, and then starts the fetch. The network listener reads the
 * "publications" array into EditionsModel items with Gson and gives them to EditionsAdapter. The
 * adapter reports taps back through onItemSelected, since this activity itself implements
 * IEditionNavListener. onItemSelected picks the next screen from the FROMSETTINGS extra and from
 * whether an edition had been stored before.
 */
package com.pelbevan.thehindu.android.app

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.pelbevan.thehindu.android.R
import com.pelbevan.thehindu.android.app.activities.HomePageActivity
import com.pelbevan.thehindu.android.app.activities.OnBoardingActivity
import com.pelbevan.thehindu.android.app.adapters.EditionsAdapter
import com.pelbevan.thehindu.android.app.analytics.EventClass
import com.pelbevan.thehindu.android.app.utils.IEditionNavListener
import com.pelbevan.thehindu.android.app.utils.ReviewUtility
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import com.google.android.material.appbar.MaterialToolbar
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONObject
import com.pelbevan.thehindu.android.app.models.EditionsModel

class ChooseEditionActivity : AppCompatActivity(), IEditionNavListener {

    lateinit var toolbar: MaterialToolbar
    lateinit var headerTextView: TextView
    lateinit var subTextView: TextView
    lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_edition)

        EventClass.getInstance(this).setPageVisited("ChooseEditionActivity", "Android", SharedPreferencesUtil.getInstance(this).installReferrer)

        // setUIProperties has to run before fetchEditions because the response callback assigns an
        // adapter to recyclerView, a lateinit field set only in setUIProperties.
        setUIProperties()
        fetchEditions()
    }

    private fun setUIProperties() {
        toolbar = findViewById(R.id.toolbar)
        recyclerView = findViewById(R.id.editionsRecyclerView)
        headerTextView = findViewById(R.id.txt_choose_edition)
        subTextView = findViewById(R.id.txt_choose_edition_sub)
        // get font
        val tFontBold: Typeface? = ResourcesCompat.getFont(this@ChooseEditionActivity, R.font.roboto_bold)
        headerTextView.typeface = tFontBold
        val tFont: Typeface? = ResourcesCompat.getFont(this@ChooseEditionActivity, R.font.roboto)
        subTextView.typeface = tFont

        toolbar.elevation = 60F

        recyclerView.layoutManager = LinearLayoutManager(this)
        // This tells RecyclerView that content changes won't alter its own size, so it can skip
        // re-measuring the list container.
        recyclerView.setHasFixedSize(true)
    }

    private fun fetchEditions() {
        AndroidNetworking.get("https://storage.googleapis.com/assets.example/epaper/bl-editions.json")
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject?) {
                    // An empty JSON object is ignored and the list is left without an adapter.
                    if (response?.length()!! > 0) {
                        val editions: JSONArray = response.get("publications") as JSONArray
                        // Gson maps the array's JSON text to an EditionsModel array, which is
                        // turned into a List for the adapter.
                        val editionsList = Gson().fromJson(editions.toString(), Array<EditionsModel>::class.java).toList()
                        // An empty publications array also leaves no adapter, so only the header
                        // texts show.
                        if (editionsList.isNotEmpty()) {
                            recyclerView.adapter = EditionsAdapter(this@ChooseEditionActivity, editionsList, this@ChooseEditionActivity)
                        }
                    }
                }

                override fun onError(anError: ANError?) {
                    // A failed request only shows its message briefly, and nothing retries the
                    // fetch.
                    Toast.makeText(this@ChooseEditionActivity, anError?.message, Toast.LENGTH_SHORT).show()
                }
            });
    }

    override fun onItemSelected(ID: String) {
        // true when no edition had been stored before this selection
        val isFirstSelection = SharedPreferencesUtil.getInstance(this).selectedEdition.isEmpty()
        val sProvider = SharedPreferencesUtil.getInstance(this)

        // The new edition is written only after isFirstSelection was read, so that flag still
        // reflects the state from before this tap.
        sProvider.selectedEdition = ID

        // When opened from settings, the activity always goes to HomePageActivity, whatever was
        // stored before.
        if (intent.getBooleanExtra("FROMSETTINGS", false)) {
            val mIntent = Intent(this@ChooseEditionActivity, HomePageActivity::class.java)
            startActivity(mIntent)
            finish()
        } else {
            // The first edition ever chosen leads to OnBoardingActivity, and finish() removes this
            // screen from the back stack.
            if (isFirstSelection) {
                val mIntent = Intent(this@ChooseEditionActivity, OnBoardingActivity::class.java)
                startActivity(mIntent)
                finish()
            } else {
                // When an existing edition is changed, the change is logged with the user's uid
                // and state. finish() is passed as the review callback, so this activity closes
                // when ReviewUtility invokes it, not right away.
                EventClass.getInstance(this@ChooseEditionActivity).setChangedEdition(sProvider.uid, sProvider.userState, sProvider.selectedEdition)
                ReviewUtility.getInstance().triggerInAppReview(this) { finish() }
            }
        }
    }
}

/*
 * Tests the stubbed content server through the AndroidNetworking client the app uses, checking the
 * app-facing result types. call() builds a request, listens for either a JSON object or array and
 * blocks in TestSupport.waitFor until a response or ANError arrives. One test checks the issue
 * listing's order and URLs and the supplement filter by edition prefix. The other checks the three
 * error kinds: server error, parse error and connection error.
 */
package com.pelbevan.thehindu.android.stubs

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.ANRequest
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONArrayRequestListener
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.pelbevan.thehindu.android.TestSupport
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ContentServerTest {
    @Before fun setUp() { TestSupport.fresh() }

    private val base = "https://epaper.publisher.example/ccidist-ws/bl/"

    /** The answer of [b] as the app receives it: a JSONObject, a JSONArray or an ANError. */
    private fun call(b: ANRequest.Builder, array: Boolean = false): Any {
        // Stays null until one of the listener callbacks runs; the wait below polls for that.
        var out: Any? = null
        if (array) b.build().getAsJSONArray(object : JSONArrayRequestListener {
            override fun onResponse(r: JSONArray) { out = r }
            override fun onError(e: ANError) { out = e }
        }) else b.build().getAsJSONObject(object : JSONObjectRequestListener {
            override fun onResponse(r: JSONObject) { out = r }
            override fun onError(e: ANError) { out = e }
        })
        TestSupport.waitFor { out != null }
        return out!!
    }

    /**
     * Collects the given string field from every element; a missing key throws JSONException.
     */
    private fun JSONArray.strings(key: String) = List(length()) { getJSONObject(it).getString(key) }

    /**
     * Queries a single day (same from and to) and matches publications whose id starts with the
     * edition, returning the ids as a set.
     */
    private fun supplements(day: String, edition: String) = (call(AndroidNetworking.get(
        "$base?json=true&fromDate=$day&toDate=$day&skipSections=true&os=android&includePublications=$edition*")) as JSONObject)
        .getJSONArray("publications").strings("id").toSet()

    @Test fun issueOrderAndSupplementFilter() {
        val issues = (call(AndroidNetworking.get("${base}bl_chennai/issues/?start=&limit=30&epubName=bl_chennai_android&sortOrder=desc")
            .addHeaders("Cookie", "__utp=;")) as JSONObject).getJSONObject("issues").getJSONArray("android")
        val dates = issues.strings("publishedDate")
        assertEquals(30, dates.size)
        assertEquals("2026-12-17T00:00:00Z", dates[0])
        // The dates share one fixed ISO format, so sorting the strings descending gives
        // newest-first order; equality proves the list is already in that order.
        assertEquals(dates.sortedDescending(), dates)
        assertTrue(issues.strings("url").all { it.startsWith("${base}bl_chennai/issues/bl_chennai_") })
        assertEquals(setOf("bl_chennai", "bl_chennai-money", "bl_chennai-sm"), supplements("2026-12-10", "bl_chennai"))
        // An edition with no publications on that day gives an empty set, not an error.
        assertEquals(emptySet<String>(), supplements("2026-12-10", "bl_mumbai"))
    }

    @Test fun networkingReportsErrors() {
        val missing = call(AndroidNetworking.get("${base}bl_nowhere/issues/")) as ANError
        assertEquals(404, missing.errorCode)
        assertEquals("responseFromServerError", missing.errorDetail)
        assertTrue(missing.errorBody.contains("unknown publication"))
        // The endpoint answers with an object, so asking for an array ends in a parseError.
        val wrongShape = call(AndroidNetworking.get("${base}bl_chennai/issues/?limit=1"), array = true) as ANError
        assertEquals("parseError", wrongShape.errorDetail)
        // The .invalid domain is reserved and never resolves, so no response arrives and the error
        // code stays 0.
        val offline = call(AndroidNetworking.get("https://unknown-host.invalid/x")) as ANError
        assertEquals(0 to "connectionError", offline.errorCode to offline.errorDetail)
    }
}

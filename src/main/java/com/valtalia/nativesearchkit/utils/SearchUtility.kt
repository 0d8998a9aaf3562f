/*
 * Static helpers for the search kit. They build display text, image and issue URLs, query filters
 * and the search request body, and they check whether the device is offline. The URL helpers join
 * portalUrl, the publication id, "/issues/", the issue id and "/OPS/" with no separator added, so
 * any slash before the publication id has to come from portalUrl itself. A null id becomes the
 * text "null" through Kotlin string concatenation.
 */
package com.valtalia.nativesearchkit.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.util.Log
import com.valtalia.nativesearchkit.R
import java.net.URL

class SearchUtility {
    companion object {
        fun getDisplayDateFormat(context: Context?): String {
            return if (context != null) {
                context.getString(R.string.search_display_date_format) ?: "dd MMMM yyyy"
            } else {
                "dd MMMM yyyy"
            }
        }
        /**
         * A size of 1 picks the singular word, and any other size, 0 included, picks the plural.
         * For example, (3, "Showing", "result", "results") gives "Showing 3 results".
         */
        fun generateSearchText(size: Int, showing: String, result: String, results: String): String {
            return if (size == 1) {
                "$showing $size $result"
            } else {
                "$showing $size $results"
            }
        }
        fun getSearchHitImage(portalUrl: String, issueId: String?, imageName: String?, publicationId: String?): String {
            return portalUrl + publicationId + "/issues/" + issueId + "/OPS/" + imageName
        }
        fun buildIssueUrl(portalUrl: String, issueId: String?, publicationId: String?): String {
            return portalUrl + publicationId + "/issues/" + issueId + "/OPS/" + "cciobjects.json"
        }
        /**
         * For example, "x+123.html" gives "123". A name with no "+" gives an empty string, and
         * with several "+" only the second piece is used.
         */
        fun findArticleIdFromFileName(articleFileName: String): String {
            val arrayString = articleFileName.split("+")
            return if (arrayString.size > 1)
                arrayString[1].substringBefore(".html")
            else ""
        }
        /**
         * For example, the path "/org/acme/" splits into ["", "org", "acme", ""], the loop steps
         * back past the trailing empty piece, and the result is "organization_id:acme". A
         * malformed URL throws from the URL constructor.
         */
        fun getOrganizationID(publicationUrl: String): String {
            val url = URL(publicationUrl)
            val path = url.path
            val pathSegments = path.trim().split("/").toTypedArray()
            // last non-empty path segment
            var count = pathSegments.size - 1
            while (pathSegments[count].isEmpty()) {
                count--
            }
            return "organization_id:" + pathSegments[count]
        }
        /**
         * Only the scheme and host of publicationUrl are kept, dropping any port and path, and
         * then the search_path resource is appended.
         */
        fun getHostUrl(publicationUrl: String, context: Context): String {
            val url = URL(publicationUrl)
            return url.protocol + "://" + url.host + context.resources.getString(R.string.search_path)
        }
        /**
         * A null id produces "publication_id:null".
         */
        fun getPublicationId(publicationID: String?): String {
            return "publication_id:$publicationID"
        }
        fun formatQueryForBody(searchedText: String): String {
            // formatting search query
            var query = ""
            // Splits the trimmed text on runs of whitespace, so outer spaces add no empty term. Each
            // term matches either CONTENT or the headline, and terms are ORed, e.g. "a b" gives "(CONTENT:a OR
            // articleheadline:a) OR (CONTENT:b OR articleheadline:b)".
            val queryArray = searchedText.trim().split("\\s+".toRegex())
            // A single term returns early and skips the Log.d call. Blank input also lands here as
            // one empty term.
            if (queryArray.size == 1) {
                return "(CONTENT:${queryArray[0]} OR articleheadline:${queryArray[0]})"
            } else {
                //formatting search query
                for (i in 0 .. queryArray.size - 2) {
                    query += "(CONTENT:${queryArray[i]} OR articleheadline:${queryArray[i]}) OR "
                }
                query += "(CONTENT:${queryArray[queryArray.size - 1]} OR articleheadline:${queryArray[queryArray.size - 1]})"
            }
            Log.d("QUERY", query)
            return query
        }

        /**
         * Returns true when there is no active network or when the active one is not connected.
         */
        fun isDeviceOffline(pContext: Context): Boolean {
            val cm: ConnectivityManager =
                pContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val netInfo: NetworkInfo? = cm.activeNetworkInfo
            return !(netInfo != null && netInfo.isConnected)
        }
    }
}

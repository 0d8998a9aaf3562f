package com.pelbevan.thehindu.android

import android.app.Application
import android.os.Looper
import com.pelbevan.thehindu.android.app.analytics.ReaderEventsClass
import com.pelbevan.thehindu.android.app.utils.SharedPreferencesUtil
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** Shared set-up of the Robolectric tests: the replacement content server, fresh singletons, looper waits. */
object TestSupport {
    /** Singletons of the app and the SDK that hold the context of an earlier test's Application. */
    private val singletons = listOf(
        SharedPreferencesUtil::class.java to "instance",
        com.valtalia.enews.protocol.internal.IssueManager::class.java to "instance",
        com.valtalia.enews.protocol.files.FileManager::class.java to "mFileManager",
    )

    /** Starts the content server and drops the singletons; call it before the Application is used. */
    fun fresh(): Application {
        stubs.server.ContentServer.start()
        for ((type, field) in singletons) type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        // The reader's analytics would else toggle favourites for an earlier test's user.
        ReaderEventsClass.contxt = RuntimeEnvironment.getApplication()
        return RuntimeEnvironment.getApplication()
    }

    val prefs: SharedPreferencesUtil get() = SharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication())

    /** A signed-in user as the sign-in screens store one. */
    fun logIn(uid: String = "u1", edition: String = "bl_chennai") = prefs.apply {
        pianoToken = "token-$uid"; setUID(uid); email = "$uid@example.com"; selectedEdition = edition
        refreshTimestamp = System.currentTimeMillis().toString(); setFirstInstall(false)
    }

    /** Runs the main looper until [done] holds (network answers arrive from background threads). */
    fun waitFor(seconds: Long = 20, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Asks the favourites server directly, as the app's requests do. */
    fun server(method: String, query: String = "", body: String? = null): String {
        val c = URL("https://uf.epaper-service.example/favourites$query").openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("x-client-auth", "t")
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        return (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes().decodeToString()
    }

    /** The article ids the favourites server holds for [user]. */
    fun favs(user: String) =
        JSONObject(server("GET", "?userId=$user&pub=blep")).getJSONArray("data").let { a -> List(a.length()) { a.getString(it) } }
}

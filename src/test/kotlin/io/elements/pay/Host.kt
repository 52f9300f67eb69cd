/*
 * Test helpers that drive the main looper and carry out the browser's HTTP step.
 */
package io.elements.pay

import android.net.Uri
import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Runs the main looper until done() holds, as the app's main thread would, for at most ten seconds.
 */
fun awaitMain(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!done()) {
        // This check runs before each idle pass, so a condition that never holds fails after ten
        // seconds instead of hanging the test.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Runs callbacks posted to the main looper, such as the posts made through
        // ThreadManager.mainHandler and LiveData.postValue.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}

/**
 * The browser's step: opens the URL and gives the redirect back that it answers.
 */
fun followRedirect(url: String): Uri {
    val connection = URL(url).openConnection() as HttpURLConnection
    // Keeps HttpURLConnection from handling the 302 itself, because the caller needs the Location
    // header.
    connection.instanceFollowRedirects = false
    try {
        check(connection.responseCode == 302) { "$url answered ${connection.responseCode}" }
        return Uri.parse(connection.getHeaderField("Location"))
    } finally {
        connection.disconnect()
    }
}

/*
 * Robolectric helpers for the tests and a manual launcher. Loading this file starts the stub
 * backend on port 8095 through BASE_URL. launch runs MainActivity with string extras up to
 * resumed. idleUntil drains the main looper until a condition holds, since Volley's replies come
 * from other threads. AppLauncher.start turns -D properties into extras, runs the app for three
 * seconds and prints the fragment tree, the visible texts and the stub's counters.
 */
package ru.bratanor.waytaxi

import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The app's base_url, less its slash: the stub backend, started here. */
val BASE_URL = "http://127.0.0.1:8095".also { StubBackend.start(8095) }

fun launch(vararg extras: Pair<String, String>): ActivityController<MainActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
    extras.forEach { (key, value) -> intent.putExtra(key, value) }
    // setup() runs create, start, postCreate, resume and visible, so the fragment committed in
    // onCreate is in place when this returns.
    return Robolectric.buildActivity(MainActivity::class.java, intent).setup()
}

/** Runs the main looper while the backend answers, until [done]. */
fun idleUntil(done: () -> Boolean) {
    // The ten-second limit makes a reply that never comes fail with "timed out" instead of hanging
    // the test.
    val end = System.currentTimeMillis() + 10_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        // idle runs tasks already posted, such as Volley deliveries; the short sleep lets network
        // threads post more.
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Not a test: starts the app with the -D properties as launch extras and prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class AppLauncher {
    @Test
    fun start() {
        val extras = listOf(MainActivity.SCREEN_KEY, "address", "stationId", "apiKey", "service")
            .mapNotNull { key -> System.getProperty(key)?.let { key to it } }
        val activity = launch(*extras.toTypedArray()).get()
        val end = System.currentTimeMillis() + 3_000
        // No real condition: this just keeps the looper running for three seconds so replies land
        // before printing.
        idleUntil { System.currentTimeMillis() > end }
        printFragments(activity.supportFragmentManager.fragments, "")
        println("Texts: " + shadowOf(activity.window.decorView).innerText())
        println("Stub: views ${StubBackend.views}, chats ${StubBackend.chats}, pings ${StubBackend.pings}")
    }

    private fun printFragments(fragments: List<Fragment>, indent: String): Unit = fragments.forEach {
        println("$indent${it.javaClass.simpleName} ${it.arguments ?: ""}")
        // Recurses into each child manager and adds two spaces per level, so pager pages print
        // under their host.
        printFragments(it.childFragmentManager.fragments, "$indent  ")
    }
}

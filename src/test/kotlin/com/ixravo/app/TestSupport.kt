/*
 * Starts the stub config server in a child JVM on first use and keeps it for the rest of the run.
 * Tests then poll with waitUntil, which drives the main looper, until work done on other threads
 * shows its result.
 */
package com.ixravo.app

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.ServerSocket
import java.net.Socket

/** The config-server stand-in of stubs/, started once for the whole test run. */
object ConfigServer {
    val baseUrl: String by lazy {
        // Binding port 0 picks a free port, which is released at once so that the server process
        // can bind it.
        val port = ServerSocket(0).use { it.localPort }
        // Runs the Java file as a source program with this JVM's java; the relative path needs the
        // project root as the working directory, and inheritIO mixes the server's output into the
        // tests' output.
        val process = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path,
            "stubs/config-server/ConfigServer.java", port.toString()).inheritIO().start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        // Polls for up to 30 seconds until a connection succeeds, because the child JVM needs time
        // to compile the file and bind the port.
        waitUntil(30_000) { runCatching { Socket("127.0.0.1", port).close() }.isSuccess }
        "http://127.0.0.1:$port/"
    }
}

/** An address where nothing listens, as for a device that is offline. */
fun unreachableUrl() = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/demo.apk"

/** Runs the main looper until condition holds, while background threads do their work. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // idle() runs everything queued on the main looper, including callbacks that other threads
        // posted since the last pass.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // The condition is always tried once before the deadline is checked; past the deadline,
        // check throws IllegalStateException with "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
}

/** FileProvider keeps its roots for the life of the process, and each test is a new app process. */
fun forgetFileProviderRoots() = android.support.v4.content.FileProvider::class.java.getDeclaredField("sCache").run {
    // sCache is a private static field, so get(null) reads it once it is made accessible; the cast
    // fails if the field holds anything but a HashMap.
    isAccessible = true
    (get(null) as HashMap<*, *>).clear()
}

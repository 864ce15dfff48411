package com.brasatro.app.update

import java.io.Closeable
import java.io.File
import java.util.Properties
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

/**
 * Runs a stubs/ stand-in as `java stubs/X.java ARGS` (port 0) with [env] added, reads its base URL
 * from its first line and keeps the lines it prints after that in [log].
 */
internal class StandInServer(source: String, vararg args: String, env: Map<String, String> = emptyMap()) : Closeable {
    private val process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path, source) + args,
    ).redirectErrorStream(true).apply { environment().putAll(env) }.start()

    private val out = process.inputStream.bufferedReader()

    val base: String = out.readLine()
        ?.let { Regex("http://127\\.0\\.0\\.1:\\d+").find(it)?.value }
        ?: error("stand-in $source did not start")

    val log: MutableList<String> = CopyOnWriteArrayList<String>().also { lines ->
        thread(isDaemon = true) { out.forEachLine { lines += it } }
    }

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

/** This build's resources.ap_ (aapt's unsigned APK), the file the update stand-in serves. */
internal fun resourceApk() = File(
    Properties().apply {
        StandInServer::class.java.classLoader!!.getResourceAsStream("com/android/tools/test_config.properties").use { load(it) }
    }.getProperty("android_resource_apk"),
)

package com.brasatro.app.update

import java.io.Closeable
import java.io.File

/** Runs a stubs/ stand-in as `java stubs/X.java ARGS` (port 0) and reads its base URL from its first line. */
internal class StandInServer(source: String, vararg args: String) : Closeable {
    private val process = ProcessBuilder(
        listOf(File(System.getProperty("java.home"), "bin/java").path, source) + args,
    ).redirectErrorStream(true).start()

    val base: String = process.inputStream.bufferedReader().readLine()
        ?.let { Regex("http://127\\.0\\.0\\.1:\\d+").find(it)?.value }
        ?: error("stand-in $source did not start")

    override fun close() {
        process.destroy()
        process.waitFor()
    }
}

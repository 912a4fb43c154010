/*
 * Performs a blocking HTTP POST with the Apache client and returns the body as one string. Any
 * failure, including a non-200 status, surfaces as ObuNetworkException.
 */
@file:JvmName("HttpPoster")

package com.solnorix.etcdevice.net

import com.solnorix.etcdevice.exception.ObuNetworkException
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import java.io.BufferedReader
import java.io.InputStreamReader

/**
 * Sends an empty POST to [reqUrl] and returns the response body with its line breaks removed.
 */
fun postRequest(reqUrl: String): String {
    val client = DefaultHttpClient()
    // Connect and socket-read timeouts are each 20000 ms, so a single call can block for about 20
    // seconds in each phase.
    client.params.setParameter("http.connection.timeout", 20000)
    client.params.setParameter("http.socket.timeout", 20000)
    val post = HttpPost(reqUrl)
    try {
        val response = client.execute(post)
        val statusLine = response.statusLine
        val statusCode = statusLine.statusCode
        if (statusCode == 200) {
            val entity = response.entity
            val instream = entity.content
            val sb = StringBuilder()
            // InputStreamReader is built without a charset, so the body is decoded with the
            // platform default.
            BufferedReader(InputStreamReader(instream)).lineSequence().forEach { sb.append(it) }
            return sb.toString()
        } else {
            // If ObuNetworkException extends Exception, the catch below also catches it and
            // rethrows a new one that carries only the message.
            post.abort()
            throw ObuNetworkException(statusCode)
        }
    } catch (e: Exception) {
        post.abort()
        throw ObuNetworkException(msg = e.message)
    }
}

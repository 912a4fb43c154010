/*
 * Sends an empty POST to a URL and returns the response body as one string, turning a non-200
 * status or any failure into ObuNetworkException.
 */
package com.solnorix.etcdevice.http

import com.solnorix.etcdevice.exception.ObuNetworkException
import java.io.BufferedReader
import java.io.InputStreamReader
import org.apache.http.client.methods.HttpPost
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.CoreConnectionPNames

internal fun fetchText(reqUrl: String): String {
  val client = DefaultHttpClient()
  // 20 seconds, used both for connecting and for each socket read.
  val timeout = 20 * 1000
  client.params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout)
  client.params.setParameter(CoreConnectionPNames.SO_TIMEOUT, timeout)
  val httpPost = HttpPost(reqUrl)
  try {
    val response = client.execute(httpPost)
    val statusCode = response.statusLine.statusCode
    if (statusCode != 200) {
      httpPost.abort()
      throw ObuNetworkException(statusCode)
    }
    val entity = response.entity
    val inputStream = entity.content
    val buffer = StringBuilder()
    val reader = BufferedReader(InputStreamReader(inputStream))
    // Lines are joined with no separator, so the body's line breaks are dropped.
    reader.lineSequence().forEach {
      buffer.append(it)
    }
    return buffer.toString()
  } catch (e: Exception) {
    httpPost.abort()
    throw ObuNetworkException(null, e.message)
  }
}

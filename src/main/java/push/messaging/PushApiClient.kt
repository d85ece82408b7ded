/*
 * Performs two HTTP exchanges through HttpURLConnection: a GET that fetches text content and a
 * JSON POST that registers a push token. Both send an AppVersion header, use 30-second connect and
 * read timeouts, and read bodies through readContent. Failures are reported to AppMetrica as
 * Throwables built from a message string and never propagate. The GET then yields null, and the
 * token call asks for a resend.
 */
package push.messaging

import android.os.Bundle
import com.zalteren.App
import com.yandex.metrica.YandexMetrica
import java.io.DataOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL
import org.json.JSONObject

class PushApiClient() {
    fun fetchUrlContent(urlString: String): String? {
        var connection: HttpURLConnection? = null
        try {
            val url = URL(urlString)
            connection = url.openConnection() as HttpURLConnection
            connection.apply {
                requestMethod = "GET"
                setRequestProperty("Content-length", "0")
                setRequestProperty("AppVersion", "1.2.3sh")
                useCaches = false
                allowUserInteraction = false
                connectTimeout = 30000
                readTimeout = 30000
            }
            connection.connect()

            val responseCode = connection.responseCode

            return when (responseCode) {
                // Only 200 and 201 count as success; a success event with an empty url parameter
                // is logged before the body is read.
                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED -> {
                    val params = Bundle()
                    params.putString("url", "")
                    App.registry.analytics().logEvent("get_data_auto_download", params)

                    readContent(connection)
                }
                in 300..500 -> {
                    val response = readContent(connection)
                    try {
                        YandexMetrica.reportUnhandledException(Throwable(response))
                    } catch (e: Exception) {
                        println("appmetrica error ${e.message}")
                    }
                    null
                }
                else -> null
            }
        } catch (e: MalformedURLException) {
            reportError(e)
        } catch (e: IOException) {
            reportError(e)
        } finally {
            // This runs after the return value is computed, so the body is fully read before the
            // connection closes.
            disconnectQuietly(connection)
        }
        return null
    }

    /**
     * Sends the push token to the server. Returns true when the token has to be sent again.
     */
    fun sendToken(token:String):Boolean{
        var connection: HttpURLConnection? = null
        try {
            // The endpoint can be overridden through a JVM system property.
            val googleUrl = URL(System.getProperty("push.token.url", "https://api.media-service.example/api/device/token"))
            val info = JSONObject()

            info.put("Token", token)
            info.put("Provider", "Firebase")
            connection = googleUrl.openConnection() as HttpURLConnection
            connection.apply {
                useCaches = false
                doOutput = true
                instanceFollowRedirects = false

                connectTimeout = 30000
                readTimeout = 30000
                requestMethod = "POST"

                setRequestProperty("Content-Type", "application/json")
                setRequestProperty("charset", "utf-8")
                setRequestProperty("AppVersion", "1.2.3sh")
            }
            val writer = DataOutputStream(connection.outputStream)
            writer.writeBytes(info.toString())
            writer.flush()
            writer.close()


            val responseCode = connection.responseCode

            // The body is read before the code is checked so that it can also go into the error
            // report.
            val response = readContent(connection)

            when (responseCode) {
                200 -> {
                    connection.disconnect()
                    // A 200 whose body is exactly "false" still requests a resend; any other 200
                    // body, such as "true", counts as sent.
                    if (response == "false") {
                        return true
                    }
                    return false;
                }
                else -> {
                    val report = "Result from sendToken $response"
                    try {
                        YandexMetrica.reportUnhandledException(Throwable(report))
                    } catch (e: Exception) {
                        println("appmetrica error ${e.message}")
                    }
                    connection.disconnect()
                    return true
                }
            }
        } catch (e: Exception) {
            val report = e.toString()
            try {
                YandexMetrica.reportUnhandledException(Throwable(report))
            } catch (e: Exception) {
                println("appmetrica error ${e.message}")
            }
            println("Erorr $e")
            connection?.disconnect()
            return true
        }
    }

    private fun readContent(connection: HttpURLConnection): String {
        // errorStream is non-null only for error responses that have a body, so successes read
        // inputStream. An error response without a body makes inputStream throw IOException to the
        // caller.
        val reader = (connection.errorStream ?: connection.inputStream).bufferedReader()
        return reader.readText()
    }

    private fun disconnectQuietly(connection: HttpURLConnection?) {
        try {
            connection?.disconnect()
        } catch (e: Exception) {
            reportError(e)
        }
    }

    private fun reportError(t: Throwable) {
        val errorMessage = t.toString()
        try {
            YandexMetrica.reportUnhandledException(Throwable(errorMessage))
        } catch (e: Exception) {
            println("appmetrica error ${e.message}")
        }
        println(t.message)
    }

}

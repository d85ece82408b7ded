/*
 * Decodes a Bitmap from a string whose prefix picks the source (an http(s) URL, a Flutter asset, a
 * file path or an Android resource) and yields null on any failure. Two helpers cut a file name
 * from a URL and build a random five-character string. Static companion helpers count excluded
 * entries into ExoPlayer fallback options and find cursor columns, retrying with a backtick-quoted
 * name.
 */
package app.media

import android.content.Context
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy.FallbackOptions
import tracks.RunnableSpecList
import java.io.BufferedInputStream
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.util.regex.Pattern

class ImageLoader : ContextInitializer {

    // Last path segment of the url, without a trailing "?pid=" query.
    fun fileNameFromUrl(url: String): String {
        var name = url.substring(url.lastIndexOf("/") + 1)
        if (name.contains("?pid=")) {
            name = name.replaceRange(name.lastIndexOf("?pid="), name.length, "")
        }
        return name
    }

    // Five random characters from A-Z, a-z and 0-9.
    fun randomAlphanumeric(): String {
        val chars = ('A'..'Z') + ('a'..'z') + ('0'..'9')
        return (1..5).map { chars.random() }.joinToString("")
    }

    fun loadBitmap(context: Context, bitmapUri: String): Bitmap? {
        var str: String? = null
        val pattern = Pattern.compile(HTTP_URL, Pattern.CASE_INSENSITIVE)
        val pattern1 = Pattern.compile(ASSET, Pattern.CASE_INSENSITIVE)
        val pattern2 = Pattern.compile(FILE, Pattern.CASE_INSENSITIVE)
        val pattern3 = Pattern.compile(RESOURCE, Pattern.CASE_INSENSITIVE)
        val matcher = pattern.matcher(bitmapUri)
        // http(s) URIs are used as they are, other known schemes lose their prefix.
        // An asset is then a Flutter asset name, a file an absolute path, a resource "type/name".
        if (matcher.find()) {
            str = bitmapUri
        } else {
            val matcher2 = pattern1.matcher(bitmapUri)
            if (matcher2.find()) {
                str = matcher2.replaceAll("$2")
            } else {
                val matcher3 = pattern2.matcher(bitmapUri)
                if (matcher3.find()) {
                    str = matcher3.replaceAll("/$2")
                } else {
                    val matcher4 = pattern3.matcher(bitmapUri)
                    if (matcher4.find()) {
                        str = matcher4.replaceAll("$2")
                    }
                }
            }
        }
        var decodeStream: Bitmap? = null
        if (str != null && !str.trim { it <= ' ' }.isEmpty()) {
            var bufferedInputStream: BufferedInputStream? = null
            var inputStream: InputStream? = null
            try {
                inputStream = when {
                    // find(0) resets the matcher, which the earlier find() had advanced. str is
                    // non-null only when one pattern matched, so the else branch is reached only
                    // for file URIs.
                    matcher.find(0) -> URL(str).openConnection().apply { connect() }.getInputStream()
                    pattern1.matcher(bitmapUri).find() -> context.assets.open("flutter_assets/$str")
                    // getIdentifier returns 0 for an unknown name, and openRawResource then
                    // throws, which the catch turns into a null result.
                    pattern3.matcher(bitmapUri).find() -> context.resources.openRawResource(
                        context.resources.getIdentifier(str, null, context.packageName))
                    else -> FileInputStream(str)
                }
                bufferedInputStream = BufferedInputStream(inputStream, 8192)
                decodeStream = BitmapFactory.decodeStream(bufferedInputStream)
            } catch (e: Exception) {
                // Open or decode failures are logged and leave the result null; BitmapFactory also
                // returns null for undecodable data.
                e.printStackTrace()
            } finally {
                try {
                    bufferedInputStream?.close()
                } catch (e2: IOException) {
                    e2.printStackTrace()
                }
                // Each close has its own try, so a failing buffer close still lets the raw stream
                // be closed.
                try {
                    inputStream?.close()
                } catch (e3: IOException) {
                    e3.printStackTrace()
                }
            }
        }
        return decodeStream
    }

    override fun createInitializer(context: Context): Initializer {
        return DefaultInitializer(context)
    }

    companion object {
        /**
         * Group 1 holds the scheme and group 2 the rest, which loadBitmap's replacements keep.
         */
        private const val ASSET = "^(asset:\\/\\/)(.*)"
        private const val FILE = "^(file:\\/\\/)(.*)"
        private const val RESOURCE = "^(resource:\\/\\/)(.*)"
        /**
         * It has no groups and only tests the prefix, ignoring case.
         */
        private const val HTTP_URL = "^https?:\\/\\/"

        // Counts the entries that are excluded at the current time.
        @JvmStatic
        fun buildFallbackOptions(specs: RunnableSpecList): FallbackOptions {
            // The time is read once, so every entry is judged against the same instant.
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val length = specs.length()
            var excludedCount = 0
            for (index in 0 until length) {
                if (specs.isExcluded(index, elapsedRealtime)) {
                    excludedCount++
                }
            }
            // One location with none excluded, then the track count and excluded count; 4 entries
            // with 1 excluded gives (1, 0, 4, 1).
            return FallbackOptions(1, 0, length, excludedCount)
        }

        @JvmStatic
        fun getWorkSpecIdColumnIndex(cursor: Cursor): Int {
            val columnIndex = cursor.getColumnIndex("work_spec_id")
            if (columnIndex >= 0) {
                return columnIndex
            }
            // Returns -1 when neither the plain nor the quoted name exists.
            return cursor.getColumnIndex("`work_spec_id`")
        }

        // Falls back to the backtick-quoted column name.
        @JvmStatic
        fun getColumnIndexOrThrow(cursor: Cursor, name: String): Int {
            val columnIndex = cursor.getColumnIndex(name)
            if (columnIndex >= 0) {
                return columnIndex
            }
            // Throws IllegalArgumentException if the quoted name is also missing.
            return cursor.getColumnIndexOrThrow("`$name`")
        }
    }
}

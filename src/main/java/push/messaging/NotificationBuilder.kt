/*
 * Builds and posts a notification that opens a URL when tapped, optionally decorated with images
 * fetched through ImageLoader. On Android O and later it first registers the channel the
 * notification is posted to. The image URLs decide whether a big-picture style is attached. Every
 * call posts under the same id, so a new notification replaces the previous one.
 */
package push.messaging

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import app.media.ImageLoader

class NotificationBuilder {

    fun showNotification(
        context: Context,
        title: String,
        description: String,
        url: String,
        largeIconUrl: String?,
        bigPictureUrl: String?
    ) {
        // Notification channels exist only from Android O. This channel id must match the one
        // passed to the builder below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                "FunoFilm",
                "News",
                NotificationManager.IMPORTANCE_HIGH
            ).apply {
                this.description = ""
                // Passing null removes the channel sound, so the channel has high importance but
                // is silent.
                setSound(null, null)
            }
            NotificationManagerCompat.from(context).createNotificationChannel(channel)
        }

        val targetIntent = Intent(Intent.ACTION_VIEW).apply {
            // NEW_TASK is needed because the context may not be an Activity.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
            data = Uri.parse(url)
        }
        val pendingIntentFlags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Android 12 and later reject PendingIntents that declare neither FLAG_IMMUTABLE nor
            // FLAG_MUTABLE.
            PendingIntent.FLAG_IMMUTABLE
        } else {
            0
        }
        val pendingIntent = PendingIntent.getActivity(context, 0, targetIntent, pendingIntentFlags)
        val notification = NotificationCompat.Builder(context, "FunoFilm").apply {
            setContentTitle(title)
            setContentText(description)
            // small icon resource
            setSmallIcon(2131623936)
            // Below Android O this priority governs heads-up display; from O onward the channel
            // importance does.
            setPriority(NotificationCompat.PRIORITY_HIGH)
            setAutoCancel(true)
            setContentIntent(pendingIntent)
            setColor(Color.WHITE)
        }
        largeIconUrl.let { url ->
            if (url != null && url.length > 0) {
                val bitmap = ImageLoader().loadBitmap(context, url)
                bitmap?.let { notification.setLargeIcon(it) }
            }
        }
        // A non-null but empty URL still attaches the style, which then carries only the titles. A
        // failed load passes a null bitmap to bigPicture.
        if ((bigPictureUrl != null) || (largeIconUrl != null)) {
            val bigPictureStyle = NotificationCompat.BigPictureStyle().apply<NotificationCompat.BigPictureStyle> {
                bigPictureUrl.let { url ->
                    if (url != null && url.length > 0) {
                        bigPicture(ImageLoader().loadBitmap(context, url))
                    }
                }
                // The large-icon URL is loaded a second time here for the expanded view.
                largeIconUrl.let { url2 ->
                    if (url2 != null && url2.length > 0) {
                        bigLargeIcon(ImageLoader().loadBitmap(context, url2))
                    }
                }
                setBigContentTitle(title)
                setSummaryText(description)
            }
            notification.setStyle(bigPictureStyle)
        }

        val notificationManager = NotificationManagerCompat.from(context)
        val notificationId = 10
        notificationManager.notify(notificationId, notification.build())
    }

}

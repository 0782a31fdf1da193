/*
 * Builds the same kinds of notifications as SaFirebaseMessagingService without any push, using a
 * caller-supplied Context and built-in example arguments, so each route can be triggered by hand.
 * Each public sender builds the tap intent for its route and calls sendNotification, which posts
 * with the literal title "title" and body "body". The file route waits for a storage download URL
 * and posts only if it resolves. Posts share the service's channel ID and notification ID, so a
 * debug post and a real one replace each other.
 */
package com.lornelix.sa.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.app.NotificationCompat

import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.google.firebase.storage.FirebaseStorage

object SaFirebaseMessagingServiceDebug {

    /**
     * Equal to the service's request code, so PendingIntents from both can update each other's
     * extras when their intents match.
     */
    private const val REQUEST_CODE = 125
    /**
     * Declared separately from the service's constant but with the same value; the two must stay
     * equal for both to post into one channel.
     */
    private const val NOTIFICATION_CHANNEL_ID = "com.lornelix.sa.SaFirebaseMessagingService"
    /**
     * Default arguments for the public senders when a caller gives no path or URL.
     */
    private const val EXAMPLE_PATH_FOLDER = "product_library/NA/EN/MM/Product Feature Sheet"
    private const val EXAMPLE_PATH_PDF = "product_library/EMEA/EN/MM/Industry Specific Sheets/Banking/Banking EEN One-Pager 20211008.pdf"
    private const val EXAMPLE_PATH_URL = "https://www.google.es/"

    fun sendFolderNotification(context: Context, path: String = EXAMPLE_PATH_FOLDER) {
        // The type here is "Notification", not the "Favorites" used by the service, so
        // StorageActivity can tell debug posts apart.
        val intent: Intent =
            StorageActivity.newIntent(
                context = context,
                type = "Notification",
                path = path
            )
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        sendNotification(context, intent)
    }

    fun sendFileNotification(context: Context,  path: String = EXAMPLE_PATH_PDF) {
        val storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_FIREBASE_STORAGE_BUCKET")

        val node = FirebaseNode(
            storageRef.child(path),
            false,
            null
        )

        // The listener runs after the lookup completes, and nothing is posted if the lookup fails.
        node.reference.downloadUrl.addOnSuccessListener { uri ->
            val intent = WebActivity.newIntent(
                context = context,
                title = node.reference.name,
                url = uri.toString(),
                analyticsScreen = AnalyticsScreen.DOCUMENT_VIEWER,
                enableShare = true
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            sendNotification(context, intent)
        }

    }

    fun sendUrlNotification(context: Context, url: String = EXAMPLE_PATH_URL) {
        // Opens the URL with whichever app handles ACTION_VIEW for it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        sendNotification(context, intent)
    }

    private fun sendDefaultNotification(context: Context) {
        // Mirrors the service's default route: targets the RSS screen and finishes activities
        // above an existing DashboardActivity.
        val intent: Intent = DashboardActivity.newIntent(
            context = context,
            targetScreen = SaFirebaseMessagingService.TARGET_SCREEN_RSS
        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        sendNotification(context, intent)
    }

    internal fun sendNotification(context: Context, intent: Intent) {
        val pendingIntent = PendingIntent.getActivity(
            context,
            REQUEST_CODE,
            intent,
            getPendingIntentFlags()
        )

        // No message exists here, so the title and body are fixed literal text.
        val notificationBuilder = NotificationCompat.Builder(context.applicationContext, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_logo_menu)
            .setContentTitle("title")
            .setContentText("body")
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Repeating this on each call is allowed; for an existing channel the system keeps the
            // user's settings.
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                context.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }
        // Same ID as SaFirebaseMessagingService, so a debug post replaces a real one and vice versa.
        notificationManager.notify(SaFirebaseMessagingService.NOTIFICATION_ID, notificationBuilder.build())
    }

    /**
     * Same flag choice as the service: FLAG_IMMUTABLE only from API 23, where it first exists.
     */
    private fun getPendingIntentFlags() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

}

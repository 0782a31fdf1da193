/*
 * Turns incoming Firebase Cloud Messaging pushes into one system notification whose tap target
 * depends on the message's data payload. onMessageReceived passes only messages that carry a
 * notification part to postNotification. That method stores the part in firebaseNotification and
 * routes on the first data key to a folder, file, feed or dashboard intent builder. Each builder
 * hands its intent to sendNotification, which wraps it in a PendingIntent, makes sure the channel
 * exists and posts under one fixed ID, so a newer push replaces the one shown. The file route
 * posts later, once a storage download URL resolves.
 */
package com.lornelix.sa.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.firebase.storage.FirebaseStorage

class SaFirebaseMessagingService : FirebaseMessagingService() {

    companion object {
        const val TAG = "MessagingService"

        const val GOOGLE_MESSAGE_ID_KEY = "google.message_id"
        /**
         * Same string as the channel ID in SaFirebaseMessagingServiceDebug, so posts from both
         * land in one channel.
         */
        const val NOTIFICATION_CHANNEL_ID = "com.lornelix.sa.SaFirebaseMessagingService"
        /**
         * Every notify call uses this ID, so each post replaces whatever notification this class
         * showed before.
         */
        const val NOTIFICATION_ID = 625

        /**
         * Every PendingIntent uses this request code. With FLAG_UPDATE_CURRENT, a new intent that
         * matches an earlier one in action, data and component updates that PendingIntent's extras
         * rather than creating a second one.
         */
        const val REQUEST_CODE = 125

        /**
         * Data-payload keys: the key selects the route in postNotification, and its value carries
         * the storage path or URL.
         */
        const val FOLDER = "folder"
        const val FEED = "feed"
        const val FILE = "file"

        /**
         * Dashboard target names; the shown code uses only TARGET_SCREEN_RSS, for the default
         * route.
         */
        const val TARGET_SCREEN_RSS = "SCREEN_RSS"
        const val TARGET_SCREEN_STORAGE = "SCREEN_STORAGE"
        const val TARGET_SCREEN_UNIVERSITY = "SCREEN_UNIVERSITY"


    }

    /**
     * The message being posted. A file notification keeps its own copy, since it is built only
     * after the download URL resolves, when another message may have been stored here.
     */
    private var firebaseNotification: RemoteMessage.Notification? = null

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        Log.d(TAG, "onMessageReceived()::")
        // Data-only messages have no notification part, so nothing is posted for them.
        if (message.notification != null) {
            postNotification(message)
        }
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        Log.d(TAG, "onDeletedMessages()::")
    }

    private fun postNotification(message: RemoteMessage) {
        firebaseNotification = message.notification
        // Only the first data entry counts. For data {"folder": "a/b"}, messageType is "folder"
        // and messagePath is "a/b". An empty map gives null and falls through to the default
        // route.
        val messageType = message.data.keys.firstOrNull()
        val messagePath = message.data.values.firstOrNull()

        when(messageType){
            // A matched key means the map is non-empty, so the first value exists for the three
            // routed cases.
            FOLDER -> sendFolderNotification(messagePath!!)
            FILE -> sendFileNotification(messagePath!!)
            FEED -> sendUrlNotification(messagePath!!)
            else -> sendDefaultNotification()
        }

    }

    private fun sendFolderNotification(path: String) {
        val intent: Intent =
            StorageActivity.newIntent(
                context = this,
                type = "Favorites",
                path = path
            )
        // CLEAR_TASK with NEW_TASK starts StorageActivity in a fresh task, finishing any
        // activities already in that task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        sendNotification(intent)
    }

    private fun sendFileNotification(path: String) {
        // The data value is resolved as a child path under this bucket root.
        val storageRef = FirebaseStorage.getInstance().getReferenceFromUrl("gs://YOUR_FIREBASE_STORAGE_BUCKET")

        val node = FirebaseNode(
            storageRef.child(path),
            false,
            null
        )

        val notification = firebaseNotification
        // The notification is posted only on success; if the download URL lookup fails, this
        // message shows nothing.
        node.reference.downloadUrl.addOnSuccessListener { uri ->
            val intent = WebActivity.newIntent(
                context = this,
                title = node.reference.name,
                url = uri.toString(),
                analyticsScreen = AnalyticsScreen.DOCUMENT_VIEWER,
                enableShare = true
            )
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            sendNotification(intent, notification)
        }

    }

    /**
     * The data value is parsed as a URI as-is and opened by whichever app handles ACTION_VIEW for
     * it, such as a browser for an http link.
     */
    private fun sendUrlNotification(url: String) {
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(url)
        )
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        sendNotification(intent)
    }

    /**
     * Used for unknown or missing data keys. CLEAR_TOP finishes activities above an existing
     * DashboardActivity in its task instead of stacking another on top.
     */
    private fun sendDefaultNotification() {
        val intent: Intent = DashboardActivity.newIntent(
                context = this,
                targetScreen = TARGET_SCREEN_RSS
        ).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        sendNotification(intent)
    }

    /**
     * Synchronous routes rely on the default, the shared field. Nothing is posted when the
     * notification is null.
     */
    private fun sendNotification(intent: Intent, notification: RemoteMessage.Notification? = firebaseNotification) {
        notification?.let {
            val pendingIntent = PendingIntent.getActivity(
                this,
                REQUEST_CODE,
                intent,
                getPendingIntentFlags()
            )

            // Title and body come straight from the push's notification part; auto-cancel
            // dismisses the notification when it is tapped.
            val notificationBuilder = NotificationCompat.Builder(applicationContext, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_logo_menu)
                .setContentTitle(it.title)
                .setContentText(it.body)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Creating the channel on every post is allowed: for an existing ID the system
                // keeps the user's importance settings and updates only the name and description.
                val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID,
                    getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                notificationManager.createNotificationChannel(channel)
            }
            notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        }
    }

    /**
     * FLAG_IMMUTABLE is added only from API 23, where it first exists. The two flags are distinct
     * bits, so their sum equals their bitwise or.
     */
    private fun getPendingIntentFlags() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        PendingIntent.FLAG_UPDATE_CURRENT + PendingIntent.FLAG_IMMUTABLE
    } else {
        PendingIntent.FLAG_UPDATE_CURRENT
    }

}

/*
 * Drives SaFirebaseMessagingService with hand-built RemoteMessage bundles and reads back the
 * notification posted under NOTIFICATION_ID. For each data key (folder, file, feed or none), it
 * checks where a tap leads. Each receive cancels earlier notifications first, so a null result
 * means this message posted nothing. It also idles the main looper, so work the service posted is
 * done before the notification is read.
 */
package com.lornelix.sa.notification

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.RemoteMessage
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.web.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaFirebaseMessagingServiceTest {

    private val manager get() = shadowOf(TestSupport.app.getSystemService(NotificationManager::class.java))
    /**
     * Lazy, so the service is created on first use within each test, after Robolectric has set up
     * the application.
     */
    private val service by lazy { Robolectric.buildService(SaFirebaseMessagingService::class.java).create().get() }

    private fun message(data: Map<String, String>, withNotification: Boolean = true, title: String = "New document"): RemoteMessage {
        val bundle = Bundle()
        if (withNotification) {
            bundle.putString("gcm.n.e", "1")
            // The title and body given here are what the posted notification's extras must carry.
            // Without these keys the bundle is a data-only message.
            bundle.putString("gcm.notification.title", title)
            bundle.putString("gcm.notification.body", "Have a look")
        }
        data.forEach { (key, value) -> bundle.putString(key, value) }
        return RemoteMessage(bundle)
    }

    private fun receive(data: Map<String, String>, withNotification: Boolean = true): Notification? {
        TestSupport.app.getSystemService(NotificationManager::class.java).cancelAll()
        service.onMessageReceived(message(data, withNotification))
        TestSupport.idle()
        return manager.getNotification(SaFirebaseMessagingService.NOTIFICATION_ID)
    }

    /**
     * The content PendingIntent's saved Intent is what a tap would start. The !! fails the test
     * when nothing was posted.
     */
    private fun tapped(notification: Notification?): Intent = shadowOf(notification!!.contentIntent).savedIntent

    @Test
    fun eachMessageKindOpensItsScreen() {
        val folder = receive(mapOf("folder" to "product_library/EN/MM"))!!
        assertEquals("New document", folder.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Have a look", folder.extras.getString(Notification.EXTRA_TEXT))
        tapped(folder).let {
            assertEquals(StorageActivity::class.java.name, it.component!!.className)
            // The folder path reaches StorageActivity exactly as sent.
            assertEquals(StorageActivity.FAVORITES, it.action)
            assertEquals("product_library/EN/MM", it.getStringExtra(StorageActivity.PATH))
        }

        tapped(receive(mapOf("file" to "product_library/EN/MM/Product Brochure.pdf"))).let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("Product Brochure.pdf", it.getStringExtra("com.lornelix.sa.ui.web.extra.TITLE"))
            val url = it.getStringExtra("com.lornelix.sa.ui.web.extra.URL")!!
            // The space in the file name comes back as %20. Only the file: scheme and the path's
            // tail are fixed, since the directory before /EN/MM is not.
            assertTrue(url, url.startsWith("file:") && url.endsWith("/EN/MM/Product%20Brochure.pdf"))
            assertTrue(it.getBooleanExtra("com.lornelix.sa.ui.web.extra.ENABLE_SHARE", false))
        }

        tapped(receive(mapOf("feed" to "https://news.example/post/1"))).let {
            assertEquals(Intent.ACTION_VIEW, it.action)
            assertEquals("https://news.example/post/1", it.dataString)
        }

        // A message with none of the known keys falls back to the dashboard, targeting the RSS
        // screen.
        tapped(receive(emptyMap())).let {
            assertEquals(DashboardActivity::class.java.name, it.component!!.className)
            assertEquals(SaFirebaseMessagingService.TARGET_SCREEN_RSS,
                it.getStringExtra("com.lornelix.sa.ui.dashboard.extra.TARGET_SCREEN"))
        }

        // A file message whose link resolves after the next message arrived keeps its own title.
        service.onMessageReceived(message(mapOf("file" to "product_library/EN/MM/Product Brochure.pdf"), title = "Brochure"))
        service.onMessageReceived(message(mapOf("folder" to "product_library/EN/MM"), title = "Folder"))
        TestSupport.idle()
        // Both notifications share one id, so the one posted last stays. The Brochure title shows
        // that the file notification, posted once the looper ran, replaced the folder one.
        assertEquals("Brochure", manager.getNotification(SaFirebaseMessagingService.NOTIFICATION_ID)!!.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun dataOnlyMessagesAndMissingFilesPostNothing() {
        assertNull(receive(mapOf("folder" to "product_library/EN/MM"), withNotification = false))
        // A file path that does not resolve posts nothing, even with a notification part.
        assertNull(receive(mapOf("file" to "product_library/EN/MM/Gone.pdf")))
    }

    @Test
    fun debugHelperPostsTheSameKinds() {
        // The folder helper's notification is read without idling, unlike the file helper's below.
        // It uses action NOTIFICATION rather than FAVORITES, with its own fixed path.
        SaFirebaseMessagingServiceDebug.sendFolderNotification(TestSupport.app)
        tapped(manager.getNotification(SaFirebaseMessagingService.NOTIFICATION_ID)).let {
            assertEquals(StorageActivity.NOTIFICATION, it.action)
            assertEquals("product_library/NA/EN/MM/Product Feature Sheet", it.getStringExtra(StorageActivity.PATH))
        }
        SaFirebaseMessagingServiceDebug.sendFileNotification(TestSupport.app, "product_library/EN/MM/Product Video.mp4")
        TestSupport.idle()
        tapped(manager.getNotification(SaFirebaseMessagingService.NOTIFICATION_ID)).let {
            assertEquals(WebActivity::class.java.name, it.component!!.className)
            assertEquals("Product Video.mp4", it.getStringExtra("com.lornelix.sa.ui.web.extra.TITLE"))
        }
    }
}

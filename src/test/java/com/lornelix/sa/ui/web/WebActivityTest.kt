/*
 * Tests WebActivity across several cases. A shared document loads through a preview URL, shows a
 * progress bar, and shares a downloaded copy through a FileProvider URI. Static HTML renders with
 * no share button. A file already in the downloads folder is shared immediately, while an
 * interrupted download fails and leaves no file behind. A request with neither a URL nor content
 * finishes with "Bad request". Before each test the FileProvider cache is cleared, the device is
 * set online and write permission is granted. The share helper then polls for either a chooser or
 * a failure toast.
 */
package com.lornelix.sa.ui.web

import android.Manifest
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.view.View
import android.webkit.WebView
import androidx.core.content.FileProvider
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.storage.StorageUtils
import com.lornelix.sa.utils.widgets.LineProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.SocketPolicy

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {

    /**
     * Source files for the tests live in a temporary folder that is removed after each test.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * These are getters rather than stored values, so they always resolve against the current
     * test's app.
     */
    private val app get() = TestSupport.app as Application
    private val downloads get() = app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)!!

    @Before
    fun online() {
        // FileProvider keeps its roots in a static cache; each test has its own app folders.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        TestSupport.setOnline(true)
        // Write permission is granted so the download and share path finds it already held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()

    /**
     * The WebView is the root view of the fragment tagged "WebFragment".
     */
    private fun webView(activity: WebActivity) =
        activity.supportFragmentManager.findFragmentByTag("WebFragment")!!.requireView() as WebView

    /**
     * Taps share, then polls up to 100 times. It returns the started intent, returns null as soon
     * as a toast starting with the download-failed text appears, or returns null when the polls
     * run out.
     */
    private fun share(activity: WebActivity): Intent? {
        activity.findViewById<View>(R.id.btn_web_share).performClick()
        repeat(100) {
            shadowOf(activity).nextStartedActivity?.let { return it }
            if (ShadowToast.getTextOfLatestToast()?.startsWith(app.getString(R.string.DownloadFailed)) == true) return null
            Thread.sleep(20)
            TestSupport.idle(20)
        }
        return null
    }

    private fun assertSharesFile(chooser: Intent?, name: String, text: String) {
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION") val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION") val stream = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The name is URI-encoded in the expected path, so "Price List.pdf" appears as
        // "Price%20List.pdf" under the "downloads" path.
        assertEquals("content://com.lornelix.sa.fileprovider/downloads/" + Uri.encode(name), stream.toString())
        assertTrue(send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        // Reading back through the content resolver proves the URI resolves to the downloaded
        // bytes.
        assertEquals(text, app.contentResolver.openInputStream(stream)!!.bufferedReader().readText())
    }

    @Test
    fun sharedDocumentShowsPreviewWithProgressAndSharesTheDownload() {
        val source = tmp.newFile("source.pdf").apply { writeText("pdf body") }
        val url = source.toURI().toString()
        val activity = open(WebActivity.newIntent(app, "Price List.pdf", url, AnalyticsScreen.DOCUMENT_VIEWER, true))
        val web = webView(activity)
        // The WebView loads the preview URL built from the file URI, and that preview URL ends
        // with the encoded source URL.
        assertEquals(StorageUtils.getPreviewUrl(url), shadowOf(web).lastLoadedUrl)
        assertTrue(shadowOf(web).lastLoadedUrl.endsWith(Uri.encode(url)))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btn_web_share).visibility)

        val progress = activity.findViewById<LineProgressBar>(R.id.progress_web)
        val chrome = shadowOf(web).webChromeClient!!
        chrome.onProgressChanged(web, 40)
        // A lower value after 40 leaves the bar at 40, so progress never moves backwards.
        chrome.onProgressChanged(web, 20)
        assertEquals(View.VISIBLE, progress.visibility)
        assertEquals(40, progress.progress)
        // Reaching 100 hides the bar.
        chrome.onProgressChanged(web, 100)
        assertEquals(View.GONE, progress.visibility)

        assertSharesFile(share(activity), "Price List.pdf", "pdf body")
        // The download is saved in the downloads folder under the display name, not under the
        // source file's name.
        assertEquals("pdf body", File(downloads, "Price List.pdf").readText())
    }

    @Test
    fun staticContentIsRenderedWithoutShare() {
        val activity = open(WebActivity.newIntentForStaticContent(app, "News", "<h1>Launch</h1>"))
        // Static content goes through loadDataWithBaseURL rather than loading a URL.
        assertEquals("<h1>Launch</h1>", shadowOf(webView(activity)).lastLoadDataWithBaseURL.data)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.btn_web_share).visibility)
    }

    @Test
    fun downloadedFileIsSharedAtOnceAndABrokenDownloadLeavesNoFile() {
        // A file with the display name already exists in downloads, while the source URL points at
        // a file that does not exist.
        File(downloads.apply { mkdirs() }, "Guide.pdf").writeText("saved")
        val missing = File(tmp.root, "gone.pdf").toURI().toString()
        val saved = open(WebActivity.newIntent(app, "Guide.pdf", missing, enableShare = true))
        saved.findViewById<View>(R.id.btn_web_share).performClick()
        // The chooser is read straight after the click, with no polling, and no toast is shown, so
        // the existing file is shared without downloading.
        assertSharesFile(shadowOf(saved).nextStartedActivity, "Guide.pdf", "saved")
        assertEquals(0, ShadowToast.shownToastCount())

        // The connection drops halfway through the body: no partial file may stay behind.
        val server = MockWebServer()
        // 100,000 bytes are sent in 1,024-byte chunks, and the socket drops partway through the
        // body.
        server.enqueue(MockResponse().setChunkedBody("x".repeat(100_000), 1024).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY))
        val cut = server.url("/Other.pdf").toString()
        val failing = open(WebActivity.newIntent(app, "Other.pdf", cut, enableShare = true))
        assertNull(share(failing))
        server.shutdown()
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.DownloadFailed)))
        // After the failure no partial "Other.pdf" remains in downloads.
        assertFalse(File(downloads, "Other.pdf").exists())
    }

    @Test
    fun noUrlAndNoContentIsABadRequest() {
        // The intent carries no URL extra and no content extra.
        val activity = open(Intent(app, WebActivity::class.java))
        assertEquals("Bad request", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}

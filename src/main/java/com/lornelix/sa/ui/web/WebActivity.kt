/*
 * Shows a titled screen that hosts a WebFragment for either a URL or a static content string, with
 * an optional share button that downloads the file at the URL and hands it to a share chooser.
 * Callers build the launch Intent with one of the two companion factories. onCreate reads those
 * extras into the fields, logs analytics, and checks for content before the URL. A share tap goes
 * through downloadFile, which may first request the storage permission and then resume from
 * onRequestPermissionsResult. The download subscription is held in compositeDisposable until
 * onDestroy clears it.
 */
package com.lornelix.sa.ui.web

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.utils.AnalyticsAction
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import com.lornelix.sa.utils.storage.RxDownloader
import com.lornelix.sa.utils.storage.StorageUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import kotlinx.android.synthetic.main.activity_web.*

import java.io.File

class WebActivity : BaseActivity() {

    companion object {
        const val TAG = "WebActivity"

        private const val EXTRA_TITLE = "com.lornelix.sa.ui.web.extra.TITLE"
        private const val EXTRA_URL = "com.lornelix.sa.ui.web.extra.URL"
        private const val EXTRA_CONTENT = "com.lornelix.sa.ui.web.extra.CONTENT"
        private const val EXTRA_ANALYTICS_SCREEN = "com.lornelix.sa.ui.web.extra.ANALYTICS_SCREEN"
        private const val EXTRA_ENABLE_SHARE = "com.lornelix.sa.ui.web.extra.ENABLE_SHARE"

        /**
         * Builds the intent for loading a remote URL; the analytics extra is added only when
         * non-null, and without it onCreate logs no screen event.
         */
        fun newIntent(
            context: Context?,
            title: String,
            url: String,
            analyticsScreen: AnalyticsScreen? = null,
            enableShare: Boolean = false,
        ): Intent {
            return Intent(context, WebActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_URL, url)
                analyticsScreen?.let {
                    putExtra(EXTRA_ANALYTICS_SCREEN, it)
                }
                putExtra(EXTRA_ENABLE_SHARE, enableShare)
            }
        }

        /**
         * Sets the content extra instead of a URL, which sends onCreate down the static-content
         * branch.
         */
        fun newIntentForStaticContent(
            context: Context?,
            title: String,
            content: String,
            analyticsScreen: AnalyticsScreen? = null,
            enableShare: Boolean = false,
        ): Intent {
            return Intent(context, WebActivity::class.java).apply {
                putExtra(EXTRA_TITLE, title)
                putExtra(EXTRA_CONTENT, content)
                analyticsScreen?.let {
                    putExtra(EXTRA_ANALYTICS_SCREEN, it)
                }
                putExtra(EXTRA_ENABLE_SHARE, enableShare)
            }
        }
    }

    /**
     * Filled from the intent extras in onCreate; title also serves as the downloaded file's name
     * and as the source of its extension for the MIME type.
     */
    var title: String = ""
    var url: String = ""
    var content: String = ""
    var enableShare = false

    /**
     * Holds the download subscription so onDestroy can dispose it if the activity goes away
     * mid-download.
     */
    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)

        intent?.let {
            title = it.extras?.getString(EXTRA_TITLE) ?: ""
            url = it.extras?.getString(EXTRA_URL) ?: ""
            content = it.extras?.getString(EXTRA_CONTENT) ?: ""
            // Missing extras leave each field at an empty string or false rather than null.
            enableShare = it.extras?.getBoolean(EXTRA_ENABLE_SHARE, false) ?: false
            (it.extras?.getSerializable(EXTRA_ANALYTICS_SCREEN) as AnalyticsScreen?)?.let { screen ->
                logScreenEvent(screen)
                // Only the document viewer screen also logs a viewed action carrying the title.
                if (screen == AnalyticsScreen.DOCUMENT_VIEWER) {
                    logActionEvent(AnalyticsAction.Viewed(title))
                }
            }
        }

        Log.i(TAG, "onCreate()::Name: $title")
        Log.i(TAG, "onCreate()::URL: $url")

        // With neither a URL nor content there is nothing to load, so the activity closes before
        // any view is set up.
        if (url.isEmpty() && content.isEmpty()) {
            Toast.makeText(this, "Bad request", Toast.LENGTH_SHORT).show()
            onBackPressed()
            return
        }

        btn_web_back.setOnClickListener {
            onBackPressed()
        }

        // Share feature
        if (enableShare) {
            btn_web_share.visibility = View.VISIBLE
            btn_web_share.setOnClickListener {
                // Connectivity is checked on each tap; an offline tap shows a snackbar anchored on
                // the button and starts nothing.
                if (isConnected(this)) {
                    downloadFile()
                } else {
                    showNoInternetSnackbar(it)
                }
            }
        } else {
            // INVISIBLE rather than GONE keeps the button's space in the layout.
            btn_web_share.visibility = View.INVISIBLE
        }

        tv_web_title.text = title

        // With sharing enabled, the fragment shows StorageUtils' preview form of the URL, while
        // downloadFile still fetches the raw url.
        val previewUrl = if (enableShare) StorageUtils.getPreviewUrl(url) else url

        if (content.isNotEmpty()) {
            val fragment = WebFragment.newInstanceForStaticContent(content).callback(object: WebFragmentCallback {
                override fun onProgress(progress: Int) {
                    progress_web.visibility = View.VISIBLE
                    // The bar only moves forward: after 60, a later 40 leaves it at 60; a value of
                    // 100 or more hides it.
                    if (progress_web.progress < progress) {
                        progress_web.progress = progress
                    }
                    if (progress >= 100) {
                        progress_web.visibility = View.GONE
                    }
                }
                override fun onRendered() {}
            })
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(R.id.container_web, fragment, "WebFragment")
            transaction.commit()
        } else {
            // A null preview URL adds no fragment at all.
            previewUrl?.let {
                val fragment = WebFragment.newInstance(it).callback(object: WebFragmentCallback {
                    override fun onProgress(progress: Int) {
                        progress_web.visibility = View.VISIBLE
                        if (progress_web.progress < progress) {
                            progress_web.progress = progress
                        }
                        if (progress >= 100) {
                            progress_web.visibility = View.GONE
                        }
                    }
                    override fun onRendered() {}
                })
                val transaction = supportFragmentManager.beginTransaction()
                transaction.add(R.id.container_web, fragment, "WebFragment")
                transaction.commit()
            }
        }
    }

    override fun onDestroy() {
        // Disposing the pending download stops its callbacks from showing toasts or opening the
        // chooser after the activity is gone.
        compositeDisposable.clear()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Retry only once the permission was granted, so a denial does not re-prompt endlessly
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Only index 0 is checked because downloadFile requests a single permission; the
            // request code is not inspected.
            downloadFile()
        }
    }

    // Share

    private fun downloadFile() {
        // Check permissions
        val result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Without the permission, request it and stop here; the answer arrives in
        // onRequestPermissionsResult, which calls this method again.
        if (result != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 0)
            return
        }

        // Check if the file is already downloaded
        val file = getFilePath()
        // A file with the same title already in the downloads folder is shared as is, without
        // downloading again.
        if (file.exists()) {
            Log.i(TAG, "downloadFile()::Already exists: $file")
            shareFile(file)
            return
        }

        // Show a toast as the download starts
        Toast.makeText(this, getString(R.string.Download), Toast.LENGTH_LONG).show()

        // Get the mime type
        val singleton = MimeTypeMap.getSingleton()
        val extension = MimeTypeMap.getFileExtensionFromUrl(title)
        val type = singleton.getMimeTypeFromExtension(extension) ?: "*/*"

        val rxDownloader = RxDownloader(this)

        compositeDisposable.add(
            rxDownloader.download(url, title, type, true)
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { uri ->
                        // Share the file as the download completes
                        Toast.makeText(this, getString(R.string.Share), Toast.LENGTH_LONG).show()
                        // The downloaded file's URI path is turned back into a File so shareFile
                        // can map it through FileProvider.
                        val filePath = uri.path
                        if (filePath != null) {
                            shareFile(File(filePath))
                        } else {
                            Log.e(TAG, "downloadFile()::File URI path is null")
                        }
                    },
                    { error ->
                        Toast.makeText(this, getString(R.string.DownloadFailed) + " " + error.message, Toast.LENGTH_SHORT)
                            .show()
                        Log.e(TAG, "downloadFile()::Failed", error)
                        // Teardown runs on both error and completion; the success callback does
                        // not call it itself.
                        rxDownloader.teardown()
                    },
                    { rxDownloader.teardown() }
                )
        )
    }

    /**
     * Returns the default location to store the files + the fileName
     */
    private fun getFilePath(): File {
        // This is the app-specific external downloads folder, the same place the
        // already-downloaded check looks.
        val dir = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
        return File(dir, title)
    }

    private fun shareFile(file: File) {
        Log.i(TAG, "shareFile()::File: $file")
        val singleton = MimeTypeMap.getSingleton()
        val extension = MimeTypeMap.getFileExtensionFromUrl(file.name)
        val type = singleton.getMimeTypeFromExtension(extension) ?: "*/*"
        // The authority must match the app's declared FileProvider, and the file must sit under a
        // path that provider exposes, or getUriForFile throws IllegalArgumentException.
        val uri = FileProvider.getUriForFile(this, "com.lornelix.sa.fileprovider", file)
        Log.i(TAG, "shareFile()::URI: $uri")
        logActionEvent(AnalyticsAction.Share(file.name))
        val intent = Intent(Intent.ACTION_SEND).apply {
            setDataAndType(uri, type)
            // Gives the receiving app read access to the content URI.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            putExtra(Intent.EXTRA_STREAM, uri)
        }
        // The chooser lets the user pick a target app each time.
        startActivity(Intent.createChooser(intent, getString(R.string.Share)))
    }

}

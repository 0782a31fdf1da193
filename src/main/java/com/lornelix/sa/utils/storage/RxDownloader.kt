package com.lornelix.sa.utils.storage

import android.content.Context
import android.net.Uri
import android.os.Environment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.InputStream
import java.net.URL

/**
 * Downloads a URL into the app's external Downloads folder and emits the saved file's Uri.
 */
class RxDownloader(private val context: Context) {

    private var input: InputStream? = null

    /**
     * The file is saved as fileName; the copy runs on the io scheduler and the Uri, then
     * completion, arrive on the main thread.
     */
    fun download(url: String, fileName: String, mimeType: String, showCompletedNotification: Boolean): Observable<Uri> {
        return Observable.fromCallable {
            val file = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName)
            try {
                URL(url).openStream().also { input = it }.use { stream ->
                    file.outputStream().use { stream.copyTo(it) }
                }
            } catch (e: Exception) {
                // A partial file would later pass as already downloaded.
                file.delete()
                throw e
            }
            Uri.fromFile(file)
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun teardown() {
        input?.close()
        input = null
    }
}

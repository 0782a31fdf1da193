/*
 * Fetches a news feed and shows its items in a list. `onCreateView` builds an OkHttp client whose
 * second interceptor rewrites every response body with `trimFirstLineOfRss`, then hands that
 * client to `Syndication` to get an `RssReader`. It subscribes to `readAsFlowable` and fills the
 * RecyclerView on success, or shows the empty-state text (and a snackbar when offline) on failure.
 * The subscription is kept in `compositeDisposable` and ends with the view in `onDestroyView`.
 */
package com.lornelix.sa.ui.rss

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseFragment
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import com.dalmeria.adapter.rxjava2.RxJava2CallAdapterFactory
import com.dalmeria.syndication.Syndication
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor

class RssFragment : BaseFragment() {

  /**
   * Lives as long as the fragment instance, while each subscription added to it lasts only as long
   * as one view.
   */
  private val compositeDisposable = CompositeDisposable()

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    logScreenEvent(AnalyticsScreen.LATEST_NEWS)

    val latestNewsView = inflater.inflate(R.layout.fragment_rss, container, false)

    // Example: "\n  \n  <?xml ...?>\n<rss>" becomes "<?xml ...?>\n<rss>", so the body begins with
    // its first non-blank character, which XML requires when a document opens with an XML
    // declaration.
    fun trimFirstLineOfRss(input: String): String {
      // Drop leading blank lines
      val lines = ArrayList<String>()
      var foundFirstNonWhitespaceLine = false
      for (line in input.lines()) {
        // Once the first non-blank line is seen, every later line is kept unchanged, blank ones
        // included.
        if (foundFirstNonWhitespaceLine) {
          lines.add(line)
        } else {
          if (!line.isBlank()) {
            lines.add(line)
            foundFirstNonWhitespaceLine = true
          }
        }
      }

      // Only trim the first non-whitespace line of the string
      val trimmedLines = lines.toMutableList()
      // An empty or all-blank input leaves no lines, so an empty string is returned.
      if (trimmedLines.isNotEmpty()) {
        trimmedLines[0] = trimmedLines[0].trim()
      }
      // `lines()` splits on "\r\n", "\n" and "\r", so rejoining with "\n" also turns any "\r\n"
      // endings into "\n".
      return trimmedLines.joinToString("\n")
    }

    val okHttpClient = OkHttpClient.Builder()
      .addInterceptor(HttpLoggingInterceptor().apply {
        // BASIC logs only request and response lines, not bodies.
        level = HttpLoggingInterceptor.Level.BASIC
      })
      .addInterceptor(Interceptor { chain ->
        val originalRequest = chain.request()
        val originalResponse = chain.proceed(originalRequest)
        // The whole body is read into memory as UTF-8 and consumed, so a new body has to be
        // attached below; a missing body becomes an empty string.
        val body = originalResponse.body?.source()?.readByteString()?.utf8() ?: ""
        val trimmedBody = trimFirstLineOfRss(body)
        // The rebuilt response keeps the original status and headers and reuses the original
        // content type.
        originalResponse.newBuilder()
          .body(trimmedBody.toResponseBody(originalResponse.body?.contentType()))
          .build()
      })
      .build()

    // The RxJava2 call adapter is what lets `RssReader.readAsFlowable` be declared as returning a
    // Flowable.
    val rssFeedReader = Syndication(
      feedBaseUrl = "https://news.example/feed/",
      adapterFactory = RxJava2CallAdapterFactory.create(),
      client = okHttpClient
    ).create(RssReader::class.java)

    // Added to compositeDisposable so that onDestroyView can dispose it. The feed is fetched on
    // the io scheduler, and views are only touched on the main thread.
    compositeDisposable.add(rssFeedReader.readAsFlowable()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribe({ feed ->
        feed.channel.items?.let { items ->
          requireView().findViewById<RecyclerView>(R.id.rv_rss_content)
            .layoutManager = LinearLayoutManager(context)
          // If the fragment is no longer attached, `context` is null and the list gets a null
          // adapter.
          val adapter = context?.let { RssContentAdapter(it, items) }
          requireView().findViewById<RecyclerView>(R.id.rv_rss_content)
            .adapter = adapter

          // When `items` is null, none of this runs and the views keep their inflated state.
          latestNewsView.findViewById<ProgressBar>(R.id.rss_progress_bar).visibility = View.GONE
          requireView().findViewById<TextView>(R.id.tv_no_content).visibility = View.GONE
        }
      }, { error ->
        Log.e(TAG, "readFlowable()::Failed", error)
        latestNewsView.findViewById<ProgressBar>(R.id.rss_progress_bar).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
        requireContext().let {
          // The empty-state text is already visible here, so going offline only adds the snackbar.
          if (!isConnected(it)) {
            latestNewsView.showNoInternetSnackbar()
            requireView().findViewById<TextView>(R.id.tv_no_content).visibility = View.VISIBLE
          }
        }
      }))

    return latestNewsView
  }

  override fun onDestroyView() {
    // clear() disposes pending feed subscriptions and keeps the container reusable; a new view
    // subscribes again.
    compositeDisposable.clear()
    // Subscriptions are cleared before the base class tears down the view, so no callback arrives
    // after that.
    super.onDestroyView()
  }

  companion object {
    const val TAG = "RssFragment"
  }
}

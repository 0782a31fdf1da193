// Stand-in for the RSS syndication library: fetches a feed with the given OkHttp client, parses it with Simple XML and returns it through the adapter.
package com.dalmeria.syndication

import com.dalmeria.adapter.rxjava2.RxJava2CallAdapterFactory
import java.io.IOException
import java.lang.reflect.Proxy
import okhttp3.OkHttpClient
import okhttp3.Request
import org.simpleframework.xml.core.Persister

/**
 * create() implements a reader interface whose [Rss] methods read the feed at feedBaseUrl, or at
 * the URL in the system property stubs.rss.feedUrl when it is set.
 */
class Syndication(
    private val feedBaseUrl: String,
    private val adapterFactory: RxJava2CallAdapterFactory,
    private val client: OkHttpClient
) {

    fun <T> create(service: Class<T>): T {
        val proxy = Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, _ ->
            val rss = method.getAnnotation(Rss::class.java)
                ?: throw UnsupportedOperationException("${method.name} has no @Rss")
            val returnClass = rss.returnClass.java
            adapterFactory.adapt { read(returnClass) }
        }
        return service.cast(proxy)
    }

    /** A response other than 2xx, or a body that does not parse into returnClass, is an error. */
    private fun read(returnClass: Class<*>): Any {
        val url = System.getProperty("stubs.rss.feedUrl") ?: feedBaseUrl
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for $url")
            val body = response.body?.string() ?: ""
            return Persister().read(returnClass, body, false)
                ?: throw IOException("Empty feed at $url")
        }
    }
}

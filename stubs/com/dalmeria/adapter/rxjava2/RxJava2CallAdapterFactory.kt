// Stand-in for the RSS library's RxJava 2 adapter: hands a feed read to its subscriber as a Flowable that errors on failure.
package com.dalmeria.adapter.rxjava2

import io.reactivex.Flowable

class RxJava2CallAdapterFactory private constructor() {

    /** The read runs on subscription, on the subscriber's scheduler. */
    fun adapt(read: () -> Any): Flowable<Any> = Flowable.fromCallable { read() }

    companion object {
        @JvmStatic
        fun create(): RxJava2CallAdapterFactory = RxJava2CallAdapterFactory()
    }
}

package com.lornelix.sa.ui.rss

import com.dalmeria.syndication.Rss
import io.reactivex.Flowable

/**
 * The feed is parsed into CustomRssFeed, whose channel items fill the news list.
 */
interface RssReader {
  /**
   * Reads the RSS feed as [CustomRssFeed] and passes it to a [Flowable].
   */
  @Rss(returnClass = CustomRssFeed::class)
  fun readAsFlowable(): Flowable<CustomRssFeed>
}

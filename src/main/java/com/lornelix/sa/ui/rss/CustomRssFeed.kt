package com.lornelix.sa.ui.rss

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.Root

/**
 * Root `rss` element of a feed, holding a single [CustomChannel].
 */
@Root(strict = false, name = "rss")
data class CustomRssFeed(@field:Element(name = "channel") @Element(name = "channel") val channel: CustomChannel) :
    Serializable

/*
 * Describes one RSS item element so that Simple XML can fill it from a feed. Every property is
 * optional and defaults to null, so an item missing any element still parses. Each annotation is
 * placed on both the field and the constructor parameter. The encoded element fills content, and
 * pubDate is kept as the raw string.
 */
package com.lornelix.sa.ui.rss

import com.dalmeria.syndication.rss.Enclosure
import com.dalmeria.syndication.rss.RssCategory
import com.dalmeria.syndication.rss.RssSource

import java.io.Serializable

import org.simpleframework.xml.Element
import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * A non-strict root skips elements that have no matching property instead of failing the parse.
 */
@Root(strict = false)
data class Item(
    @field:Element(name = "link", required = false)
    @Element(name = "link", required = false)
    val link: String? = null,

    @field:Element(name = "title", required = false)
    @Element(name = "title", required = false)
    val title: String? = null,

    @field:Element(name = "description", required = false)
    @Element(name = "description", required = false)
    val description: String? = null,

    @field:Element(name = "pubDate", required = false)
    @Element(name = "pubDate", required = false)
    val published: String? = null,

    @field:Element(name = "guid", required = false)
    @Element(name = "guid", required = false)
    val guid: String? = null,

    @field:Element(name = "encoded", required = false)
    @Element(name = "encoded", required = false)
    val content: String? = null,

    @field:Element(name = "enclosure", required = false)
    @Element(name = "enclosure", required = false)
    val enclosure: Enclosure? = null,

    @field:Element(name = "source", required = false)
    @Element(name = "source", required = false)
    val source: RssSource? = null,

    @field:ElementList(inline = true, name = "category", required = false)
    @ElementList(inline = true, name = "category", required = false)
    val categories: List<RssCategory>? = mutableListOf(),
) : Serializable

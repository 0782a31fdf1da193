package com.lornelix.sa.ui.rss

import java.io.Serializable

import org.simpleframework.xml.ElementList
import org.simpleframework.xml.Root

/**
 * The feed's `channel` element; its repeated `item` elements fill [items].
 */
@Root(strict = false, name = "channel")
data class CustomChannel(
    @field:ElementList(inline = true, name = "item", required = false)
    @param:ElementList(inline = true, name = "item", required = false)
    val items: List<Item>? = null,
) : Serializable

package com.lornelix.sa.data.search

import com.lornelix.sa.data.documents.FirebaseNode
import java.util.Locale

/**
 * This is a helper class used to conduct partial word searches on the node feed, by indexing the feed as a HashMap
 */
class FileSearchHelper(root: FirebaseNode) {
    /**
     * Keyed by printName, so nodes that share a name keep only the last one visited.
     */
    private val feed = HashMap<String, FirebaseNode>()

    /**
     * Pass in a keyword to search through the entire feed and
     * add node whose name contains keyword(partial keyword) the search result list
     */
    fun search(keyword: String): List<FirebaseNode> {
        val results = ArrayList<FirebaseNode>()
        // Case-insensitive substring match. An empty keyword matches every key and returns the
        // whole feed.
        feed.filterKeys { it.lowercase(Locale.getDefault()).contains(keyword.lowercase(Locale.getDefault())) }
            .forEach { results.add(it.value) }
        return results
    }

    /**
     * Used by function initFeed to flatten the whole feed and turn it into a HashMap
     */
    private fun feedList(descendants: HashMap<String, FirebaseNode>?, feed: HashMap<String, FirebaseNode>) {
        descendants?.forEach {
            feed[it.value.printName] = it.value
            // Keep going until all children are found
            if (it.value.descendants.size > 0) {
                feedList(it.value.descendants, feed)
            }
        }
    }

    /**
     * Uses function feedList to flatten all firebase nodes and put them in the HashMap feed
     */
    private fun initFeed(root: FirebaseNode) {
        // Only descendants are indexed, so the root node itself never appears in results.
        feedList(root.descendants, feed)
    }

    init {
        initFeed(root)
    }
}

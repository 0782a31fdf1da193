/*
 * Shows a list of parsed RSS items in a RecyclerView and opens an item's full content when it is
 * tapped. onCreateViewHolder inflates a row, and onBindViewHolder hands the item at that position
 * to the holder. The holder fills in the title, description and date, and keeps the item for its
 * click handler. A tap checks connectivity first, then starts WebActivity with the item's title
 * and encoded content.
 */
package com.lornelix.sa.ui.rss

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.lornelix.sa.R
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * The list is read as given: its size is the row count, and positions index into it directly.
 */
class RssContentAdapter(private val context: Context, private val rssItems: List<Item>) :
    RecyclerView.Adapter<RssContentAdapter.RssItemView>() {

    companion object {
        const val TAG = "RssContentAdapter"
    }

    inner class RssItemView(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Null until the first bindData call; onClick does nothing while it stays null.
         */
        private var item: Item? = null

        /**
         * The holder listens on the whole row, so a tap anywhere in it reaches onClick.
         */
        init {
            itemView.setOnClickListener(this)
        }

        fun bindData(item: Item) {
            this.item = item
            // A missing field shows empty, not the text of the item this holder showed before.
            itemView.findViewById<TextView>(R.id.tv_rss_item_title).text = ""
            itemView.findViewById<TextView>(R.id.tv_rss_item_description).text = ""
            itemView.findViewById<TextView>(R.id.tv_rss_item_date).text = ""
            item.title?.let {
                val titleTextView = itemView.findViewById<TextView>(R.id.tv_rss_item_title)
                titleTextView.text = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            item.description?.let {
                // Removes each paragraph that starts with an image; the lazy match stops at the
                // first "></p>", so "<p><img src=a></p>Text" becomes "Text".
                val descriptionPattern = Regex("<p><img.+?></p>")
                val subDescription = descriptionPattern.replace(it, "")

                val subTitleTextView = itemView.findViewById<TextView>(R.id.tv_rss_item_description)
                subTitleTextView.text =
                    HtmlCompat.fromHtml(subDescription, HtmlCompat.FROM_HTML_MODE_LEGACY)
            }

            item.published?.let {
                var simpleDate = it
                try {
                    // Locale.ENGLISH lets English day and month names parse on any device; "Tue,
                    // 10 Jun 2003 04:00:00 +0000" parses here and formats as 2003-06-10 in a UTC
                    // time zone.
                    val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(it)
                    simpleDate = SimpleDateFormat("yyyy-MM-dd").format(date)
                } catch (ignored: ParseException) {
                    // An unparseable date is shown as it came in the feed
                }
                val dateTextView = itemView.findViewById<TextView>(R.id.tv_rss_item_date)
                dateTextView.text = simpleDate
            }
        }

        override fun onClick(v: View) {
            val isConnected = isConnected(context)
            if (isConnected) {
                if (item != null) {
                    val title = item!!.title
                    val content = item!!.content

                    // A row missing its title or content ignores the tap and shows no message.
                    if (!title.isNullOrEmpty() && !content.isNullOrEmpty()) {
                        context.startActivity(WebActivity.newIntentForStaticContent(context, title, content))
                    }
                }
            } else {
                showNoInternetSnackbar(v)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RssItemView {
        val layoutInflater = LayoutInflater.from(context)
        val view = layoutInflater.inflate(R.layout.item_rss, parent, false)

        return RssItemView(view)
    }

    override fun onBindViewHolder(holder: RssItemView, position: Int) {
        holder.bindData(rssItems[position])
    }

    override fun getItemCount(): Int = rssItems.size


}

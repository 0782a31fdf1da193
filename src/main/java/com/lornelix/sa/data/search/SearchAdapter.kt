/*
 * Turns the view model's search results into RecyclerView rows, bolding the matched keyword in
 * each name and picking an icon by node type. onSearch saves the keyword and then asks the view
 * model to search. Each bind reads searchResultList together with that saved keyword. Tapping a
 * folder hands its children to the view model, while tapping a file resolves its download URL and
 * opens it in WebActivity.
 */
package com.lornelix.sa.data.search

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.net.Uri
import android.text.Spannable
import android.text.SpannableString
import android.text.style.TextAppearanceSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseNode
import com.lornelix.sa.ui.storage.StorageContentAdapter
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import java.util.Locale

class SearchAdapter(var context: Context, var searchViewModel: SearchViewModel) :
    RecyclerView.Adapter<SearchAdapter.SearchItemView>() {
    /**
     * Last keyword given to onSearch; bind highlights it, and null or empty means no highlight.
     */
    private var keyWord: String? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchItemView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_storage, parent, false)
        return SearchItemView(view)
    }

    override fun onBindViewHolder(holder: SearchItemView, position: Int) {
        // Assumes the list is non-null whenever getItemCount reports rows, since a null list
        // counts as 0.
        holder.bind(searchViewModel.searchResultList!![position])
    }

    override fun getItemCount(): Int {
        return searchViewModel.searchResultList?.size ?: 0
    }

    /**
     * Saves the keyword before searching so that rows bound for the new results highlight the same
     * term.
     */
    fun onSearch(keyWord: String?) {
        this.keyWord = keyWord
        searchViewModel.performSearch(keyWord)
    }

    inner class SearchItemView(itemView: View) :
        RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        private var node: FirebaseNode? = null

        override fun onClick(view: View) {
            // A click arriving before bind has set a node is ignored.
            val node = this.node ?: return
            if (node.isDir) {
                // A folder's descendant map values become a flat list for the view model; null
                // descendants give an empty list.
                searchViewModel.setCurrentNode(ArrayList<FirebaseNode>().apply {
                    node.descendants?.forEach { (_, value) -> add(value) }
                })
            } else {
                Toast.makeText(context, "Opening file...", Toast.LENGTH_SHORT).show()
                // Resolves the download URL asynchronously; on success the reference's name and
                // URL open in WebActivity, and on failure a toast is shown.
                node.reference.downloadUrl
                    .addOnSuccessListener { uri: Uri ->
                        val url = uri.toString()
                        val name = node.reference.name
                        this@SearchAdapter.context.startActivity(
                            WebActivity.newIntent(
                                this@SearchAdapter.context,
                                name,
                                url,
                                AnalyticsScreen.DOCUMENT_VIEWER,
                                true
                            )
                        )
                    }
                    .addOnCompleteListener {}
                    .addOnFailureListener {
                        Toast.makeText(context, R.string.DownloadFailed, Toast.LENGTH_SHORT).show()
                    }
                    .addOnCanceledListener {}
            }
        }

        init {
            itemView.setOnClickListener(this)
        }

        fun bind(node: FirebaseNode) {
            this.node = node
            val keyWord = keyWord
            val fileName = node.printName
            var idx = -1 // the position of the highlighted part
            var stop = 0
            if (keyWord?.isNotEmpty() == true) {
                // Matches case-insensitively using Locale.US; for example, "Budget.pdf" with
                // keyword "get" gives idx 3 and stop 6, so "get" is styled. stop is only used when
                // idx is not -1.
                idx = fileName.lowercase(Locale.US).indexOf(keyWord.lowercase(Locale.US))
                stop = idx + keyWord.length
                if (idx != -1) {
                    val sb: Spannable = SpannableString(fileName)
                    // One empty state set means the accent color applies in every view state.
                    val clr = ColorStateList(
                        arrayOf(intArrayOf()),
                        intArrayOf(
                            ContextCompat.getColor(context, R.color.accent)
                        )
                    )
                    sb.setSpan(
                        TextAppearanceSpan(null, Typeface.BOLD, -1, clr, null),
                        idx,
                        stop,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    // Only the first occurrence of the keyword is styled.
                    itemView.findViewById<TextView>(R.id.tv_storage_item_name).text = sb
                } else {
                    itemView.findViewById<TextView>(R.id.tv_storage_item_name).text = fileName
                }
            } else {
                itemView.findViewById<TextView>(R.id.tv_storage_item_name).text = fileName
            }
            itemView.findViewById<ImageView>(R.id.iv_storage_item_icon).setImageResource(
                if (node.isDir) {
                    R.drawable.ic_folder
                } else {
                    // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the
                    // whole name is used (for example, "README" becomes "readme").
                    val extension = fileName.substring(fileName.lastIndexOf('.') + 1).lowercase(Locale.getDefault())
                    if (extension in StorageContentAdapter.EXT_CHART) {
                        R.drawable.ic_chart
                    } else if (extension in StorageContentAdapter.EXT_DOC) {
                        R.drawable.ic_doc
                    } else if (extension in StorageContentAdapter.EXT_PDF) {
                        R.drawable.ic_pdf
                    } else if (extension in StorageContentAdapter.EXT_VIDEO) {
                        R.drawable.ic_video
                    } else {
                        // An unknown or missing extension falls back to the document icon.
                        R.drawable.ic_doc
                    }
                }
            )
        }
    }
}

// The view properties that the Kotlin Android Extensions plugin generated for activity_storage.
package kotlinx.android.synthetic.main.activity_storage

import android.app.Activity
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R

/**
 * Like the others here, this runs a fresh findViewById lookup on each read. It works only after
 * this activity's layout with these ids is set as its content.
 */
val Activity.btn_storage_back: ImageView get() = findViewById(R.id.btn_storage_back)
val Activity.tv_dashboard_title: TextView get() = findViewById(R.id.tv_dashboard_title)
val Activity.et_storage_search: EditText get() = findViewById(R.id.et_storage_search)
val Activity.rv_storage_content: RecyclerView get() = findViewById(R.id.rv_storage_content)
val Activity.rv_storage_search: RecyclerView get() = findViewById(R.id.rv_storage_search)
val Activity.tv_storage_no_items_found: TextView get() = findViewById(R.id.tv_storage_no_items_found)
val Activity.sponsors_image: ImageView get() = findViewById(R.id.sponsors_image)

// The view properties that the Kotlin Android Extensions plugin generated for activity_web.
package kotlinx.android.synthetic.main.activity_web

import android.app.Activity
import android.widget.ImageView
import android.widget.TextView
import com.lornelix.sa.R
import com.lornelix.sa.utils.widgets.LineProgressBar

val Activity.btn_web_back: ImageView get() = findViewById(R.id.btn_web_back)
val Activity.tv_web_title: TextView get() = findViewById(R.id.tv_web_title)
val Activity.btn_web_share: ImageView get() = findViewById(R.id.btn_web_share)
val Activity.progress_web: LineProgressBar get() = findViewById(R.id.progress_web)

/*
 * A compound title bar that inflates its own layout. It copies the standard android:text attribute
 * from XML into the title TextView and, once a NavController is supplied, makes the up icon
 * navigate back.
 */
package com.lornelix.core_ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.NavController
import com.lornelix.core_ui.R

class ActionBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    init {
        View.inflate(context, R.layout.layout_action_bar, this)

        attrs?.apply {
            // Index 0 is android:text because that is the only attribute requested; the typed
            // array is recycled once the title is set.
            val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
            val text = array.getText(0)
            findViewById<TextView>(R.id.text_screen_title).text = text
            array.recycle()
        }
    }

    /**
     * The host must call this; until then the up icon has no click handler.
     */
    fun initUpNavigation(navController: NavController) {
        findViewById<ImageView>(R.id.iv_up).setOnClickListener {
            navController.navigateUp()
        }
    }
}

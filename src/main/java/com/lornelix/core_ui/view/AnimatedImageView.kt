/*
 * An image view that shows the grey loading animation drawable from construction and lets callers
 * start or stop it. Both methods cast the current drawable to AnimationDrawable and silently skip
 * the call if another image has been set since.
 */
package com.lornelix.core_ui.view

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.lornelix.core_ui.R

class AnimatedImageView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {


    init {
        setImageResource(R.drawable.anim_loading_grey)
    }

    fun startAnimation() {
        try {
            val animationDrawable = drawable as AnimationDrawable
            // Passing false for restart keeps the current frame rather than rewinding to the
            // first.
            animationDrawable.setVisible(true, false)
            animationDrawable.start()
        } catch (e: ClassCastException) {
            // do nothing
        }
    }

    fun stopAnimation() {
        try {
            val animationDrawable = drawable as AnimationDrawable
            animationDrawable.setVisible(false, false)
            animationDrawable.stop()
        } catch (e: ClassCastException) {
            // do nothing
        }
    }
}

/*
 * Wraps a MaterialButton and a loading image so the button can collapse into a square spinner and
 * expand back. startAnimation keeps the button's first measured width and shrinks the button from
 * its parent's width to its own height. It also hides the text and blocks clicks, then fades in
 * the loading image and starts its frames. restore reverses this, either animated or, without
 * animation, reset on a later main-thread turn to the kept width. Click, enabled and text calls
 * are forwarded to the inner button.
 */
package com.lornelix.core_ui.view

import android.animation.Animator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornelix.core_ui.R
import com.lornelix.core_ui.util.CoreAnimationUtils
import com.google.android.material.button.MaterialButton

class LoadingButtonView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Set as soon as a collapse starts, not when it ends, and cleared as soon as restore is
     * called.
     */
    private var isAnimationStarted = false
    /**
     * Zero means no collapse has run yet. Only the first captured width is kept, so a second
     * collapse cannot overwrite it with an already shrunken width.
     */
    private var buttonOriginalWidth = 0

    companion object {
        private const val ANIMATION_DURATION = 500L
    }

    init {
        View.inflate(context, R.layout.layout_loading_button, this)

        attrs?.apply {
            val array = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.text))
            val text = array.getText(0)
            findViewById<MaterialButton>(R.id.btn_loading).text = text
            array.recycle()
        }
    }

    override
    /**
     * Registered on the inner button rather than this container, so taps stop reaching the
     * listener once a collapse turns the button's clickable flag off.
     */
    fun setOnClickListener(listener: OnClickListener?) {
        findViewById<MaterialButton>(R.id.btn_loading).setOnClickListener(listener)
    }

    override
    /**
     * Calls super so this container's own enabled state stays in step with the inner button.
     */
    fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<MaterialButton>(R.id.btn_loading).isEnabled = enabled
    }

    override
    fun performClick(): Boolean {
        // Delegates so a programmatic click runs the listener set on the inner button.
        return findViewById<MaterialButton>(R.id.btn_loading).performClick()
    }

    fun isAnimationStarted() = isAnimationStarted

    fun startAnimation() {
        if (buttonOriginalWidth == 0) {
            buttonOriginalWidth = findViewById<MaterialButton>(R.id.btn_loading).width
        }

        CoreAnimationUtils.collapseViewToWidth(
            findViewById(R.id.btn_loading),
            duration = ANIMATION_DURATION,
            width = findViewById<MaterialButton>(R.id.btn_loading).height,
            listener = object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator?) {
                    findViewById<MaterialButton>(R.id.btn_loading).apply {
                        // A transparent colour hides the text without clearing it. Turning off
                        // clicks blocks taps while loading.
                        setTextColor(Color.TRANSPARENT)
                        isClickable = false
                    }
                }

                override fun onAnimationEnd(animation: Animator?) {
                    findViewById<ImageView>(R.id.iv_loading_anim).apply {
                        // The fade lasts half the collapse duration, 250 ms.
                        animate().alpha(1f).setDuration(ANIMATION_DURATION / 2).start()
                        (drawable as AnimationDrawable).start()
                    }
                }

                override fun onAnimationCancel(animation: Animator?) {}
                override fun onAnimationRepeat(animation: Animator?) {}
            }
        )

        isAnimationStarted = true
    }

    fun restore(withAnimation: Boolean) {
        // Before any collapse there is no recorded width, so there is nothing to restore.
        if (buttonOriginalWidth == 0) {
            return
        }

        if (withAnimation) {
            // Expands to the parent's measured width, not to buttonOriginalWidth; the two match
            // only when the button filled its parent before collapsing.
            CoreAnimationUtils.expandViewToMatchParent(
                findViewById(R.id.btn_loading),
                duration = ANIMATION_DURATION,
                listener = object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator?) {
                        findViewById<ImageView>(R.id.iv_loading_anim).apply {
                            // Fades the spinner out while the button widens.
                            animate().alpha(0f).setDuration(ANIMATION_DURATION / 2).start()
                        }
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        findViewById<ImageView>(R.id.iv_loading_anim).apply {
                            // Alpha is set directly so the spinner ends hidden regardless of the
                            // fade's progress.
                            alpha = 0f
                            (drawable as AnimationDrawable).stop()
                        }

                        findViewById<MaterialButton>(R.id.btn_loading).apply {
                            // Setting the text to white undoes the transparent colour applied at
                            // collapse.
                            setTextColor(Color.WHITE)
                            isClickable = true
                        }.run {
                            invalidate()
                            requestLayout()
                        }
                    }

                    override fun onAnimationCancel(animation: Animator?) {}
                    override fun onAnimationRepeat(animation: Animator?) {}
                }
            )
        } else {
            // Deferred with post, so the reset runs on a later main-loop turn, after
            // isAnimationStarted has already been cleared below.
            findViewById<MaterialButton>(R.id.btn_loading).post {
                findViewById<ImageView>(R.id.iv_loading_anim).apply {
                    alpha = 0f
                    (drawable as AnimationDrawable).stop()
                }

                findViewById<MaterialButton>(R.id.btn_loading).apply {
                    // Puts back the exact width recorded before the first collapse.
                    layoutParams.width = buttonOriginalWidth
                    setTextColor(Color.WHITE)
                    isClickable = true
                }.run {
                    invalidate()
                    requestLayout()
                }
            }
        }

        // Cleared immediately, before the animated or posted reset has finished.
        isAnimationStarted = false
    }

    /**
     * While collapsed, new text stays invisible because the text colour is transparent.
     */
    fun setButtonText(text: CharSequence) {
        findViewById<MaterialButton>(R.id.btn_loading).text = text
    }
}

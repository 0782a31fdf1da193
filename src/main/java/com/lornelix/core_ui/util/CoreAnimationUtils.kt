/*
 * Animates a view's layout width between its own width and its parent's measured width, easing out
 * over a given duration. On each frame the animated value is written into the view's layout params
 * and a layout is requested. The caller's listener is attached before start, so it receives the
 * start callback.
 */
package com.lornelix.core_ui.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.DecelerateInterpolator

object CoreAnimationUtils {

    fun expandViewToMatchParent(view: View, duration: Long, listener: Animator.AnimatorListener) {
        // Both ends are read once here, so a 120 px view in a 360 px parent animates from 120 to
        // 360 even if either width changes during the run.
        val animation = ValueAnimator.ofInt(view.width, (view.parent as View).measuredWidth)
        animation.duration = duration
        animation.interpolator = DecelerateInterpolator()
        animation.addUpdateListener { valueAnimator ->
            val layoutParams = view.layoutParams
            // Setting the width alone does not resize the view; the requestLayout call makes the
            // new width take effect on the next layout pass.
            layoutParams.width = valueAnimator?.animatedValue as Int
            view.requestLayout()
        }
        animation.addListener(listener)
        animation.start()
    }

    fun collapseViewToWidth(view: View, duration: Long, width: Int, listener: Animator.AnimatorListener) {
        val animation = ValueAnimator.ofInt((view.parent as View).measuredWidth, width)
        animation.duration = duration
        animation.interpolator = DecelerateInterpolator()
        animation.addUpdateListener { valueAnimator ->
            val layoutParams = view.layoutParams
            layoutParams.width = valueAnimator?.animatedValue as Int
            view.requestLayout()
        }
        animation.addListener(listener)
        animation.start()
    }
}

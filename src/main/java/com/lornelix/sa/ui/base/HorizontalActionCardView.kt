/*
 * Builds a horizontal card by inflating a layout into itself, finding its parts by tag, and
 * filling icon, name and description from HorizontalActionCardView styleable attributes once in
 * init. Unlike ActionCardView, it forwards clicks on the whole root layout to the listener stored
 * by setOnClickListener, whether or not an icon is set.
 */
package com.lornelix.sa.ui.base

import android.content.Context
import android.graphics.Outline
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.lornelix.sa.R

class HorizontalActionCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up on each click, so replacing or clearing it after construction takes effect
     * immediately.
     */
    private var onClickListener: OnClickListener? = null
    private val rootLayout: LinearLayout
    private val icon: ImageView
    private val name: TextView
    private val description: TextView

    init {
        inflate(context, R.layout.horizontal_card_view, this)
        // Tag lookups search this view's subtree, so the inflated layout must carry these exact
        // tag strings.
        rootLayout = findViewWithTag("root_layout")
        icon = findViewWithTag("iv_action_card_icon")
        name = findViewWithTag("tv_action_card_name")
        description = findViewWithTag("tv_action_card_description")

        // These all stay null for a card built from code without attributes, which leaves the
        // inflated layout's content unchanged.
        var styledIcon: Drawable? = null
        var styledIconSide: Int? = null
        var styledIconPadding: Int? = null
        var styledName: String? = null
        var styledDescription: String? = null
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.HorizontalActionCardView).apply {
                styledIcon = getDrawable(R.styleable.HorizontalActionCardView_hIcon)
                // Absent size attributes fall back to the default dimension resources; for
                // example, a missing hIconSide gives action_card_icon_default_side.
                styledIconSide =
                    getDimensionPixelSize(
                        R.styleable.HorizontalActionCardView_hIconSide,
                        context.resources.getDimensionPixelSize(R.dimen.action_card_icon_default_side)
                    )
                styledIconPadding =
                    getDimensionPixelSize(
                        R.styleable.HorizontalActionCardView_hIconPadding,
                        context.resources.getDimensionPixelSize(R.dimen.action_card_icon_default_padding)
                    )
                styledName = getString(R.styleable.HorizontalActionCardView_hName)
                styledDescription = getString(R.styleable.HorizontalActionCardView_hDescription)
                recycle()
            }
        }

        // Registered whether or not an icon is set, so every card forwards root clicks.
        rootLayout.setOnClickListener { onClickListener?.onClick(it) }
        styledIcon?.apply {
            icon.setImageDrawable(this)
            icon.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    // Rounds the icon's full current bounds with the shared corner radius, and
                    // clipToOutline below applies it to drawing.
                    view?.let { v ->
                        outline?.setRoundRect(
                            0, 0, v.width, v.height, resources.getDimensionPixelSize(
                                R.dimen.action_card_corner_radius
                            ).toFloat()
                        )
                    }
                }
            }
            icon.clipToOutline = true
            styledIconSide?.let {
                icon.layoutParams.height = it
                icon.layoutParams.width = it
                icon.requestLayout()
            }
            styledIconPadding?.let {
                icon.setPadding(it, it, it, it)
            }
        }
        styledName?.let { name.text = it }
        styledDescription?.let { description.text = it }
    }

    /**
     * Only stores the listener without calling super, so the card view itself isn't made
     * clickable.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l
    }
}

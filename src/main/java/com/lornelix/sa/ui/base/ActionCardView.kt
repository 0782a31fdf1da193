/*
 * Builds a card by inflating a fixed layout into itself and filling its icon, name and description
 * from ActionCardView styleable attributes, once, in init. The icon, when given, is sized as a
 * square, padded, clipped to rounded corners and made the only view that forwards clicks to the
 * listener stored by setOnClickListener.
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

class ActionCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Read at click time rather than captured, so a listener set after construction still receives
     * clicks from the icon.
     */
    private var onClickListener: OnClickListener? = null
    private val content: LinearLayout
    private val icon: ImageView
    private val name: TextView
    private val description: TextView

    private val contentSummit: LinearLayout
    private val iconSummit: ImageView
    private val nameSummit: TextView
    private val descriptionSummit: TextView

    init {
        inflate(context, R.layout.layout_action_card_summit, this)
        content = findViewById(R.id.action_card)
        icon = findViewById(R.id.action_card_icon)
        name = findViewById(R.id.action_card_name)
        description = findViewById(R.id.action_card_description)
        contentSummit = findViewById(R.id.action_card_summit)
        iconSummit = findViewById(R.id.action_card_icon_summit)
        nameSummit = findViewById(R.id.action_card_name_summit)
        descriptionSummit = findViewById(R.id.action_card_description_summit)

        // These stay null for a card built from code without attributes, so none of the setup
        // below runs.
        var styledIcon: Drawable? = null
        var styledIconSide: Int? = null
        var styledIconPadding: Int? = null
        var styledName: String? = null
        var styledDescription: String? = null
        attrs?.let {
            context.obtainStyledAttributes(it, R.styleable.ActionCardView).apply {
                styledIcon = getDrawable(R.styleable.ActionCardView_icon)
                // Absent size attributes fall back to default dimension resources, so in an
                // XML-inflated card the side and padding are never null.
                styledIconSide =
                    getDimensionPixelSize(
                        R.styleable.ActionCardView_iconSide,
                        context.resources.getDimensionPixelSize(R.dimen.action_card_icon_default_side)
                    )
                styledIconPadding =
                    getDimensionPixelSize(
                        R.styleable.ActionCardView_iconPadding,
                        context.resources.getDimensionPixelSize(R.dimen.action_card_icon_default_padding)
                    )
                styledName = getString(R.styleable.ActionCardView_name)
                styledDescription = getString(R.styleable.ActionCardView_description)
                recycle()
            }
        }

        // Everything in this block, including click forwarding, depends on an icon attribute, so a
        // card without one never calls the listener.
        styledIcon?.apply {
            icon.setImageDrawable(this)
            icon.setOnClickListener {
                onClickListener?.onClick(it)
            }
            icon.outlineProvider = object : ViewOutlineProvider() {
                // Runs on each outline request, so the rounded rect follows the icon's current
                // width and height.
                override fun getOutline(view: View?, outline: Outline?) {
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
            // Using the same value for width and height makes the icon a square, and requestLayout
            // applies the new size.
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
     * Overrides the View method without calling super, so the card itself isn't registered as
     * clickable and the listener is only stored for the icon handler.
     */
    override fun setOnClickListener(l: OnClickListener?) {
        onClickListener = l
    }
}

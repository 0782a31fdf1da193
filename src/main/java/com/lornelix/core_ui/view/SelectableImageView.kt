/*
 * An image view that shows its selected state with a tint: selecting it applies the color
 * CoreUiUtils.getColor returns for colorPrimary, and deselecting it removes any color filter.
 */
package com.lornelix.core_ui.view

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import com.lornelix.core_ui.util.CoreUiUtils

class SelectableImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        if (selected) {
            setColorFilter(CoreUiUtils.getColor(context, android.R.attr.colorPrimary))
        } else {
            clearColorFilter()
        }
    }

}

package com.lornelix.core_ui.util

import android.content.Context
import android.util.TypedValue
import androidx.core.content.ContextCompat

object CoreUiUtils {

    /**
     * The colour the theme attribute resolves to; a colour resource or state list gives its
     * default colour.
     */
    fun getColor(context: Context, attr: Int): Int {
        val typedValue = TypedValue()
        context.theme.resolveAttribute(attr, typedValue, true)
        return if (typedValue.resourceId != 0) {
            ContextCompat.getColor(context, typedValue.resourceId)
        } else {
            typedValue.data
        }
    }
}

/*
 * A ConstraintLayout input field that inflates its own layout, finds its child views by tag, and
 * checks the trimmed text for length and, in email fields, for address form. Its kind, length
 * bounds, error texts and hint are read once, from XML attributes or from defaults. The kind also
 * picks the leading tag icon and the input type. Focus gain and each text change switch to the
 * editing look, with the tag icon and underline tinted colorPrimary. Focus loss clears the tag
 * tint and runs isValid, which shows a check or a red cross with the error text. The eye icon
 * toggles password masking, and Done goes to onDoneListener.
 */
package com.lornelix.core_ui.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Typeface
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.util.Patterns
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.lornelix.core_ui.R
import com.lornelix.core_ui.util.CoreUiUtils

/**
 * Here the kind is a val, so it is fixed once init has read it.
 */
class ValidatedEditField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * These values match the integer read from vef_field_type. Any other value runs no init
     * method.
     */
    companion object {
        const val TYPE_GENERAL = 1
        const val TYPE_EMAIL = 2
        const val TYPE_PASSWORD = 3
        const val TYPE_DECIMAL = 4

    }

    /**
     * Called from the editor action listener on the Done action or on an Enter key event.
     */
    interface OnDoneListener {
        fun onDone()
    }

    /**
     * These views are looked up by tag in init, so the inflated layout must carry exactly these
     * tags. ivTag is the leading icon, and its image depends on the kind.
     */
    private val ivTag: ImageView
    private val editField: EditText
    private val ivCheck: ImageView
    private val ivEye: SelectableImageView
    private val underline: View
    private val textError: TextView

    private val type: Int
    /**
     * These are inclusive bounds on the trimmed text length, 0 and 255 unless attributes set them.
     */
    private val minLength: Int
    private val maxLength: Int
    private val lengthErrorText: String
    private val validateErrorText: String

    var onDoneListener: OnDoneListener? = null

    /**
     * Reads are trimmed before any check. Writes fire the text watcher and so clear any error
     * shown.
     */
    var text: String
        get() = editField.text.toString().trim()
        set(text) {
            editField.setText(text)
        }

    init {
        // The layout must be inflated before the tag lookups below can find anything.
        inflate(context, R.layout.layout_validated_edit_field, this)

        ivTag = findViewWithTag("iv_tag")
        editField = findViewWithTag("edit_field")
        ivCheck = findViewWithTag("iv_check")
        ivEye = findViewWithTag("iv_eye")
        underline = findViewWithTag("underline")
        textError = findViewWithTag("text_error")

        val invalidLengthText = "Invalid length"
        val invalidValueText = "Invalid value"

        // Without attributes every setting takes its default and no hint is set.
        if (attrs != null) {
            val typedArray: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ValidatedEditField)
            type = typedArray.getInt(R.styleable.ValidatedEditField_vef_field_type, TYPE_GENERAL)
            // The default lower bound is 0, so an empty general field passes isValid, while an
            // empty email field still fails the pattern.
            minLength = typedArray.getInt(R.styleable.ValidatedEditField_vef_min_length, 0)
            maxLength = typedArray.getInt(R.styleable.ValidatedEditField_vef_max_length, 255)
            lengthErrorText =
                typedArray.getString(R.styleable.ValidatedEditField_vef_length_error_text)
                    ?: invalidLengthText
            validateErrorText =
                typedArray.getString(R.styleable.ValidatedEditField_vef_validate_error_text)
                    ?: invalidValueText
            editField.setHint(typedArray.getString(R.styleable.ValidatedEditField_vef_hint_text) ?: "")
            typedArray.recycle()
        } else {
            type = TYPE_GENERAL
            minLength = 0
            maxLength = 255
            lengthErrorText = invalidLengthText
            validateErrorText = invalidValueText
        }

        // Kind setup runs after all fields are assigned, and the listeners are added once
        // afterwards.
        when (type) {
            TYPE_GENERAL -> initGeneral()
            TYPE_EMAIL -> initEmail()
            TYPE_PASSWORD -> initPassword()
            TYPE_DECIMAL -> initDecimal()
        }
        initFieldListeners()

    }

    /**
     * Shows an outside message in the failure style. The next edit or focus gain hides it.
     */
    fun setError(errorText: String) {
        textError.text = errorText
        showErrorUI()
    }

    /**
     * Returns true only if the length fits the bounds and, for email fields, the pattern also
     * matches. The outcome is drawn at once as a check or a cross.
     */
    fun isValid(): Boolean {
        var isValid = true
        val value = text
        val length = value.length
        val allowedLength = minLength <= length && maxLength >= length
        if (!allowedLength) {
            textError.text = lengthErrorText
            isValid = false
        }
        // The email check runs even after a length failure, and then validateErrorText replaces
        // lengthErrorText. Example: with bounds 0..10, a 12-character address fails the length
        // check, yet the value error text is what shows.
        if (type == TYPE_EMAIL) {
            val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(value)
            isValid = isValid && emailMatcher.matches()
            if (!isValid) {
                textError.text = validateErrorText
            }
        }
        // Success shows a colorPrimary check, sets the underline to colorControlNormal, and hides
        // the error.
        if (isValid) {
            ivCheck.setImageResource(R.drawable.ic_check)
            ivCheck.setColorFilter(CoreUiUtils.getColor(context, android.R.attr.colorPrimary))
            ivCheck.visibility = VISIBLE
            underline.setBackgroundColor(CoreUiUtils.getColor(context, android.R.attr.colorControlNormal))
            textError.visibility = GONE
        } else {
            showErrorUI()
        }
        invalidate()
        return isValid
    }

    private fun initGeneral() {
        ivTag.setImageResource(R.drawable.ic_input)
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = GONE
        editField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    private fun initEmail() {
        ivTag.setImageResource(R.drawable.ic_email)
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = GONE
        editField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    /**
     * Only the password kind shows the eye and wires its click.
     */
    private fun initPassword() {
        ivTag.setImageResource(R.drawable.ic_lock)
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = VISIBLE
        ivEye.setOnClickListener { onEyeClicked() }
        editField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // Set after the input type, because a password input type switches the field to a
        // monospace font.
        editField.typeface = Typeface.DEFAULT
    }

    private fun initDecimal() {
        ivTag.setImageResource(R.drawable.ic_input)
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = GONE
        editField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    private fun initFieldListeners() {
        editField.onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> onFocusChanged(hasFocus) }
        // Returning false leaves the action unconsumed, so the default IME handling still runs.
        editField.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE
                || event != null && (event.keyCode == KeyEvent.KEYCODE_ENTER)
            ) {
                onDoneListener?.onDone()
            }
            false
        }
        editField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            // Every edit resets the editing look, which also hides a message set through setError.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onFocusAcquired()
            }
        })
    }

    /**
     * Runs on focus gain and on each text change. It tints the tag icon and underline colorPrimary
     * and hides the result icon and the error.
     */
    private fun onFocusAcquired() {
        ivTag.setColorFilter(CoreUiUtils.getColor(context, android.R.attr.colorPrimary))
        ivCheck.visibility = INVISIBLE
        underline.setBackgroundColor(CoreUiUtils.getColor(context, android.R.attr.colorPrimary))
        textError.visibility = GONE
        invalidate()
    }

    /**
     * Used by isValid and setError. The message must already be in textError.
     */
    private fun showErrorUI() {
        ivCheck.setImageResource(R.drawable.ic_cross)
        ivCheck.setColorFilter(ContextCompat.getColor(context, R.color.red))
        ivCheck.visibility = VISIBLE
        underline.setBackgroundResource(R.color.red)
        textError.visibility = VISIBLE
        invalidate()
    }

    private fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            onFocusAcquired()
        } else {
            // The tag tint is cleared before validation, so only the check or cross marks the
            // result.
            ivTag.clearColorFilter()

            isValid()
        }
    }

    /**
     * A selected eye means plain text is shown. A click switches the transformation, keeps the
     * cursor at the end, and flips the selected state, which drives the eye's tint.
     */
    private fun onEyeClicked() {
        val isSelected: Boolean = ivEye.isSelected
        editField.transformationMethod = if (isSelected) {
            PasswordTransformationMethod.getInstance()
        } else {
            HideReturnsTransformationMethod.getInstance()
        }
        editField.setSelection(editField.length())
        ivEye.isSelected = !isSelected
    }
}

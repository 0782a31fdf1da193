/*
 * A single-line input built on MotionLayout that inflates its own layout, finds its child views by
 * tag, and checks the trimmed text when asked or when the field loses focus. The field kind,
 * length bounds, error texts and hint come from XML attributes when given, otherwise from
 * defaults. The kind picks one init method, which sets the input type and which icons show. Focus
 * gain and every text change reset the editing look (colorPrimary underline, no icon, no error).
 * Focus loss calls isValid, which shows a check mark or a red cross with the error text. The eye
 * icon toggles password masking, and the keyboard's Done action is passed on to onDoneListener.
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

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.core.content.ContextCompat

import com.lornelix.core_ui.R
import com.lornelix.core_ui.util.CoreUiUtils

/**
 * Unlike the length bounds and error texts, the kind is kept in a var, so setFieldType can change
 * it after construction.
 */
class RoundedEditField @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : MotionLayout(context, attrs, defStyleAttr) {

    /**
     * These values match the integer read from ref_field_type. Any other value matches no branch,
     * so no init method runs and the inflated views keep their layout settings.
     */
    companion object {
        const val TYPE_GENERAL = 1
        const val TYPE_EMAIL = 2
        const val TYPE_PASSWORD = 3
        const val TYPE_DECIMAL = 4
    }

    /**
     * Called from the editor action listener when the keyboard reports Done or an Enter key event.
     */
    interface OnDoneListener {
        fun onDone()
    }

    /**
     * These views are looked up by tag in init, so the inflated layout must carry exactly these
     * tags.
     */
    private val editField: EditText
    private val ivCheck: ImageView
    private val ivEye: SelectableImageView
    private val underline: View
    private val textError: TextView

    /**
     * isValid reads this to decide whether the email pattern applies.
     */
    private var type = TYPE_GENERAL
    /**
     * These are inclusive bounds on the trimmed text length, 1 and 255 unless attributes set them.
     */
    private val minLength: Int
    private val maxLength: Int
    private val lengthErrorText: String
    private val validateErrorText: String

    var onDoneListener: OnDoneListener? = null

    /**
     * Reads are trimmed, so leading and trailing spaces never count towards the length or the
     * email match. Writes go in as given and fire the text watcher, which hides any error shown.
     */
    var text: String
        get() = editField.text.toString().trim()
        set(text) {
            editField.setText(text)
        }

    init {
        // The layout must be inflated into this view before the tag lookups below can find
        // anything.
        inflate(context, R.layout.layout_rounded_edit_field, this)

        editField = findViewWithTag("edit_field")
        ivCheck = findViewWithTag("iv_check")
        ivEye = findViewWithTag("iv_eye")
        underline = findViewWithTag("underline")
        textError = findViewWithTag("text_error")

        val invalidLengthText = "Invalid length"
        val invalidValueText = "Invalid value"

        // Without attributes, as when the view is built in code, every setting takes its default
        // and no hint is set.
        if (attrs != null) {
            val typedArray: TypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedEditField)
            type = typedArray.getInt(R.styleable.RoundedEditField_ref_field_type, TYPE_GENERAL)
            minLength = typedArray.getInt(R.styleable.RoundedEditField_ref_min_length, 1)
            maxLength = typedArray.getInt(R.styleable.RoundedEditField_ref_max_length, 255)
            lengthErrorText = typedArray.getString(R.styleable.RoundedEditField_ref_length_error_text) ?: invalidLengthText
            validateErrorText = typedArray.getString(R.styleable.RoundedEditField_ref_validate_error_text) ?: invalidValueText
            editField.setHint(typedArray.getString(R.styleable.RoundedEditField_ref_hint_text) ?: "")
            typedArray.recycle()
        } else {
            minLength = 1
            maxLength = 255
            lengthErrorText = invalidLengthText
            validateErrorText = invalidValueText
        }

        // Type setup runs only after the attributes are read, and the listeners are added once
        // after it.
        when (type) {
            TYPE_GENERAL -> initGeneral()
            TYPE_EMAIL -> initEmail()
            TYPE_PASSWORD -> initPassword()
            TYPE_DECIMAL -> initDecimal()
        }
        initFieldListeners()
    }

    /**
     * Runs only the init method for the new kind. The listeners added at construction stay in
     * place, and the next isValid call uses the new kind.
     */
    fun setFieldType(fieldType : Int){
        type = fieldType
        when (type) {
            TYPE_GENERAL -> initGeneral()
            TYPE_EMAIL -> initEmail()
            TYPE_PASSWORD -> initPassword()
            TYPE_DECIMAL -> initDecimal()
        }
    }

    /**
     * Shows an outside message with the same red look as a failed check. The next text change or
     * focus gain hides it again.
     */
    fun setError(errorText: String) {
        textError.text = errorText
        showErrorUI()
    }

    /**
     * The length check runs first, and the email pattern runs only if the length passed, so at
     * most one message is set. Example: with bounds 1..255, "   " trims to length 0 and shows
     * lengthErrorText.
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

        if (isValid && type == TYPE_EMAIL) {
            val emailMatcher = Patterns.EMAIL_ADDRESS.matcher(value)
            if (!emailMatcher.matches()) {
                isValid = false
                textError.text = validateErrorText
            }
        }
        // Success shows a colorPrimary check, puts the underline back to colorControlNormal, and
        // hides the error text.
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
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = GONE
        editField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
    }

    private fun initEmail() {
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = GONE
        editField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }

    /**
     * Only this kind shows the eye. It starts unselected, which matches the masked password input
     * type.
     */
    private fun initPassword() {
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = VISIBLE
        ivEye.isSelected = false
        ivEye.setOnClickListener { onEyeClicked() }
        editField.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        // The typeface is set after the input type, because setting a password input type switches
        // the field to a monospace font.
        editField.typeface = Typeface.DEFAULT
    }

    private fun initDecimal() {
        ivCheck.visibility = INVISIBLE
        ivEye.visibility = GONE
        editField.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    private fun initFieldListeners() {
        editField.onFocusChangeListener = OnFocusChangeListener { _, hasFocus -> onFocusChanged(hasFocus) }
        // Returning false leaves the action unconsumed, so the default handling still runs after
        // onDoneListener.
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
            // Any edit, including one made through the text setter, returns the view to the
            // editing look.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                onFocusAcquired()
            }
        })
    }

    /**
     * Runs both on focus gain and on every text change. It hides the check or cross and the error
     * text and tints the underline colorPrimary.
     */
    private fun onFocusAcquired() {
        ivCheck.visibility = INVISIBLE
        underline.setBackgroundColor(CoreUiUtils.getColor(context, android.R.attr.colorPrimary))
        textError.visibility = GONE
        invalidate()
    }

    /**
     * Shared by isValid and setError. It shows whatever message textError already holds, so
     * callers set that text first.
     */
    private fun showErrorUI() {
        ivCheck.setImageResource(R.drawable.ic_cross)
        ivCheck.setColorFilter(ContextCompat.getColor(context,R.color.red))
        ivCheck.visibility = VISIBLE
        underline.setBackgroundResource(R.color.red)
        textError.visibility = VISIBLE
        invalidate()
    }

    /**
     * Focus loss is what triggers validation while the user is typing into a form.
     */
    private fun onFocusChanged(hasFocus: Boolean) {
        if (hasFocus) {
            onFocusAcquired()
        } else {
            isValid()
        }
    }

    /**
     * A selected eye means the text is shown in plain form. A click swaps the transformation the
     * other way, moves the cursor to the end of the text, and flips the selected state, which
     * SelectableImageView shows as a tint.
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

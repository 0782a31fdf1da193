/*
 * Exercises custom views from the UI library and the app inside a bare AppCompatActivity under
 * Robolectric. Areas covered are e-mail and length-bounded field validation, the password eye, and
 * the loading button's collapse and restore. Also covered are up navigation from the action bar,
 * action cards, the line progress bar and the animated loading image. Views are either built in
 * code with attribute sets from attrs or inflated from app layouts. Each one goes through show, so
 * it is attached and laid out before any size or visibility is read.
 */
package com.lornelix.sa.ui.base

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.text.InputType
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavGraph
import androidx.navigation.NavGraphNavigator
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import com.google.android.material.button.MaterialButton
import com.lornelix.core_ui.view.ActionBarView
import com.lornelix.core_ui.view.AnimatedImageView
import com.lornelix.core_ui.view.LoadingButtonView
import com.lornelix.core_ui.view.RoundedEditField
import com.lornelix.core_ui.view.ValidatedEditField
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.utils.widgets.LineProgressBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UiLibraryTest {

    private lateinit var host: AppCompatActivity

    @Before
    fun host() {
        // setup takes the activity through create, start, resume and visible, so content set later
        // has a window to lay out in.
        host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun <T : View> show(view: T): T {
        host.setContentView(view)
        // Idling 100 ms lets the layout pass and any posted work finish before the checks.
        TestSupport.idle(100)
        return view
    }

    private fun inflate(layout: Int): View =
        show(LayoutInflater.from(host).inflate(layout, FrameLayout(host), false))

    private fun attrs(vararg pairs: Pair<Int, String>) =
        Robolectric.buildAttributeSet().apply { pairs.forEach { addAttribute(it.first, it.second) } }.build()

    @Test
    fun roundedEmailFieldValidation() {
        val field = inflate(R.layout.fragment_credentials).findViewById<RoundedEditField>(R.id.edit_credentials_email)
        val error = field.findViewWithTag<TextView>("text_error")
        val check = field.findViewWithTag<ImageView>("iv_check")
        assertEquals(host.getString(R.string.EmailAddress), field.findViewWithTag<EditText>("edit_field").hint.toString())

        // Length is judged first. An empty field gets the length message, while jo@example passes
        // length but fails the pattern.
        assertFalse(field.isValid())
        assertEquals(View.VISIBLE, error.visibility)
        assertEquals(host.getString(R.string.InvalidEmailLength), error.text.toString())
        // Setting text hides the error at once, and the next isValid call sets the message.
        field.text = "jo@example"
        assertEquals(View.GONE, error.visibility)
        assertFalse(field.isValid())
        assertEquals(host.getString(R.string.InvalidEmail), error.text.toString())
        // 244 characters plus the 12 of "@example.com" make 256, which fails. 243 make 255, which
        // passes.
        field.text = "a".repeat(244) + "@example.com"
        assertFalse(field.isValid())
        assertEquals(host.getString(R.string.InvalidEmailLength), error.text.toString())
        field.text = "a".repeat(243) + "@example.com"
        assertTrue(field.isValid())
        // Leading and trailing spaces still pass, and a valid value shows the check mark.
        field.text = "  jo@example.com "
        assertTrue(field.isValid())
        assertEquals(View.GONE, error.visibility)
        assertEquals(View.VISIBLE, check.visibility)
    }

    @Test
    fun validatedFieldBoundsAndPasswordEye() {
        // The bounds are inclusive: abcd (4) and abcdefgh (8) pass, while abc (3) and abcdefghi
        // (9) fail with the given error text.
        val field = show(ValidatedEditField(host, attrs(R.attr.vef_field_type to "3",
            R.attr.vef_min_length to "4", R.attr.vef_max_length to "8", R.attr.vef_length_error_text to "4 to 8")))
        val error = field.findViewWithTag<TextView>("text_error")
        val edit = field.findViewWithTag<EditText>("edit_field")
        val eye = field.findViewWithTag<ImageView>("iv_eye")
        field.text = "abc"
        assertFalse(field.isValid())
        assertEquals("4 to 8", error.text.toString())
        field.text = "abcd"
        assertTrue(field.isValid())
        field.text = "abcdefgh"
        assertTrue(field.isValid())
        field.text = "abcdefghi"
        assertFalse(field.isValid())
        assertEquals(View.VISIBLE, error.visibility)

        assertEquals(View.VISIBLE, eye.visibility)
        // Each click flips between plain and masked text, and the eye's selected state follows it.
        eye.performClick()
        assertSame(HideReturnsTransformationMethod.getInstance(), edit.transformationMethod)
        assertTrue(eye.isSelected)
        eye.performClick()
        assertSame(PasswordTransformationMethod.getInstance(), edit.transformationMethod)
        assertFalse(eye.isSelected)

        // An e-mail field takes an empty value by length but not by pattern.
        val email = show(ValidatedEditField(host, attrs(R.attr.vef_field_type to "2")))
        assertFalse(email.isValid())
        // With no error-text attribute given, this is the message shown.
        assertEquals("Invalid value", email.findViewWithTag<TextView>("text_error").text.toString())
        email.text = "kim@example.com"
        assertTrue(email.isValid())

        // A decimal field's keyboard takes a decimal point.
        for (decimal in listOf(show(ValidatedEditField(host, attrs(R.attr.vef_field_type to "4"))),
                show(RoundedEditField(host, attrs(R.attr.ref_field_type to "4"))))) {
            // Both field kinds take type 4 through their own attribute and must end up with the
            // same input type flags.
            assertEquals(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL,
                decimal.findViewWithTag<EditText>("edit_field").inputType)
        }
    }

    @Test
    fun loadingButtonCollapsesAndRestores() {
        val view = inflate(R.layout.fragment_credentials).findViewById<LoadingButtonView>(R.id.btn_credentials_request)
        val button = view.findViewById<MaterialButton>(R.id.btn_loading)
        val spinner = view.findViewById<ImageView>(R.id.iv_loading_anim)
        assertEquals(host.getString(R.string.SendLink), button.text.toString())
        val width = button.width
        assertTrue(width > button.height)

        view.startAnimation()
        assertTrue(view.isAnimationStarted())
        // One second of looper time lets the collapse finish. The text turns fully transparent
        // (colour 0), clicks are off, the button shrinks to a square as wide as it is high, and
        // the spinner fades in and runs.
        TestSupport.idle(1000)
        assertEquals(0, button.currentTextColor)
        assertFalse(button.isClickable)
        assertEquals(button.height, button.width)
        assertEquals(1f, spinner.alpha)
        assertTrue((spinner.drawable as AnimationDrawable).isRunning)

        // restore(false) brings back the saved width, white text and clicks, and hides the
        // spinner. The restore(true) run further down instead ends at the view's measured width.
        view.restore(false)
        assertFalse(view.isAnimationStarted())
        TestSupport.idle(100)
        assertEquals(width, button.width)
        assertEquals(Color.WHITE, button.currentTextColor)
        assertTrue(button.isClickable)
        assertEquals(0f, spinner.alpha)
        assertFalse((spinner.drawable as AnimationDrawable).isRunning)

        view.startAnimation()
        TestSupport.idle(1000)
        view.restore(true)
        TestSupport.idle(1000)
        assertEquals(view.measuredWidth, button.width)
        assertTrue(button.isClickable)
        assertEquals(0f, spinner.alpha)
    }

    @Navigator.Name("screen")
    class ScreenNavigator : Navigator<NavDestination>() {
        override fun createDestination() = NavDestination(this)
        /**
         * Returning the destination lets NavController put it on its back stack. popBackStack
         * returning true lets every pop succeed.
         */
        override fun navigate(destination: NavDestination, args: Bundle?, navOptions: NavOptions?, navigatorExtras: Extras?) = destination
        override fun popBackStack() = true
    }

    @Test
    fun actionBarShowsTitleAndNavigatesUp() {
        val bar = show(ActionBarView(host, attrs(android.R.attr.text to "Documents")))
        assertEquals("Documents", bar.findViewById<TextView>(R.id.text_screen_title).text.toString())

        // A hand-built graph: 1 holds destinations 2 (the start) and 3. After navigating to 3, the
        // bar's up button must pop back to 2.
        val nav = NavController(host)
        val screens = ScreenNavigator()
        nav.navigatorProvider.addNavigator(screens)
        nav.graph = NavGraph(nav.navigatorProvider.getNavigator(NavGraphNavigator::class.java)).apply {
            id = 1
            addDestination(screens.createDestination().apply { id = 2 })
            addDestination(screens.createDestination().apply { id = 3 })
            startDestination = 2
        }
        nav.navigate(3)
        bar.initUpNavigation(nav)
        bar.findViewById<View>(R.id.iv_up).performClick()
        assertEquals(2, nav.currentDestination!!.id)
    }

    @Test
    fun actionCardsTakeTheirAttributesAndForwardClicks() {
        var clicks = 0
        // "40px" sets the icon width to 40 pixels. With no padding attribute given, the padding
        // falls back to the default dimension.
        val card = show(ActionCardView(host, attrs(R.attr.icon to "@drawable/ic_doc", R.attr.iconSide to "40px",
            R.attr.name to "Docs", R.attr.description to "All files")))
        card.setOnClickListener { clicks++ }
        val icon = card.findViewById<ImageView>(R.id.action_card_icon)
        assertEquals("Docs", card.findViewById<TextView>(R.id.action_card_name).text.toString())
        assertEquals("All files", card.findViewById<TextView>(R.id.action_card_description).text.toString())
        assertEquals(40, icon.layoutParams.width)
        assertEquals(host.resources.getDimensionPixelSize(R.dimen.action_card_icon_default_padding), icon.paddingLeft)
        assertTrue(icon.drawable != null && icon.clipToOutline)
        // A click on the icon alone does not reach the card's listener. Only the card's own click
        // counts, leaving clicks at 1.
        icon.performClick()
        card.performClick()
        assertEquals(1, clicks)

        val university = inflate(R.layout.activity_university)
        val online = university.findViewById<HorizontalActionCardView>(R.id.online)
        assertEquals(host.getString(R.string.OnlineCourseText), online.findViewWithTag<TextView>("tv_action_card_name").text.toString())
        assertEquals(host.getString(R.string.OnlineCourseDescription),
            online.findViewWithTag<TextView>("tv_action_card_description").text.toString())
        assertTrue(online.findViewWithTag<ImageView>("iv_action_card_icon").drawable != null)
        online.setOnClickListener { clicks++ }
        // A click on the inner root_layout reaches the listener set on the card, raising clicks to
        // 2.
        online.findViewWithTag<View>("root_layout").performClick()
        assertEquals(2, clicks)
    }

    @Test
    fun progressBarAndLoadingImage() {
        val bar = inflate(R.layout.activity_web).findViewById<LineProgressBar>(R.id.progress_web)
        bar.progress = 50
        // After 50, neither 0 nor 101 changes the value, while 100 is accepted.
        bar.progress = 0
        bar.progress = 101
        assertEquals(50, bar.progress)
        bar.progress = 100
        assertEquals(100, bar.progress)

        val loading = inflate(R.layout.layout_splash).findViewById<AnimatedImageView>(R.id.iv_splash_loading)
        val frames = loading.drawable as AnimationDrawable
        loading.startAnimation()
        assertTrue(frames.isRunning)
        loading.stopAnimation()
        assertFalse(frames.isRunning)
    }
}

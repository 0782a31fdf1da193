/*
 * Fills and sends the support ticket form of TicketActivity under Robolectric. Each test points
 * the functions backend at a fresh temporary folder through a system property, signs in and opens
 * the activity. Sent tickets show up as files under the folder's tickets subfolder, which is how
 * success or failure is seen. fill sets every field, with country and product given as spinner
 * positions, and send clicks the button and idles. Dialogs carry validation and success messages,
 * while rejected or failed sends show a toast.
 */
package com.lornelix.sa.ui.help.ticket

import android.widget.CheckBox
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TicketActivityTest {

    @get:Rule val tmp = TemporaryFolder()
    private lateinit var dir: File
    private lateinit var activity: TicketActivity

    @Before
    fun open() {
        dir = tmp.newFolder("functions")
        // Must be set before the activity is built, and is cleared again after each test.
        System.setProperty("stubs.functions.dir", dir.path)
        TestSupport.setOnline(true)
        TestSupport.signIn("ann@example.com")
        activity = Robolectric.buildActivity(TicketActivity::class.java, TicketActivity.newIntent(TestSupport.app)).setup().get()
    }

    @After
    fun clear() {
        System.clearProperty("stubs.functions.dir")
    }

    private fun field(id: Int) = activity.findViewById<EditText>(id)
    private val sendButton get() = activity.findViewById<TextView>(R.id.btn_send_ticket)
    /**
     * listFiles returns null when the tickets folder doesn't exist, which counts as no tickets.
     */
    private fun tickets() = File(dir, "tickets").listFiles()?.toList() ?: emptyList()

    /**
     * byMail only ever checks the email button; false leaves the radio group as it was.
     */
    private fun fill(first: String, last: String, phone: String, company: String, country: Int, product: Int,
                     byMail: Boolean, question: String, policy: Boolean) {
        field(R.id.et_first_name).setText(first)
        field(R.id.et_last_name).setText(last)
        field(R.id.et_phone).setText(phone)
        field(R.id.et_company_name).setText(company)
        activity.findViewById<Spinner>(R.id.sp_countries).setSelection(country)
        activity.findViewById<Spinner>(R.id.sp_products).setSelection(product)
        if (byMail) activity.findViewById<RadioButton>(R.id.preferred_email).isChecked = true
        field(R.id.et_question).setText(question)
        activity.findViewById<CheckBox>(R.id.chb_policy).isChecked = policy
    }

    private fun send() {
        sendButton.performClick()
        TestSupport.idle()
    }

    private fun dialogMessage(): String {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        // The standard android.R.id.message view holds an AlertDialog's message text.
        return dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
    }

    @Test
    fun emptyFormWarnsWithoutFieldErrors() {
        send()
        assertEquals(activity.getString(R.string.AllFieldsAreRequired), dialogMessage())
        // An empty form gives only the dialog, with no per-field error.
        assertNull(field(R.id.et_first_name).error)
        assertTrue(tickets().isEmpty())
    }

    @Test
    fun partlyFilledFormMarksEachBadField() {
        // The test expects first name "A", phone "phone" and question "Why?" to be marked, while "
        // L" and "Co" pass.
        fill("A", " L", "phone", "Co", 1, 0, false, "Why?", true)
        send()
        assertEquals(activity.getString(R.string.AllFieldsAreRequired), dialogMessage())
        val required = activity.getString(R.string.Required)
        assertEquals(required, field(R.id.et_first_name).error)
        assertNull(field(R.id.et_last_name).error)
        assertEquals(required, field(R.id.et_phone).error)
        assertNull(field(R.id.et_company_name).error)
        assertEquals(required, field(R.id.et_question).error)
        assertTrue(tickets().isEmpty())
    }

    @Test
    fun fullFormSendsTheTicketThanksAndClears() {
        // Country position 1 and product position 2 are expected to send "Australia" and
        // "Cameras".
        fill("Ann", "Lee", "+31 20 1", "Acme", 1, 2, true, "Camera offline", true)
        send()
        // single() fails unless exactly one ticket file was written.
        val ticket = Gson().fromJson(tickets().single().readText(), Map::class.java)
        assertEquals("Ann", ticket["firstname"])
        assertEquals("Australia", ticket["country"])
        assertEquals("Cameras", ticket["product"])
        assertEquals("email", ticket["contact"])
        assertEquals("Camera offline", ticket["content"])
        // The email comes from the signed-in user, not from a form field.
        assertEquals("ann@example.com", ticket["email"])
        assertEquals(activity.getString(R.string.SupportTicketSuccessDescription), dialogMessage())
        assertEquals("", field(R.id.et_first_name).text.toString())
        assertEquals("", field(R.id.et_question).text.toString())
        // After success the spinner returns to position 0, the radio group has no checked button
        // (-1) and the policy box is cleared.
        assertEquals(0, activity.findViewById<Spinner>(R.id.sp_countries).selectedItemPosition)
        assertEquals(-1, activity.findViewById<RadioGroup>(R.id.rg_preferred_contact).checkedRadioButtonId)
        assertFalse(activity.findViewById<CheckBox>(R.id.chb_policy).isChecked)
        assertTrue(sendButton.isEnabled)
    }

    @Test
    fun rejectedOrFailedTicketToastsAndKeepsTheForm() {
        // The form takes a question of five blanks; the backend rejects it.
        fill("Ann", "Lee", "+31 20 1", "Acme", 1, 2, true, "     ", true)
        sendButton.performClick()
        // Read before idling, so the button is seen disabled while the send is still in progress.
        assertFalse(sendButton.isEnabled)
        TestSupport.idle()
        assertEquals(activity.getString(R.string.TicketNotSent), ShadowToast.getTextOfLatestToast())
        assertTrue(sendButton.isEnabled)
        assertEquals("Ann", field(R.id.et_first_name).text.toString())

        // The backend cannot store the ticket: the call fails.
        System.setProperty("stubs.functions.dir", tmp.newFile("not-a-folder").path)
        field(R.id.et_question).setText("Camera offline")
        send()
        // One toast from each of the two failed sends.
        assertEquals(2, ShadowToast.shownToastCount())
        assertTrue(sendButton.isEnabled)
        // dir still names the first folder, so this checks that nothing was stored there.
        assertTrue(tickets().isEmpty())
    }
}

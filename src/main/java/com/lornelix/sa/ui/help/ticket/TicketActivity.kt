/*
 * Shows a support ticket form, checks its fields and sends them to the createSupportTicket
 * Firebase callable function. A tap on send first checks connectivity and then validation.
 * sendTicket disables the button and shows a progress view, and createTicket builds the argument
 * map and chains CreateTicketContinuation. The listeners then hide the progress view and either
 * confirm and reset the form or show a failure toast. The send button stays disabled until one of
 * those outcomes enables it again.
 */
package com.lornelix.sa.ui.help.ticket

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Toast

import androidx.core.text.HtmlCompat

import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.utils.AnalyticsAction
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.containsDigit
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.isValidName
import com.lornelix.sa.utils.positiveButton
import com.lornelix.sa.utils.showDialog
import com.lornelix.sa.utils.showNoInternetSnackbar
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.FirebaseFunctions
import kotlinx.android.synthetic.main.activity_create_ticket.*

class TicketActivity : BaseActivity() {

    // Assigned on each createTicket call, so it must not be read before the first send.
    private lateinit var functions: FirebaseFunctions

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_ticket)
        logScreenEvent(AnalyticsScreen.CREATE_TICKET)
        // The localized PrivacyPolicy text is wrapped in an anchor and swapped in for that text
        // inside the UnderstoodPrivacyPolicy sentence, so only the policy words become a link; if
        // the sentence lacks that exact string, replace changes nothing and no link appears.
        val privacyPolicy = "<a href=\"https://www.vendor.example/privacy-policy/\">" +
                "${getString(R.string.PrivacyPolicy)}</a>"
        val understoodPrivacyPolicy =
            getString(R.string.UnderstoodPrivacyPolicy).replace(
                    getString(R.string.PrivacyPolicy), privacyPolicy)
        chb_policy.text =
                HtmlCompat.fromHtml(understoodPrivacyPolicy, HtmlCompat.FROM_HTML_MODE_LEGACY)
        // LinkMovementMethod makes the anchor span inside the checkbox label respond to taps.
        chb_policy.isClickable = true
        chb_policy.movementMethod = LinkMovementMethod.getInstance()

        // Position 0 of each spinner counts as no choice in both isAllEmpty and validateInputs.
        val products = resources.getStringArray(R.array.products_list)
        sp_products.adapter = ArrayAdapter(this, R.layout.spinner_item, products)

        val countries = resources.getStringArray(R.array.countries_list)
        sp_countries.adapter = ArrayAdapter(this, R.layout.spinner_item, countries)

        btn_send_ticket.setOnClickListener {
            // Offline taps only show a snackbar; no field is checked or marked.
            if (isConnected(this)) {
                // A form where every check fails gets only the dialog, without the per-field error
                // markers that validateInputs would set.
                if (isAllEmpty()) {
                    showWarning()
                    return@setOnClickListener
                }
                if (validateInputs()) {
                    sendTicket()
                } else {
                    showWarning()
                }
            } else {
                showNoInternetSnackbar(it)
            }
        }

        btn_ticket_back.setOnClickListener {
            onBackPressed()
        }
    }

    // Shared by the all-empty and failed-validation paths; its OK action does nothing more.
    private fun showWarning() = showDialog {
        setTitle(R.string.Error)
        setMessage(R.string.AllFieldsAreRequired)
        positiveButton(getString(R.string.OK)) {}
    }

    // True only when all nine checks fail; a single valid field makes it false, and validateInputs
    // then marks the rest.
    private fun isAllEmpty(): Boolean {
        return !et_first_name.text.toString().isValidName &&
                !et_last_name.text.toString().isValidName &&
                !et_phone.text.toString().containsDigit &&
                !et_company_name.text.toString().isValidName &&
                sp_countries.selectedItemPosition == 0 &&
                sp_products.selectedItemPosition == 0 &&
                rg_preferred_contact.checkedRadioButtonId == -1 &&
                et_question.text.toString().length < 5 &&
                !chb_policy.isChecked
    }

    // Reads the current form values, so it must run before clearAllFields; the returned task
    // yields the parsed response or fails if the call or the parsing fails.
    private fun createTicket(): Task<CreateTicketResponse> {
        functions = FirebaseFunctions.getInstance()
        // Create the arguments to the callable function.
        val data = hashMapOf(
                "firstname" to et_first_name.text.toString(),
                "lastname" to et_last_name.text.toString(),
                "phone" to et_phone.text.toString(),
                "company" to et_company_name.text.toString(),
                "country" to sp_countries.selectedItem.toString(),
                "product" to sp_products.getItemAtPosition(sp_products.selectedItemPosition)
                    .toString(),
                "contact" to when (rg_preferred_contact.checkedRadioButtonId) {
                    // validateInputs has already rejected id -1, so "null" is sent only for a
                    // checked id that matches neither button.
                    preferred_phone.id -> {
                        "phone"
                    }
                    preferred_email.id -> {
                        "email"
                    }
                    else -> "null"
                },
                "content" to et_question.text.toString()
        )

        // Calls the function with the map and maps its raw result through
        // CreateTicketContinuation.
        return functions.getHttpsCallable("createSupportTicket")
                .call(data)
                .continueWith(CreateTicketContinuation)
    }

    private fun sendTicket() {
        // Disabling blocks duplicate sends while the call is in flight; each outcome path below
        // enables the button again.
        btn_send_ticket.isEnabled = false
        cl_create_ticker_progress.visibility = View.VISIBLE
        createTicket().addOnSuccessListener {
            if (it.status == "ok") {
                logActionEvent(AnalyticsAction.CreateTicket())
                showConfirmationDialog()
                // Clearing also resets both spinners to position 0 and enables the button before
                // the dialog's OK is pressed.
                clearAllFields()
            } else {
                creatingTicketFailed()
            }
            cl_create_ticker_progress.visibility = View.GONE
        }.addOnFailureListener {
            creatingTicketFailed()
            cl_create_ticker_progress.visibility = View.GONE
        }
    }

    // Enables sending again so the user can retry with the same field values, which stay in place.
    private fun creatingTicketFailed() {
        Toast.makeText(this, R.string.TicketNotSent, Toast.LENGTH_LONG).show()
        btn_send_ticket.isEnabled = true
    }

    private fun clearAllFields() {
        et_first_name.setText("")
        et_last_name.setText("")
        et_phone.setText("")
        et_company_name.setText("")
        et_question.setText("")
        sp_countries.setSelection(0)
        sp_products.setSelection(0)
        rg_preferred_contact.clearCheck()
        chb_policy.isChecked = false
        btn_send_ticket.isEnabled = true
    }

    private fun showConfirmationDialog() {
        showDialog {
            setTitle(R.string.ThankYouForYourSupportRequest)
            setMessage(R.string.SupportTicketSuccessDescription)
            positiveButton(getString(R.string.OK)) {
                btn_send_ticket.isEnabled = true
            }
        }
    }

    // Runs every check instead of stopping at the first failure, so all invalid text fields get
    // the Required marker in one pass, while the spinners, radio group and checkbox fail without a
    // marker. Example: with all else valid, a 4-character question marks only et_question and
    // returns false, and 5 characters pass.
    private fun validateInputs(): Boolean {
        var result = true
        val errorMessage = getString(R.string.Required)
        if (!et_first_name.text.toString().isValidName) {
            et_first_name.error = errorMessage
            result = false
        }
        if (!et_last_name.text.toString().isValidName) {
            et_last_name.error = errorMessage
            result = false
        }
        if (!et_phone.text.toString().containsDigit) {
            et_phone.error = errorMessage
            result = false
        }
        if (!et_company_name.text.toString().isValidName) {
            et_company_name.error = errorMessage
            result = false
        }
        if (sp_countries.selectedItemPosition == 0) {
            result = false
        }
        if (sp_products.selectedItemPosition == 0) {
            result = false
        }
        if (rg_preferred_contact.checkedRadioButtonId == -1) {
            result = false
        }
        if (et_question.text.toString().length < 5) {
            et_question.error = errorMessage
            result = false
        }
        if (!chb_policy.isChecked) {
            result = false
        }

        return result
    }

    companion object {
        /**
         * Intent for starting this screen from any Context.
         */
        fun newIntent(context: Context) = Intent(context, TicketActivity::class.java)
    }
}

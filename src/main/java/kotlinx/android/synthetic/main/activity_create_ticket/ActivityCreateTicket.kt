// The view properties that the Kotlin Android Extensions plugin generated for activity_create_ticket.
package kotlinx.android.synthetic.main.activity_create_ticket

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.button.MaterialButton
import com.lornelix.sa.R

/**
 * Each property calls findViewById again on every read, and nothing is cached. It only finds a
 * view once the activity's content view containing that id has been set.
 */
val Activity.btn_ticket_back: ImageView get() = findViewById(R.id.btn_ticket_back)
val Activity.et_first_name: EditText get() = findViewById(R.id.et_first_name)
val Activity.et_last_name: EditText get() = findViewById(R.id.et_last_name)
val Activity.et_phone: EditText get() = findViewById(R.id.et_phone)
val Activity.et_company_name: EditText get() = findViewById(R.id.et_company_name)
val Activity.sp_countries: Spinner get() = findViewById(R.id.sp_countries)
val Activity.sp_products: Spinner get() = findViewById(R.id.sp_products)
val Activity.rg_preferred_contact: RadioGroup get() = findViewById(R.id.rg_preferred_contact)
val Activity.preferred_phone: RadioButton get() = findViewById(R.id.preferred_phone)
val Activity.preferred_email: RadioButton get() = findViewById(R.id.preferred_email)
val Activity.et_question: EditText get() = findViewById(R.id.et_question)
/**
 * The declared type must match the view in the layout. A mismatch fails with a ClassCastException
 * when the property is read, not at compile time.
 */
val Activity.chb_policy: CheckBox get() = findViewById(R.id.chb_policy)
val Activity.btn_send_ticket: MaterialButton get() = findViewById(R.id.btn_send_ticket)
val Activity.cl_create_ticker_progress: ConstraintLayout get() = findViewById(R.id.cl_create_ticker_progress)

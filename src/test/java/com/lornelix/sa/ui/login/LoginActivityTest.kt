/*
 * Runs LoginActivity under Robolectric through its email sign-in cards. launch starts the activity
 * with a LoginResult that decides whether the no-account card joins the credentials card. cards
 * lists the fragment classes in the order the fragment manager holds them, which is how each test
 * sees which card is up. Sent links are checked through the log, the stored address through
 * PrefsProvider, and access requests through a file in the folder named by the functions property,
 * which clear removes after each test. Field errors are read from a tagged view inside the email
 * field, and offline errors from the snackbar.
 */
package com.lornelix.sa.ui.login

import android.os.Bundle
import android.view.View
import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import android.widget.TextView
import com.lornelix.core_ui.view.LoadingButtonView
import com.lornelix.core_ui.view.RoundedEditField
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.login.model.UserActionViewModel
import com.lornelix.sa.utils.PrefsProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @get:Rule
    val temp = TemporaryFolder()

    @After
    fun clear() {
        System.clearProperty("stubs.functions.dir")
    }

    private fun launch(result: LoginActivity.LoginResult): LoginActivity {
        val login = Robolectric.buildActivity(LoginActivity::class.java,
            LoginActivity.newIntent(TestSupport.app, result)).setup().get()
        TestSupport.idle(1000)
        return login
    }

    /**
     * Classes in fragment manager order, for example credentials then activation after a link is
     * sent.
     */
    private fun LoginActivity.cards() = supportFragmentManager.fragments.map { it.javaClass }

    private fun LoginActivity.submit(email: String) {
        findViewById<RoundedEditField>(R.id.edit_credentials_email).text = email
        findViewById<LoadingButtonView>(R.id.btn_credentials_request).performClick()
        TestSupport.idle(1000)
    }

    private fun LoginActivity.errorLine(): TextView =
        findViewById<RoundedEditField>(R.id.edit_credentials_email).findViewWithTag("text_error")

    private fun LoginActivity.snackbarText(): String? =
        window.decorView.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()

    @Test
    fun validAddressSendsLinkThenRetryReturns() {
        TestSupport.setOnline(true)
        TestSupport.signOut()
        val login = launch(LoginActivity.LoginResult.NO_RESULT)
        // The surrounding spaces are expected to be dropped: both the log and the saved address
        // hold the trimmed form.
        login.submit(" fay@example.com ")
        assertTrue(ShadowLog.getLogs().any { it.msg.startsWith("Sign-in link for fay@example.com: ") })
        assertEquals("fay@example.com", PrefsProvider(login).getEmail())
        assertEquals(listOf(CredentialsFragment::class.java, ActivationFragment::class.java), login.cards())
        // Tapping the activation footer goes back to the credentials card alone, without finishing
        // the activity.
        login.findViewById<TextView>(R.id.tv_activation_footer).performClick()
        TestSupport.idle(1000)
        assertEquals(listOf(CredentialsFragment::class.java), login.cards())
        assertFalse(login.isFinishing)
    }

    @Test
    fun cardsSurviveRecreationAndLeavingTheApp() {
        TestSupport.setOnline(true)
        TestSupport.signOut()
        // Recreated with the no-account card: the same two cards, and no observer left on the old view.
        var controller = Robolectric.buildActivity(LoginActivity::class.java,
            LoginActivity.newIntent(TestSupport.app, LoginActivity.LoginResult.INVALID_LINK)).setup()
        TestSupport.idle(1000)
        // Reads LiveData's private mObservers map by reflection to count the observers on the view
        // model's event.
        val events = ViewModelProvider(controller.get()).get(UserActionViewModel::class.java).userActionEvent
        val observers = LiveData::class.java.getDeclaredField("mObservers").apply { isAccessible = true }
        val count = { (observers.get(events) as SafeIterableMap<*, *>).size() }
        val before = count()
        controller = controller.recreate()
        TestSupport.idle(1000)
        assertEquals(listOf(CredentialsFragment::class.java, NoAccountFragment::class.java), controller.get().cards())
        // An equal count after recreate means the destroyed activity's observer was removed and
        // only the new one added.
        assertEquals(before, count())

        // Left before the activation card is added: it is there on return.
        controller = Robolectric.buildActivity(LoginActivity::class.java,
            LoginActivity.newIntent(TestSupport.app, LoginActivity.LoginResult.NO_RESULT)).setup()
        TestSupport.idle(1000)
        controller.get().findViewById<RoundedEditField>(R.id.edit_credentials_email).text = "fay@example.com"
        controller.get().findViewById<LoadingButtonView>(R.id.btn_credentials_request).performClick()
        // The activity is stopped and its state saved before idling, so the request finishes while
        // it is in the background; the card must still be added by the time it resumes.
        controller.pause().stop().saveInstanceState(Bundle())
        TestSupport.idle(1000)
        controller.start().resume()
        TestSupport.idle(1000)
        assertEquals(listOf(CredentialsFragment::class.java, ActivationFragment::class.java), controller.get().cards())
    }

    @Test
    fun badAddressShowsFieldErrorAndOfflineShowsSnackbar() {
        TestSupport.setOnline(true)
        val login = launch(LoginActivity.LoginResult.NO_RESULT)
        // The test expects an address with no dot after the @ to be rejected with the InvalidEmail
        // line and nothing saved.
        login.submit("gus@example")
        assertEquals(View.VISIBLE, login.errorLine().visibility)
        assertEquals(login.getString(R.string.InvalidEmail), login.errorLine().text.toString())
        assertEquals("", PrefsProvider(login).getEmail())
        assertEquals(listOf(CredentialsFragment::class.java), login.cards())

        TestSupport.setOnline(false)
        // Offline, a valid-looking address gets the snackbar and no link is logged.
        login.submit("gus@example.com")
        assertEquals(login.getString(R.string.NoInternetConnection), login.snackbarText())
        assertEquals("", PrefsProvider(login).getEmail())
        assertFalse(ShadowLog.getLogs().any { it.msg.startsWith("Sign-in link for gus@") })
    }

    @Test
    fun sixFooterTapsFillDemoAddressWhichOpensDashboard() {
        TestSupport.setOnline(true)
        val login = launch(LoginActivity.LoginResult.NO_RESULT)
        val footer = login.findViewById<TextView>(R.id.tv_credentials_footer)
        val field = login.findViewById<RoundedEditField>(R.id.edit_credentials_email)
        // Five taps change nothing; the sixth fills CredentialsFragment.EMAIL_REVIEW.
        repeat(5) { footer.performClick() }
        assertEquals("", field.text)
        footer.performClick()
        assertEquals(CredentialsFragment.EMAIL_REVIEW, field.text)
        // That address opens the dashboard and finishes the login, with no link containing oobCode
        // logged.
        login.findViewById<LoadingButtonView>(R.id.btn_credentials_request).performClick()
        TestSupport.idle(1000)
        assertEquals(DashboardActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        assertTrue(login.isFinishing)
        assertFalse(ShadowLog.getLogs().any { it.msg.contains("oobCode=") })
    }

    @Test
    fun requestAccessSucceedsAndButtonStaysOff() {
        // Points the functions backend at the temp folder, where the request lands in
        // access-requests.txt.
        System.setProperty("stubs.functions.dir", temp.root.path)
        TestSupport.setOnline(true)
        TestSupport.signIn("hal@elsewhere.example")
        val login = launch(LoginActivity.LoginResult.INVALID_LINK)
        val button = login.findViewById<LoadingButtonView>(R.id.btn_no_account_request)
        button.performClick()
        TestSupport.idle(1000)
        assertEquals(login.getString(R.string.RequestAccessSuccess), ShadowToast.getTextOfLatestToast())
        // After success the button stays disabled and the progress view is gone.
        assertFalse(button.isEnabled)
        assertEquals(View.GONE, login.findViewById<View>(R.id.cl_request_access_progress).visibility)
        assertTrue(File(temp.root, "access-requests.txt").readText().contains("hal@elsewhere.example"))
    }

    @Test
    fun requestAccessFailureTurnsButtonBackOn() {
        TestSupport.setOnline(true)
        // Signed out and with no functions folder set, the request is expected to fail.
        TestSupport.signOut()
        val login = launch(LoginActivity.LoginResult.INVALID_LINK)
        val button = login.findViewById<LoadingButtonView>(R.id.btn_no_account_request)
        button.performClick()
        TestSupport.idle(1000)
        assertEquals(login.getString(R.string.RequestAccessError), ShadowToast.getTextOfLatestToast())
        assertTrue(button.isEnabled)
        // Both the button and its inner btn_loading view are turned back on.
        assertTrue(button.findViewById<View>(R.id.btn_loading).isEnabled)
        assertEquals(View.GONE, login.findViewById<View>(R.id.cl_request_access_progress).visibility)
    }
}

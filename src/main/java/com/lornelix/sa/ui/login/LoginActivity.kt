/*
 * Hosts the login cards as fragments in one container and carries out the actions they report
 * through the shared view model: emailing a sign-in link, calling the requestAccess cloud
 * function, or going back. On a first start, the result passed through newIntent picks the first
 * card or the dashboard. Card changes follow the card motion: the current card collapses, then the
 * handler adds or pops a card after the transition duration.
 */
package com.lornelix.sa.ui.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.ui.base.BaseLoginFragment
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.login.model.UserActionEvent
import com.lornelix.sa.ui.login.model.UserActionViewModel
import com.lornelix.sa.utils.PrefsProvider
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.functions.FirebaseFunctions

class LoginActivity : BaseActivity() {

    private lateinit var fbAuth: FirebaseAuth
    private lateinit var viewModel: UserActionViewModel
    private lateinit var mainThreadHandler: Handler

    /**
     * Address that last received a sign-in link; empty until a request succeeds or a saved value
     * is restored.
     */
    private var email = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_login)

        fbAuth = FirebaseAuth.getInstance()
        // Each event type maps to one handler here. Other events, such as the request access
        // outcomes this activity posts itself, are ignored.
        viewModel = ViewModelProvider(this).get(UserActionViewModel::class.java).also {
            it.userActionEvent.observe(this) { event ->
                when (event) {
                    is UserActionEvent.RequestLink -> requestLink(event.email)
                    is UserActionEvent.RequestAccess -> requestAccess()
                    is UserActionEvent.Retry -> onBackPressed()
                    else -> Unit
                }
            }
        }

        // Restored so that the next save keeps it. The cards come back with the saved fragments,
        // so routing runs only on a first start.
        if (savedInstanceState != null) {
            email = savedInstanceState.getString(KEY_EMAIL, "")
        }

        // The result travels as an enum ordinal, so newIntent and this check must use the same
        // LoginResult order. A missing intent or extra counts as NO_RESULT, and an unknown number
        // starts no card.
        if (savedInstanceState == null) when (intent?.getIntExtra(EXTRA_RESULT, LoginResult.NO_RESULT.ordinal) ?: LoginResult.NO_RESULT.ordinal) {
            // On a first start email is still empty, so the credentials card opens with a blank
            // field.
            LoginResult.NO_RESULT.ordinal -> gotoCredentials(email)
            LoginResult.AUTHORIZED.ordinal -> gotoDashboard()
            LoginResult.INVALID_LINK.ordinal -> gotoNoAccount()
        }
        mainThreadHandler = Handler(mainLooper)
    }

    override fun onDestroy() {
        // Cards posted for after a transition are not added to a destroyed activity.
        mainThreadHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_EMAIL, email)
    }

    override fun onBackPressed() {
        //collapse the current card, then pop the back stack once the transition is over
        supportFragmentManager.fragments.last()
            .let {
                if (it is BaseLoginFragment) {
                    it.collapseViews()
                }
            }
        // After the collapse finishes, popping nothing means only the base card is left, so the
        // default back handling runs. Otherwise the card now at index 0, the first one added, is
        // expanded again.
        mainThreadHandler.postDelayed({
            if (!supportFragmentManager.popBackStackImmediate()) {
                super.onBackPressed()
            } else {
                supportFragmentManager.fragments[0]
                    .let {
                        if (it is BaseLoginFragment) {
                            it.expandViews()
                        }
                    }
            }
        }, resources.getInteger(R.integer.motion_card_transition_duration_ms).toLong())

    }

    /**
     * Emails a Firebase sign-in link that the app handles itself. The email is stored only when
     * sending succeeds, while the activation card is added after the transition delay.
     */
    private fun requestLink(email: String) {
        val actionCodeSettings = ActionCodeSettings.newBuilder()
            .setAndroidPackageName(packageName, true, "")
            .setHandleCodeInApp(true)
            .setUrl("https://signin.example/access")
            .build()
        fbAuth.sendSignInLinkToEmail(email, actionCodeSettings)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    gotoActivation()
                    this.email = email
                    PrefsProvider(applicationContext).saveEmail(email)
                } else {
                    Log.e(TAG, "requestAccess()::Failed: ", it.exception)
                    // A failure without a message shows no snackbar.
                    showSnackbar(it.exception?.message)
                }
            }
    }

    /**
     * Calls the callable with no payload and maps its data to a RequestAccessResponse.
     */
    private fun fbRequestAccess(): Task<RequestAccessResponse> {
        val functions = FirebaseFunctions.getInstance()
        return functions
            .getHttpsCallable("requestAccess")
            .call()
            .continueWith(RequestAccessResultContinuation)
    }

    /**
     * A failed call is handled by the failure listener alone, since the completion listener acts
     * only on success. A successful call with status ok posts RequestAccessSuccess, any other
     * status posts RequestAccessFailed, and a missing response or status posts nothing.
     */
    private fun requestAccess() {
        fbRequestAccess()
            .addOnFailureListener {
                viewModel.onUserAction(UserActionEvent.RequestAccessFailed)
                Toast.makeText(this, getString(R.string.RequestAccessError), Toast.LENGTH_LONG).show()
            }
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    val status = it.result?.status
                    if (status != null) {
                        if (status != "ok") {
                            viewModel.onUserAction(UserActionEvent.RequestAccessFailed)
                            Toast.makeText(this, getString(R.string.RequestAccessError), Toast.LENGTH_LONG).show()
                        } else {
                            viewModel.onUserAction(UserActionEvent.RequestAccessSuccess)
                            Toast.makeText(this, getString(R.string.RequestAccessSuccess), Toast.LENGTH_LONG).show()
                        }
                    }
                }
            }
    }

    /**
     * The credentials card is added without a back stack entry, so it is the base card that Back
     * cannot pop.
     */
    private fun gotoCredentials(email: String) {
        supportFragmentManager.beginTransaction()
            .add(R.id.container_login_screens, CredentialsFragment.newInstance(email), ActivationFragment.TAG)
            .commit()
    }

    private fun gotoActivation() {
        supportFragmentManager.fragments[0]
            .let {
                if (it is BaseLoginFragment) {
                    it.collapseViews()
                }
            }
        // Added only after the collapse duration and pushed on the back stack, so Back or Retry
        // returns to the credentials card. The user may have left the app by then, so the commit
        // allows state loss.
        mainThreadHandler.postDelayed({
            supportFragmentManager.beginTransaction()
                .add(R.id.container_login_screens, ActivationFragment(), ActivationFragment.TAG)
                .addToBackStack(null)
                .commitAllowingStateLoss()
        }, resources.getInteger(R.integer.motion_card_transition_duration_ms).toLong())
    }

    private fun gotoNoAccount() {
        supportFragmentManager.beginTransaction()
            .add(R.id.container_login_screens, CredentialsFragment.newInstance(email), ActivationFragment.TAG)
            .commit()
        // NoAccountFragment goes on the back stack over a credentials card, so Back returns to
        // email entry.
        supportFragmentManager.beginTransaction()
            .add(R.id.container_login_screens, NoAccountFragment(), "NoAccountFragment")
            .addToBackStack(null)
            .commit()
    }

    /**
     * Finishing removes the login screen, so Back from the dashboard does not return to it.
     */
    fun gotoDashboard() {
        startActivity(DashboardActivity.newIntent(this))
        finish()
    }

    private fun showSnackbar(message: String?) {
        message?.let {
            Snackbar.make(findViewById(android.R.id.content), it, Snackbar.LENGTH_LONG).show()
        }
    }

    companion object {
        private const val KEY_EMAIL = "com.lornelix.sa.ui.login.key.EMAIL"
        private const val EXTRA_RESULT = "com.lornelix.sa.ui.login.extra.RESULT"
        private const val REQUEST_ACCESS_EMAIL_ADDRESS = "access.requests@example.com"
        const val TAG = "LoginActivity"

        /**
         * Clearing the task makes the login screen the only activity in a new task; the result is
         * sent as its ordinal.
         */
        fun newIntent(context: Context, result: LoginResult): Intent {
            return Intent(context, LoginActivity::class.java)
                .also {
                    it.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    it.putExtra(EXTRA_RESULT, result.ordinal)
                }
        }
    }
    /**
     * Only ordinals cross the intent, so reordering these constants changes how existing intents
     * are read.
     */
    enum class LoginResult { NO_RESULT, AUTHORIZED, INVALID_LINK }
}

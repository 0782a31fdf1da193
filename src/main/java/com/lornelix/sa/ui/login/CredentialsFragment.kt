/*
 * Shows the email entry card of the login flow and turns a submit tap into one of two actions: a
 * direct jump to the dashboard for the demo address, or a link request sent to the shared model.
 * The email field is prefilled from the fragment arguments set by newInstance. The footer shows
 * the current year and app version and counts taps through CredentialsDebugClickListener. The
 * request button's loading animation is reset whenever the fragment pauses or its card collapses.
 */
package com.lornelix.sa.ui.login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lornelix.core_ui.view.LoadingButtonView
import com.lornelix.core_ui.view.RoundedEditField
import com.lornelix.sa.BuildConfig
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseLoginFragment
import com.lornelix.sa.ui.login.model.UserActionEvent
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import java.util.Calendar

@Suppress("SpellCheckingInspection")
class CredentialsFragment : BaseLoginFragment() {
    /**
     * Tap count read and reset by CredentialsDebugClickListener; it lives only as long as this
     * fragment instance.
     */
    internal var credentialsDebugCount: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logScreenEvent(AnalyticsScreen.LOGIN)
        rootView = inflater.inflate(R.layout.fragment_credentials, container, false)

        // A missing arguments bundle or key gives an empty field.
        rootView.findViewById<RoundedEditField>(R.id.edit_credentials_email)
            .text = arguments?.getString(ARG_EMAIL, "").orEmpty()

        rootView.findViewById<LoadingButtonView>(R.id.btn_credentials_request)
            .setOnClickListener {
                // Offline taps only show a snackbar; the validity check, the animation and the
                // request run only when connected.
                if (requireContext().isConnected()) {
                    if (rootView.findViewById<RoundedEditField>(R.id.edit_credentials_email)
                            .isValid()
                    ) {
                        hideKeyboard()
                        rootView.findViewById<LoadingButtonView>(R.id.btn_credentials_request).startAnimation()
                        val email = rootView.findViewById<RoundedEditField>(R.id.edit_credentials_email)
                            .text.trim().toString()

                        // The demo address skips the email link and opens the dashboard through
                        // the hosting activity, so this fragment must be hosted by LoginActivity.
                        if (email == EMAIL_REVIEW) {
                            //our demo account
                            (activity as LoginActivity).gotoDashboard()
                        } else {
                            val event = UserActionEvent.RequestLink(email)
                            model.onUserAction(event)
                        }
                    } // TODO provide error
                } else {
                    showNoInternetSnackbar(it)
                }
            }

        val year = Calendar.getInstance().get(Calendar.YEAR)
        rootView.findViewById<TextView>(R.id.tv_credentials_footer).also {
            it.text = String.format("©%d. Demo App V%s(%d)", year, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
            it.setOnClickListener(CredentialsDebugClickListener(this))
        }
        return rootView
    }


    override fun onPause() {
        // Stops the loading animation so the button is usable again when the user returns.
        rootView.findViewById<LoadingButtonView>(R.id.btn_credentials_request).restore(false)
        super.onPause()
    }

    override fun collapseViews() {
        rootView.findViewById<LoadingButtonView>(R.id.btn_credentials_request).restore(false)
        super.collapseViews()
    }

    companion object {
        const val EMAIL_REVIEW = "demo.account@example.com"
        const val TAG = "CredentialsFragment"
        private const val ARG_EMAIL = "com.lornelix.sa.ui.login.arg.EMAIL"
        const val CREDENTIALS_DEBUG_CLICKS = 4

        fun newInstance(email: String): CredentialsFragment {
            val args = Bundle().also {
                it.putString(ARG_EMAIL, email)
            }
            return CredentialsFragment().also {
                it.arguments = args
            }
        }
    }
}

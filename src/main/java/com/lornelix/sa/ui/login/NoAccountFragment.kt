/*
 * Shows the request-access screen: its button sends a request-access event to the login model when
 * the device is online, and its footer sends a retry event. The button and progress overlay follow
 * the model's event stream. A request shows the overlay and disables the button, a failure
 * re-enables it, and a success keeps it disabled. The footer is one string built from two
 * resources, with the second part coloured and bold.
 */
package com.lornelix.sa.ui.login

import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.lornelix.core_ui.view.LoadingButtonView
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseLoginFragment
import com.lornelix.sa.ui.login.model.UserActionEvent
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar

/**
 * Gets model, rootView and logScreenEvent from the base class, and needs the layout to contain the
 * button, overlay and footer ids used here.
 */
class NoAccountFragment : BaseLoginFragment() {

    companion object {
        const val TAG = "NoAccountFragment"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logScreenEvent(AnalyticsScreen.REQUEST_ACCESS)
        val root = inflater.inflate(R.layout.fragment_no_account, container, false)
        // Kept in the inherited field because the observer and listeners below find views through
        // rootView when they run.
        rootView = root

        // Only the three request-access events change the button and progress overlay. Any other
        // event leaves them as they are. The observer goes with the view.
        model.userActionEvent.observe(viewLifecycleOwner) { action ->
            if (action is UserActionEvent.RequestAccessFailed) {
                rootView.findViewById<LoadingButtonView>(R.id.btn_no_account_request).isEnabled =
                    true
                rootView.findViewById<ConstraintLayout>(R.id.cl_request_access_progress).visibility =
                    View.GONE
            } else if (action is UserActionEvent.RequestAccessSuccess) {
                rootView.findViewById<LoadingButtonView>(R.id.btn_no_account_request).isEnabled =
                    false
                rootView.findViewById<ConstraintLayout>(R.id.cl_request_access_progress).visibility =
                    View.GONE
            } else if (action is UserActionEvent.RequestAccess) {
                rootView.findViewById<ConstraintLayout>(R.id.cl_request_access_progress).visibility =
                    View.VISIBLE
                rootView.findViewById<LoadingButtonView>(R.id.btn_no_account_request).isEnabled =
                    false
            }
        }

        rootView.findViewById<LoadingButtonView>(R.id.btn_no_account_request)
            .setOnClickListener {
                // An offline tap only shows a snackbar on the button and sends nothing, so the
                // overlay and the disabled state appear only for a request that was sent.
                if (requireContext().isConnected()) {
                    // The button is not disabled here; that happens in the observer above when the
                    // RequestAccess event comes back through userActionEvent.
                    model.onUserAction(
                        UserActionEvent.RequestAccess,
                    )
                } else {
                    it.showNoInternetSnackbar()
                }
            }

        val startString = getString(R.string.DidnotReceiveLink)
        val retryString = getString(R.string.RetryHere)
        // The space joins the parts, so the retry part starts at startString.length + 1; with a
        // 20-character start string, both spans run from index 21 to the end.
        val line = String.format("%s %s", startString, retryString)
        val content = SpannableString(line)
        content.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    getContext()!!,
                    R.color.light
                )
            ), startString.length + 1, content.length, 0
        )
        content.setSpan(
            StyleSpan(Typeface.BOLD),
            startString.length + 1,
            content.length,
            0
        )

        rootView.findViewById<TextView>(R.id.tv_no_account_footer)
            .setText(content, TextView.BufferType.SPANNABLE)

        // The whole footer is the tap target, not only the styled retry part.
        rootView.findViewById<TextView>(R.id.tv_no_account_footer).setOnClickListener {
            model.onUserAction(UserActionEvent.Retry)
        }
        return rootView
    }

}

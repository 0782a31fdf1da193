/*
 * Builds the card shown after a sign-in link is sent: a footer whose retry part is highlighted and
 * which, when tapped, reports a Retry action to the shared model.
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
import androidx.core.content.ContextCompat
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseLoginFragment
import com.lornelix.sa.ui.login.model.UserActionEvent
import com.lornelix.sa.utils.AnalyticsScreen

class ActivationFragment : BaseLoginFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logScreenEvent(AnalyticsScreen.VERIFICATION)
        rootView = inflater.inflate(R.layout.fragment_activation, container, false)

        val beforeRetry = getString(R.string.DidnotReceiveLink)
        val retry = getString(R.string.RetryHere)

        val resendCode = String.format("%s %s", beforeRetry, retry)
        val spannable = SpannableString(resendCode)
        // The span starts one past beforeRetry to skip the joining space. With a 10-character
        // beforeRetry, the space sits at index 10 and the highlighted retry text runs from 11 to
        // the end.
        spannable.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(context!!, R.color.light)),
            beforeRetry.length + 1,
            spannable.length,
            0
        )
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            beforeRetry.length + 1,
            spannable.length,
            0
        )

        rootView.findViewById<TextView>(R.id.tv_activation_footer)
            .setText(spannable, TextView.BufferType.SPANNABLE)

        // LoginActivity answers a Retry event by going back, which collapses this card and pops it
        // off the back stack to the credentials card.
        rootView.findViewById<TextView>(R.id.tv_activation_footer)
            .setOnClickListener { model.onUserAction(UserActionEvent.Retry) }

        return rootView
    }

    companion object {
        const val TAG = "ActivationFragment"
    }
}

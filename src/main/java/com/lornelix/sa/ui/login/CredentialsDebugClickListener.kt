/*
 * Fills the demo account address into the email field after repeated footer taps.
 */
package com.lornelix.sa.ui.login

import android.view.View
import com.lornelix.core_ui.view.RoundedEditField
import com.lornelix.sa.R

internal class CredentialsDebugClickListener(private val credentialsFragment: CredentialsFragment) : View.OnClickListener {
    override fun onClick(view: View) {
        // The count is compared before it grows, so starting from zero the sixth tap fills the
        // field and resets the count.
        if (credentialsFragment.credentialsDebugCount++ > CredentialsFragment.CREDENTIALS_DEBUG_CLICKS) {
            credentialsFragment.credentialsDebugCount = 0
            credentialsFragment.rootView.findViewById<RoundedEditField>(R.id.edit_credentials_email)
                .text = CredentialsFragment.EMAIL_REVIEW
        }
    }
}

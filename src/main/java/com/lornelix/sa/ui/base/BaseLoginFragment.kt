/*
 * Serves as the base for login fragments that share one UserActionViewModel through the host
 * activity and drive an optional MotionLayout root between its start and end states.
 */
package com.lornelix.sa.ui.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.ViewModelProvider
import com.lornelix.sa.R
import com.lornelix.sa.ui.login.model.UserActionViewModel

open class BaseLoginFragment : BaseFragment() {
    /**
     * Scoped to the activity, so every fragment on that activity gets the same instance.
     */
    lateinit var model: UserActionViewModel
    /**
     * Subclasses must assign this before onResume, which reads it and would otherwise throw.
     */
    lateinit var rootView: View
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        model = ViewModelProvider(requireActivity()).get(UserActionViewModel::class.java)
    }

    override fun onResume() {
        super.onResume()
        // To start this transition only after onResume is called
        if(rootView is MotionLayout) {
            // Delays the transition by the card transition duration resource, in milliseconds, and
            // nothing happens for a root that isn't a MotionLayout.
            rootView.postDelayed({
                (rootView as MotionLayout).transitionToEnd()
            }, resources.getInteger(R.integer.motion_card_transition_duration_ms).toLong())
        }
    }

    open fun expandViews() {
        if(rootView is MotionLayout) {
            (rootView as MotionLayout).transitionToEnd()
        }
    }

    open fun collapseViews() {
        if(rootView is MotionLayout) {
            (rootView as MotionLayout).transitionToStart()
        }
    }

    fun hideKeyboard() {
        val imm = requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = requireActivity().currentFocus
        imm.hideSoftInputFromWindow(view?.windowToken, 0)
    }
}

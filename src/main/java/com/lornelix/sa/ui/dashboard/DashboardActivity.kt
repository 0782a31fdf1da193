/*
 * Hosts the navigation graph with a bottom footer bar and routes an optional target screen from
 * the launch intent to the dashboard destination. onCreate wires the footer to the NavController
 * and copies the target string into the dashboard destination as an argument default. It then
 * selects a footer item and strips the extra. The destination listener retitles the header and
 * removes that argument once the dashboard is shown. onCreate also requests fine location
 * permission if missing and shows an informational dialog, and every resume asks a visible starred
 * screen to reload.
 */
package com.lornelix.sa.ui.dashboard

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.NavArgument
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.NavigationUI

import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.ui.starred.StarredFragment
import com.google.android.material.bottomnavigation.BottomNavigationView

class DashboardActivity : BaseActivity() {
    companion object {
        const val TAG = "DashboardActivity"
        private const val EXTRA_TARGET_SCREEN = "com.lornelix.sa.ui.dashboard.extra.TARGET_SCREEN"
        /**
         * NEW_TASK with CLEAR_TASK makes the dashboard the root of a fresh task and drops any
         * activities already in it. A null targetScreen puts no extra at all, so onCreate skips
         * the whole routing branch.
         */
        fun newIntent(context: Context, targetScreen: String? = null): Intent {
            val intent = Intent(context, DashboardActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            targetScreen?.let {
                intent.putExtra(EXTRA_TARGET_SCREEN, it)
            }
            return intent
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
        // The lookup must come after setContentView, because the host fragment id exists only in
        // the inflated layout.
        val navController = findNavController(R.id.nav_dashboard_host_fragment)
        val footer: BottomNavigationView = findViewById(R.id.nav_footer_bar)
        NavigationUI.setupWithNavController(footer, navController)
        if (intent != null) {
            val extras = intent.extras
            if (extras != null) {
                val targetScreen = extras.getString(EXTRA_TARGET_SCREEN)
                if (targetScreen != null) {
                    // Pass the target screen to the dashboard destination as its argument
                    val navGraph = navController.graph
                    val dashboardDestination = navGraph.findNode(R.id.dashboardFragment)
                    // The target travels as the argument's default value, so DashboardFragment
                    // finds it in its arguments bundle when the destination is created; for
                    // example, "SCREEN_STORAGE" becomes that argument's default.
                    val argument = NavArgument.Builder().setDefaultValue(targetScreen).build()
                    dashboardDestination?.addArgument(DashboardFragment.ARG_TARGET_SCREEN, argument)
                    // Select the footer item matching the target screen.
                    if (targetScreen == "SCREEN_RSS") {
                        footer.selectedItemId = R.id.rssFragment
                    } else {   // Default to Dashboard
                        footer.selectedItemId = R.id.dashboardFragment
                    }
                    // Remove the extra so the target screen is only handled once.
                    if (getIntent() != null) {
                        getIntent().removeExtra(EXTRA_TARGET_SCREEN)
                    }
                }
            }
        }

        // Add a destination change listener to change the title based on which fragment is displayed
        navController.addOnDestinationChangedListener(NavController.OnDestinationChangedListener { _, destination, _ ->
            val titleTextView: TextView = findViewById(R.id.tv_dashboard_title)
            val titleResId = when (destination.id) {
                R.id.rssFragment -> {
                    R.string.LatestNews
                }
                R.id.starredFragment -> {
                    R.string.Favorites
                }
                R.id.contactFragment -> {
                    R.string.Contact
                }
                R.id.eventsFragment -> {
                    R.string.Events
                }
                R.id.dashboardFragment -> {
                    // Dropping the argument here means later visits to the dashboard carry no
                    // default target, so the jump in DashboardFragment runs only for the first
                    // creation.
                    destination.removeArgument(DashboardFragment.ARG_TARGET_SCREEN)
                    R.string.Home
                }
                else -> {
                    // Any destination id not matched above gets the error title rather than
                    // keeping the previous one.
                    R.string.Error
                }
            }
            titleTextView.text = getString(titleResId)
        })
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The request is asynchronous; onCreate goes on and shows the dialog without waiting
            // for the user's answer.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                0
            )
        }
        // Runs on every onCreate, including recreation of the activity, so the dialog appears each
        // time.
        openDeprecatedDialog()
    }

    override fun onResume() {
        super.onResume()
        refreshStarredList()
    }

    /**
     * Walks from the activity's first fragment, cast to NavHostFragment, to that host's first
     * child, which is the destination currently shown. Only a StarredFragment gets refreshList. It
     * requires the host to be the first fragment and a destination to be present; otherwise the
     * cast or the index throws.
     */
    private fun refreshStarredList() {
        val fragmentManager = supportFragmentManager
        val fragments = fragmentManager.fragments
        val navHostFragment = fragments[0] as NavHostFragment
        val childFragmentManager = navHostFragment.childFragmentManager
        val childFragments = childFragmentManager.fragments
        val shownFragment = childFragments[0]
        if (shownFragment is StarredFragment) {
            shownFragment.refreshList()
        }
    }

    private fun openDeprecatedDialog() {
        val context = this
        val textView = TextView(context)
        textView.setPadding(24, 24, 24, 24)

        // The link markup fills the format argument of the DeprecatedInfo resource and is parsed
        // as HTML below, so it becomes a clickable span inside the message.
        val sourceString =
            getString(R.string.DeprecatedInfo, "<a href=\"https://portal.vendor.example/#/products/sales-information\">Sample Business Portal</a>")
        // The overload that takes a flags argument exists only from API 24; older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView.text = Html.fromHtml(sourceString, Html.FROM_HTML_MODE_LEGACY)
        } else {
            textView.text = Html.fromHtml(sourceString)
        }

        // Without LinkMovementMethod the parsed link would render but not respond to taps.
        textView.movementMethod = LinkMovementMethod.getInstance()

        // Because the dialog is not cancelable, back presses and outside taps leave it open; only
        // the OK button dismisses it.
        AlertDialog.Builder(context)
            .setTitle("Sample Business Portal")
            .setView(textView)
            .setPositiveButton(R.string.OK) { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .show()
    }

}

/*
 * Shows a grid of nine action cards and turns taps into launches of storage screens, camera
 * lookup, a browser, a mail chooser or a web view. onCreateView builds the item list, binds it
 * through DashboardAdapter and registers the fragment as click listener. It then consumes a
 * one-time target argument that DashboardActivity placed on this destination. onItemClick maps the
 * tapped position to an action only while the device is connected, so the order of
 * setDashboardItemList must match its when branches. The assistant card first fetches a Firebase
 * instance token asynchronously before opening.
 */
package com.lornelix.sa.ui.dashboard

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.GridView
import android.widget.Toast

import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseFragment
import com.lornelix.sa.ui.lookup.CameraLookupActivity
import com.lornelix.sa.ui.storage.StorageActivity
import com.lornelix.sa.ui.university.UniversityActivity
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.CommonUtils
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.iid.FirebaseInstanceId

import java.util.ArrayList

class DashboardFragment : BaseFragment(), AdapterView.OnItemClickListener {
    private var gridView: GridView? = null
    private var dashboardItems: ArrayList<DashboardItem>? = null
    private var dashboardAdapter: DashboardAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logScreenEvent(AnalyticsScreen.DASHBOARD)
        val view = inflater.inflate(R.layout.fragment_dashboard, container, false)
        gridView = view.findViewById(R.id.grid)
        dashboardItems = setDashboardItemList()
        val context = context
        // If the fragment has no context, the adapter stays null and the grid shows nothing.
        dashboardAdapter = context?.let { dashboardItems?.let { it1 -> DashboardAdapter(it, it1) } }
        gridView?.adapter = dashboardAdapter
        gridView?.onItemClickListener = this
        val args = arguments
        // The target comes from DashboardActivity through the destination argument.
        // "SCREEN_STORAGE" and "SCREEN_UNIVERSITY" trigger a jump; any other value is ignored.
        // The argument is dropped once read, so a view recreated later jumps no more.
        if (args != null) {
            val targetScreen = args.getString(ARG_TARGET_SCREEN)
            if (targetScreen != null) {
                when (targetScreen) {
                    "SCREEN_STORAGE" -> gotoStorageScreen()
                    "SCREEN_UNIVERSITY" -> gotoExternalBrowser()
                }
                args.remove(ARG_TARGET_SCREEN)
            }
        }
        return view
    }

    /**
     * The order of this list fixes each card's position, and onItemClick dispatches on that
     * position. For example, index 5 is the camera lookup card and calls gotoCameraLookup.
     * Inserting or reordering an item therefore needs a matching change in onItemClick.
     */
    private fun setDashboardItemList(): ArrayList<DashboardItem> {
        val items = ArrayList<DashboardItem>()
        items.add(
            DashboardItem(
                R.drawable.ic_partner_resources,
                getString(R.string.PartnerResources),
                getString(R.string.PartnerResourcesDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_sales_materials,
                getString(R.string.SalesMaterials),
                getString(R.string.SalesMaterialsDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_documents,
                getString(R.string.Documentation),
                getString(R.string.DocumentationDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_demo,
                getString(R.string.Demo),
                getString(R.string.DemoDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_genius,
                getString(R.string.EagleEyeGenius),
                getString(R.string.GeniusDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_camera,
                getString(R.string.CameraLookup),
                getString(R.string.CameraLookupDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_sales_assistant,
                getString(R.string.SalesAssistance),
                getString(R.string.SalesAssistanceDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_university,
                getString(R.string.EagleEyeUniversity),
                getString(R.string.UniversityDescription)
            )
        )
        items.add(
            DashboardItem(
                R.drawable.ic_app_feedback,
                getString(R.string.AppFeedback),
                getString(R.string.AppFeedbackDescription)
            )
        )
        return items
    }

    /**
     * The three card-driven storage launches differ only in the string they pass to
     * StorageActivity.newIntent.
     */
    private fun goToPartnerResourcesScreen() {
        requireActivity().startActivity(
            StorageActivity.newIntent(
                context,
                "Partner Resources"
            )
        )
    }

    private fun goToSalesMaterialsScreen() {
        requireActivity().startActivity(
            StorageActivity.newIntent(
                context,
                "Sales Materials"
            )
        )
    }

    private fun goToDocumentationScreen() {
        requireActivity().startActivity(
            StorageActivity.newIntent(
                context,
                "Documentation"
            )
        )
    }

    /**
     * Reached only through the "SCREEN_STORAGE" target argument, never from a grid card.
     */
    private fun gotoStorageScreen() {
        requireActivity().startActivity(
            StorageActivity.newIntent(
                context,
                "MM"
            )
        )
    }

    private fun gotoCameraLookup() {
        requireActivity().startActivity(CameraLookupActivity.newIntent(requireContext()))
    }

    private fun gotoUniversityScreen() {
        requireActivity().startActivity(UniversityActivity.newIntent(requireContext()))
    }

    /**
     * Shared by grid card 7 and the "SCREEN_UNIVERSITY" target argument, and uses a plain
     * ACTION_VIEW intent on a fixed URI.
     */
    private fun gotoExternalBrowser() {
        val browserIntent = Intent(
            Intent.ACTION_VIEW, Uri.parse(
                "https://university.vendor.example/"
            )
        )
        startActivity(browserIntent)
    }

    /**
     * Builds a mailto URI from the fixed address with the localized subject appended as a query.
     * The chooser plus the ActivityNotFoundException catch turn a device with no mail app into a
     * short toast instead of a crash.
     */
    private fun requestProject() {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data =
            Uri.parse("mailto:" + REQUEST_PROJECT_EMAIL_ADDRESS + "?subject=" + getString(R.string.ProjectRequest))
        try {
            startActivity(
                Intent.createChooser(
                    intent,
                    getString(R.string.ProjectRequest)
                )
            )
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "No email client found", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Same mailto pattern as requestProject, with the feedback address and the feedback subject.
     */
    private fun appFeedBack() {
        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data =
            Uri.parse("mailto:" + APP_FEEDBACK_EMAIL_ADDRESS + "?subject=" + getString(R.string.AppFeedback))
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.AppFeedback)))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(context, "No email client found", Toast.LENGTH_SHORT).show()
        }
    }

    private fun openDemo() {
        CommonUtils.openAppOrGooglePlay(requireActivity(), "com.eagleeye.mobileapp")
    }

    private fun openGenius() {
        // The instance token is fetched asynchronously, and nothing opens if the task fails or the
        // screen is left first. A null token or a missing signed-in user is inserted into the URL
        // as the text "null" by the string template.
        FirebaseInstanceId.getInstance().instanceId.addOnCompleteListener { task ->
            if (task.isSuccessful && isAdded) {
                // The `?.` guards a null result. Together with a missing user or email, it reaches
                // the URL as the text "null" through the string template.
                val firebaseToken = task.result?.getToken()
                val mAuth = FirebaseAuth.getInstance()
                val user = mAuth.currentUser
                val email = user?.email
                val url = "$GENIUS_APP_URL?firebaseToken=$firebaseToken&username=${Uri.encode(email, "@")}"
                // Only the base URL is logged, so the token and the email do not appear in this
                // log line.
                Log.d(TAG, "openGenius():: URL: $GENIUS_APP_URL")
                requireActivity().startActivity(
                    WebActivity.newIntent(
                        context,
                        getString(R.string.EagleEyeGenius),
                        url,
                        AnalyticsScreen.GENIUS
                    )
                )
            }
        }
    }

    companion object {
        const val TAG = "DashboardFragment"
        private const val REQUEST_PROJECT_EMAIL_ADDRESS = "sales@vendor.example"
        private const val APP_FEEDBACK_EMAIL_ADDRESS = "app-feedback@vendor.example"
        private const val GENIUS_APP_URL = "https://assistant.vendor.example/"

        // Demo App Downloads
        private const val DEMO_URL = "https://vendor.example/demo"
        /**
         * This key is shared with DashboardActivity, which attaches it to the dashboard
         * destination and removes it when that destination is shown.
         */
        const val ARG_TARGET_SCREEN = "com.lornelix.sa.ui.dashboard.arg.TARGET_SCREEN"
    }

    /**
     * The action is chosen by position, not id. Without a connection every card, the mail ones
     * included, only shows the snackbar. Position 6, the sales assistance card, opens the
     * project-request email, and positions outside 0 to 8 do nothing.
     */
    override fun onItemClick(adapterView: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if (requireContext().isConnected) {
            when (position) {
                0 -> goToPartnerResourcesScreen()
                1 -> goToSalesMaterialsScreen()
                2 -> goToDocumentationScreen()
                3 -> openDemo()
                4 -> openGenius()
                5 -> gotoCameraLookup()
                6 -> requestProject()
                7 -> gotoExternalBrowser()
                8 -> appFeedBack()
            }
        } else {
            requireView().showNoInternetSnackbar()
        }
    }
}

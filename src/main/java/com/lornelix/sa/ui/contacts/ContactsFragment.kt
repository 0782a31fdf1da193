/*
 * Shows four contact actions in a grid and runs the one that is tapped. onCreateView builds the
 * ContactItem list and passes that same list object to a ContactsAdapter. It then loads phone
 * numbers from RegionProvider on an IO thread, writes them into the two call items' descriptions
 * on the main thread and has the adapter redraw. Taps are dispatched by grid position, so the
 * index constants, the list order and the click handling must stay aligned. The call actions read
 * the number back from the description, and the ticket and email actions check connectivity first.
 */
package com.lornelix.sa.ui.contacts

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
import com.lornelix.sa.ui.help.ticket.TicketActivity
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.PhoneNumberHolder
import com.lornelix.sa.utils.RegionProvider
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ContactsFragment : BaseFragment(), AdapterView.OnItemClickListener {

    companion object {
        /**
         * Each index is both the slot in createContactItemList and the grid position passed to
         * onItemClick; reordering one without the others sends taps to the wrong action.
         */
        private const val CONTACT_SALES_INDEX: Int = 0
        private const val CONTACT_SUPPORT_INDEX: Int = 1
        private const val CREATE_TICKET_INDEX: Int = 2
        private const val EMAIL_SALES_ENGINEER_INDEX: Int = 3
        private const val SALES_ENGINEER_EMAIL: String = "se@contact.example"

        const val TAG = "ContactsFragment"
    }

    /**
     * The adapter holds this same list object, so description changes made here are what the
     * adapter draws after notifyDataSetChanged.
     */
    private var contactItems: ArrayList<ContactItem>? = null
    private var contactsAdapter: ContactsAdapter? = null
    private var gridView: GridView? = null
    private val compositeDisposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        logScreenEvent(AnalyticsScreen.CONTACT)
        val view = inflater.inflate(R.layout.fragment_contact, container, false)

        gridView = view.findViewById(R.id.contacts_grid)
        contactItems = createContactItemList()
        // The adapter is created only when a context exists; otherwise the grid gets no adapter
        // and shows nothing.
        contactsAdapter = if (context != null && contactItems != null) ContactsAdapter(context!!, contactItems!!) else null
        gridView?.adapter = contactsAdapter
        gridView?.onItemClickListener = this

        // The call items show the regional phone numbers as their descriptions
        compositeDisposable.add(RegionProvider(context!!)
                .getPhoneNumbers()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { phoneNumbers: PhoneNumberHolder ->
                            contactItems?.get(CONTACT_SALES_INDEX)?.description = phoneNumbers.sales
                            contactItems?.get(CONTACT_SUPPORT_INDEX)?.description = phoneNumbers.support
                            // Needed because the adapter reads descriptions only in getView;
                            // without it the call rows keep their empty descriptions.
                            contactsAdapter?.notifyDataSetChanged()
                        },
                        { throwable: Throwable -> Log.e(TAG, "getPhoneNumbers()::Failed", throwable) }
                )
        )
        return view
    }

    override fun onDestroyView() {
        // A new view loads the numbers again.
        compositeDisposable.clear()
        super.onDestroyView()
    }

    private fun createContactItemList(): ArrayList<ContactItem> {
        val contacts = ArrayList<ContactItem>()
        // ArrayList.add(index, element) requires index <= size, so these adds must stay in
        // ascending order from 0; the call items start with an empty description that the number
        // subscription fills in.
        contacts.add(CONTACT_SALES_INDEX, ContactItem(R.drawable.ic_call, getString(R.string.CallSales), ""))
        contacts.add(CONTACT_SUPPORT_INDEX, ContactItem(R.drawable.ic_call, getString(R.string.CallSupport), ""))
        contacts.add(CREATE_TICKET_INDEX, ContactItem(R.drawable.ic_ticket, getString(R.string.CreateTicket), getString(R.string.CreateTicketDesc)))
        contacts.add(EMAIL_SALES_ENGINEER_INDEX, ContactItem(R.drawable.ic_project_design_assistance, getString(R.string.ProjectDesignAssistance), getString(R.string.ProjectDesignAssistanceDesc)))
        return contacts
    }

    /**
     * An empty number is ignored, so tapping a call item before the numbers load, or after loading
     * fails, does nothing.
     */
    private fun callNumber(number: String) {
        if (number.isNotEmpty()) {
            Log.i(TAG, "callNumber()::$number")
            // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
            val dialIntent = Intent(Intent.ACTION_DIAL)
            dialIntent.data = Uri.parse("tel: $number")
            startActivity(dialIntent)
        }
    }

    private fun createTicket() {
        val context = requireContext()
        // When offline, the ticket screen is not opened and a no-internet snackbar is shown on
        // this fragment's view.
        if (context.isConnected) {
            val intent = TicketActivity.newIntent(context)
            requireActivity().startActivity(intent)
        } else {
            requireView().showNoInternetSnackbar()
        }
    }

    private fun sendMailtoSalesEngineer() {
        val context = requireContext()
        if (!context.isConnected) {
            requireView().showNoInternetSnackbar()
            return
        }

        val intent = Intent(Intent.ACTION_SENDTO)
        intent.data = Uri.parse("mailto:$SALES_ENGINEER_EMAIL?subject=${getString(R.string.ProjectDesignAssistance)}")
        // If no app can handle the chooser, the ActivityNotFoundException is caught and shown as a
        // short toast.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.ProjectDesignAssistance)))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(this.context, "No email client found", Toast.LENGTH_SHORT).show()
        }
    }

    @Suppress("UNUSED")
    private fun createTicketOld() {
        requireActivity().startActivity(WebActivity.newIntent(context, getString(R.string.CreateTicket), "https://helpdesk.example/portal/newticket", AnalyticsScreen.CREATE_TICKET))
    }

    private fun contactSales() {
        // The call items keep their phone number in the description, so it is read back from
        // there; nothing happens if the list is null.
        contactItems?.get(CONTACT_SALES_INDEX)?.description?.also { callNumber(it) }
    }

    private fun contactSupport() {
        contactItems?.get(CONTACT_SUPPORT_INDEX)?.description?.also { callNumber(it) }
    }

    /**
     * Positions outside the four indices fall through the when and are ignored.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (position) {
            CONTACT_SALES_INDEX -> contactSales()
            CONTACT_SUPPORT_INDEX -> contactSupport()
            CREATE_TICKET_INDEX -> createTicket()
            EMAIL_SALES_ENGINEER_INDEX -> sendMailtoSalesEngineer()
        }
    }
}

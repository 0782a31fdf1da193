/*
 * Shows the events list. When the view is created, it builds the events node tree from the
 * repository and hands all of the tree's descendant nodes to an EventsAdapter in a vertical list.
 */
package com.lornelix.sa.ui.events

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornelix.sa.R
import com.lornelix.sa.data.documents.FirebaseRepository
import com.lornelix.sa.ui.base.BaseFragment

class EventsFragment : BaseFragment() {
    private lateinit var eventsAdapter: EventsAdapter


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_events, container, false)
        // Set up the list and its adapter
        view.findViewById<RecyclerView>(R.id.rv_events_content).layoutManager = LinearLayoutManager(requireActivity())
        eventsAdapter = EventsAdapter(requireActivity())

        view.findViewById<RecyclerView>(R.id.rv_events_content).adapter = eventsAdapter

        // The list is filled once from the tree as returned here; nothing later refreshes the
        // adapter.
        val eventsTree = FirebaseRepository.getInstance()
            .buildSpecificNodeTreeEvents()

        // Row order follows the iteration order of the descendants map's values.
        val theList = eventsTree.descendants.values.toList()

        eventsAdapter.refresh(theList)
        return view
    }
}

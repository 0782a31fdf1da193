/*
 * Hosts the starred list: it sets up the RecyclerView and adapter, observes the view model's
 * LiveData, and fills that LiveData from the starred paths kept in prefs. Data goes from prefs
 * through StarredItem.fromPath into the LiveData, then to the observer, which shows the
 * empty-state layout and refreshes the adapter. Unstarring in the adapter posts back into the same
 * LiveData, so it comes through the same path.
 */
package com.lornelix.sa.ui.starred

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseFragment
import com.lornelix.sa.utils.PrefsProvider

import io.reactivex.disposables.CompositeDisposable

class StarredFragment : BaseFragment() {

    private val compositeDisposable = CompositeDisposable()
    private val viewModel by viewModels<StarredViewModel>()
    lateinit var starredAdapter: StarredAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_starred, container, false)
        view.findViewById<RecyclerView>(R.id.rv_starred_content).layoutManager = LinearLayoutManager(requireActivity())
        starredAdapter = StarredAdapter(requireActivity(), viewModel)
        view.findViewById<RecyclerView>(R.id.rv_starred_content).adapter = starredAdapter
        // Tied to viewLifecycleOwner, so it stops with the view and is not stacked up again when
        // the view is recreated.
        viewModel.starredItems.observe(viewLifecycleOwner, Observer {
            view.findViewById<ConstraintLayout>(R.id.cl_empty).visibility = if (it.isEmpty()) View.VISIBLE else View.GONE
            starredAdapter.refresh(it)
        })
        // Reloads from prefs whenever the view is created, so stars changed on other screens show
        // here.
        refreshList()
        return view
    }

    fun refreshList() {
        // Every stored path becomes one item, and an empty result makes the observer show
        // cl_empty.
        viewModel.starredItems.postValue(PrefsProvider(requireActivity()).getStarredDocuments()?.map { path ->
            StarredItem.fromPath(path)
        }?.toMutableList() ?: throw NullPointerException())
    }

    override fun onDestroy() {
        compositeDisposable.clear()
        super.onDestroy()
    }

}

/*
 * Feeds the dashboard grid: each entry of dashboardItems becomes a newly built card showing that
 * item's icon, name and description.
 */
package com.lornelix.sa.ui.dashboard

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lornelix.sa.R
import com.lornelix.sa.ui.base.ActionCardView

class DashboardAdapter(
    var context: Context,
    var dashboardItems: ArrayList<DashboardItem>
) : BaseAdapter() {
    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new card is built on every call and convertView is not reused, so scrolling creates
        // fresh views.
        val view: View = ActionCardView(context)
        val icon = view.findViewById<ImageView>(R.id.action_card_icon)
        val title = view.findViewById<TextView>(R.id.action_card_name)
        val description = view.findViewById<TextView>(R.id.action_card_description)
        // Only the regular action card layout is shown; the summit layout is hidden.
        val summit = view.findViewById<LinearLayout>(R.id.action_card_summit)
        summit.visibility = View.GONE
        val actionCard = view.findViewById<LinearLayout>(R.id.action_card)
        actionCard.visibility = View.VISIBLE
        // The grid asks only for positions from 0 until getCount(), which keeps this index in
        // range.
        val dashboardItem = dashboardItems[position]

        icon.setImageResource(dashboardItem.icon)
        title.text = dashboardItem.name
        description.text = dashboardItem.description
        return view
    }

    override fun getItem(position: Int): Any {
        return dashboardItems[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves, since the items carry no stable key.
        return position.toLong()
    }

    override fun getCount(): Int {
        return dashboardItems.size
    }

}

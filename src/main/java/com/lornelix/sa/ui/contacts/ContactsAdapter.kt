/*
 * Turns each ContactItem in a list it shares with its caller into an ActionCardView for a grid or
 * list view, filling the card's icon, name and description.
 */
package com.lornelix.sa.ui.contacts

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.ActionCardView

internal class ContactsAdapter(var context: Context,
                               private val contactItems: ArrayList<ContactItem>) : BaseAdapter() {

    override fun getItem(position: Int): Any = contactItems[position]

    /**
     * Row ids are just positions, so they are not stable across list changes.
     */
    override fun getItemId(position: Int): Long = position.toLong()

    override fun getCount(): Int = contactItems.size

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Builds a new card on each call without using convertView, so changes to a ContactItem
        // appear only once getView runs again, for example after notifyDataSetChanged.
        val actionCard = ActionCardView(context)
        val icon: ImageView = actionCard.findViewById(R.id.action_card_icon)
        val name: TextView = actionCard.findViewById(R.id.action_card_name)
        val description: TextView = actionCard.findViewById(R.id.action_card_description)

        val contactItem = contactItems[position]

        icon.setImageResource(contactItem.icon)
        name.text = contactItem.name
        description.text = contactItem.description

        return actionCard
    }
}

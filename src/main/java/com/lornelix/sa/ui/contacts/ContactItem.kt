/*
 * Mutable data for one contact row: icon resource, title and description.
 */
package com.lornelix.sa.ui.contacts

internal class ContactItem(var icon: Int,
                           var name: String,
                           var description: String)

/*
 * A plain holder for a dashboard entry's icon, name and description.
 */
package com.lornelix.sa.ui.dashboard

class DashboardItem(var icon : Int, var name: String, var description : String) {

}

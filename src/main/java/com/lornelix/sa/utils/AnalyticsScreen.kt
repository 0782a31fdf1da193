/*
 * Fixed list of app screens, each mapped to the display name AnalyticsHelper.logScreenEvent
 * reports as the screen name. Renaming a screenName changes the value analytics records for that
 * screen.
 */
package com.lornelix.sa.utils

@Suppress("MagicNumber")
enum class AnalyticsScreen(val screenName: String) {
    LOGIN("Login Screen"),
    VERIFICATION("Verification Screen"),
    REQUEST_ACCESS("Request Access Screen"),
    DASHBOARD("Dashboard"),
    PARTNER_RESOURCES("Partner Resources"),
    SALES_MATERIALS("Sales Materials"),
    DOCUMENTATION("Documentation"),
    MARKETING_MATERIALS("Marketing Materials"),
    LATEST_NEWS("Latest News"),
    DOCUMENT_VIEWER("Document Viewer"),
    CONTACT("Contact Screen"),
    UNIVERSITY("Northwind University"),
    CREATE_TICKET("Create Ticket Screen"),
    IN_PERSON("In-Person Training"),
    ONLINE("Online Courses"),
    CAMERA_LOOKUP("Camera lookup Screen"),
    CAMERA_LOOKUP_INFO("Camera lookup Screen Info"),
    GENIUS("Northwind Genius")
}

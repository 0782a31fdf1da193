/*
 * Sealed set of user actions, each carrying the event name AnalyticsHelper.logActionEvent sends;
 * the viewed and share actions also carry a file name.
 */
package com.lornelix.sa.utils

sealed class AnalyticsAction(val action: String) {
    class Viewed(val filename: String) : AnalyticsAction(EVENT_DOCUMENT_VIEWED)
    class CreateTicket : AnalyticsAction(CREATE_SUPPORT_TICKET)
    class Share(val filename: String) : AnalyticsAction(EVENT_SHARE_FILE)

    companion object {
        private const val EVENT_DOCUMENT_VIEWED = "document_viewed"
        private const val EVENT_SHARE_FILE = "share_file"
        private const val CREATE_SUPPORT_TICKET = "create_support_ticket"
    }
}

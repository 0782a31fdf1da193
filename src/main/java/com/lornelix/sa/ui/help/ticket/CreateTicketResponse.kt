/*
 * Parsed ticket reply; TicketActivity treats a status of "ok" as success.
 */
package com.lornelix.sa.ui.help.ticket

class CreateTicketResponse(
        val status: String
)

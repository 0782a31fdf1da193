/*
 * Turns the data of a Firebase callable result into a CreateTicketResponse by serializing it to
 * JSON with Gson and then parsing that JSON back.
 */
package com.lornelix.sa.ui.help.ticket

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson

object CreateTicketContinuation : Continuation<HttpsCallableResult, CreateTicketResponse> {
    override fun then(task: Task<HttpsCallableResult>): CreateTicketResponse {
        val gson = Gson()
        return gson.fromJson(gson.toJson(task.result?.data), CreateTicketResponse::class.java)
    }
}

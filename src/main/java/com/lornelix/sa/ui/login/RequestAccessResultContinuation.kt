/*
 * Converts the callable function's raw result data into a RequestAccessResponse.
 */
package com.lornelix.sa.ui.login

import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.firebase.functions.HttpsCallableResult
import com.google.gson.Gson

internal object RequestAccessResultContinuation : Continuation<HttpsCallableResult, RequestAccessResponse> {
    override fun then(task: Task<HttpsCallableResult>): RequestAccessResponse {
        val gson = Gson()
        // Round-trips through JSON; null data becomes the JSON null and parses back as a null
        // response.
        val result = gson.toJson(task.result?.data)
        return gson.fromJson(result, RequestAccessResponse::class.java)
    }
}

/*
 * Wraps a single read-only status string and has no other fields or logic.
 */
package com.lornelix.sa.ui.login

class RequestAccessResponse(val status: String)

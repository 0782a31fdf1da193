/*
 * A closed set of login events: only RequestLink carries data (an email), and the rest are
 * singletons.
 */
package com.lornelix.sa.ui.login.model

sealed class UserActionEvent {
  class RequestLink(val email: String) : UserActionEvent()

  object RequestAccess : UserActionEvent()

  object Retry : UserActionEvent()

  object RequestAccessSuccess : UserActionEvent()

  object RequestAccessFailed : UserActionEvent()
}

package com.lornelix.sa.ui.login.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornelix.core_ui.viewmodel.ConsumableEvent

class UserActionViewModel : ViewModel() {
  companion object {
    const val TAG = "UserActionViewModel"
  }

  // The command for each of the user's interactions
  val userActionEvent = MutableLiveData<UserActionEvent>()

  //error reporting to view
  val currentError = MutableLiveData<ConsumableEvent<Throwable>>()

  // A user action
  fun onUserAction(event: UserActionEvent) {
    // Setting value requires the main thread. Each call replaces the previous event, so observers
    // see only the latest one.
    userActionEvent.value = event
  }

  fun onError(error: Throwable) {
    currentError.value = ConsumableEvent(error)
  }
}

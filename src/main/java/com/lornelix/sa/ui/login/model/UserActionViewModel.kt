package com.lornelix.sa.ui.login.model

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.lornelix.core_ui.viewmodel.ConsumableEvent

class UserActionViewModel : ViewModel() {
  companion object {
    const val TAG = "UserActionViewModel"
  }

  // 用户的交互对应的回调指令
  val userActionEvent = MutableLiveData<UserActionEvent>()

  //error reporting to view
  val currentError = MutableLiveData<ConsumableEvent<Throwable>>()

  //用户行为
  fun onUserAction(event: UserActionEvent) {
    // Setting value requires the main thread. Each call replaces the previous event, so observers
    // see only the latest one.
    userActionEvent.value = event
  }

  fun onError(error: Throwable) {
    currentError.value = ConsumableEvent(error)
  }
}

/*
 * Shape of the `validateUser` reply, filled by Gson from the returned data.
 */
package com.lornelix.sa.ui.splash

class ValidateUserResult(
  val uid: String,
  val email: String,
  val domain: String,
  val allowed: Boolean,
)

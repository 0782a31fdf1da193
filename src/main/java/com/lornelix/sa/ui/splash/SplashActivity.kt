/*
 * Decides where the app goes at launch or on a new intent, after a short delay. `onIntent` takes
 * one of four paths: a cloud message, an email sign-in link, other link data, or a plain launch.
 * Every path except an empty stored email or a non-sign-in link ends in `checkUser`. `checkUser`
 * asks the `validateUser` callable function whether the account is allowed, reloads the current
 * user and then opens the dashboard, the login screen or the no-account screen. Each destination
 * finishes this activity.
 */
package com.lornelix.sa.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lornelix.core_ui.view.AnimatedImageView
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.login.LoginActivity
import com.lornelix.sa.ui.login.LoginActivity.LoginResult
import com.lornelix.sa.utils.PrefsProvider
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.functions.FirebaseFunctions
import com.google.gson.Gson

class SplashActivity: BaseActivity() {

  /**
   * Assigned in `onCreate` before the delayed routing is posted, so it is set whenever `onIntent`
   * runs.
   */
  private lateinit var fbAuth: FirebaseAuth
  private lateinit var functions: FirebaseFunctions

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.layout_splash)
    findViewById<AnimatedImageView>(R.id.iv_splash_loading).startAnimation()
    fbAuth = FirebaseAuth.getInstance()
    onIntentDelayed(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    onIntentDelayed(intent)
  }

  /**
   * Every call posts its own callback on the main looper, and none is cancelled, so each intent is
   * routed 200 ms later.
   */
  private fun onIntentDelayed(intent: Intent?) {
    Handler(Looper.getMainLooper())
      .postDelayed({ onIntent(intent) }, INTENT_DELAY_MILLISECONDS)
  }

  private fun onIntent(intent: Intent?) {
    if (intent != null) {
      Log.d(TAG, "onIntent()::$intent")
      val startBundle = intent.extras
      // This extras key marks a launch from a cloud message; an allowed user then lands on the
      // dashboard with target "SCREEN_RSS".
      if (startBundle != null && startBundle.containsKey("google.message_id")) {
        Log.i(TAG, "onIntent()::Received cloud message (${startBundle.getString("google.message_id")})")
        checkUser(fbAuth.currentUser, "SCREEN_RSS")
      } else {
        val data = intent.data
        if (data != null) {
          // Only Firebase email sign-in links are accepted; any other URI data goes to the
          // no-account screen.
          if (fbAuth.isSignInWithEmailLink(data.toString())) {
            val prefs = PrefsProvider(applicationContext)
            val email = prefs.getEmail()
            // The link can only be redeemed with the email saved earlier in `PrefsProvider`; an
            // empty string means none was saved.
            if (email.isEmpty()) {
              Log.d(TAG, "onIntent()::Email is empty")
              gotoLogin()
            } else fbAuth.signInWithEmailLink(email, data.toString())
              .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                  Log.d(TAG, "onIntent()::Successfully signed in with email link")
                  // After a successful sign-in, `currentUser` is the user who was just signed in.
                  checkUser(fbAuth.currentUser)
                } else {
                  Log.e(TAG, "onIntent()::Error signing in with email link", task.exception)
                  gotoNoAccount()
                }
              }
          } else {
            Log.d(TAG, "onIntent()::Invalid email link: $data")
            gotoNoAccount()
          }
        } else checkUser(fbAuth.currentUser)
      }
    } else checkUser(fbAuth.currentUser)
  }

  /**
   * The call takes no arguments; its returned data is serialized to JSON and parsed back into
   * `ValidateUserResult` by field name. If the call failed, reading `task.result` rethrows its
   * error, so the returned task fails too.
   */
  private fun validateUser(): Task<ValidateUserResult> {
    functions = FirebaseFunctions.getInstance()
    return functions
      .getHttpsCallable("validateUser")
      .call()
      .continueWith { task ->
        val gson = Gson()
        val result = task.result?.data
        gson.fromJson(gson.toJson(result), ValidateUserResult::class.java)
      }
  }

  /**
   * Order of checks: server validation, then a null user, then reload. Failed validation, a null
   * user or a failed reload go to login. An allowed user goes to the dashboard, and anyone else
   * goes to the no-account screen.
   */
  private fun checkUser(user: FirebaseUser?, targetScreen: String? = null) {
    validateUser().addOnCompleteListener { task ->
      if (task.isSuccessful) {
        task.result?.let {
          val isAllowedUser = it.allowed
          if (user != null) {
            // A failed reload is treated as the user having lost Firebase authorization.
            user.reload()
              .addOnFailureListener {
                Log.d(TAG,"checkUser():: User lost Firebase authorization")
                gotoLogin()
              }
              .addOnSuccessListener {
                if (isAllowedUser) {
                  gotoDashboard(targetScreen)
                } else gotoNoAccount()
              }
          } else {
            Log.d(TAG, "checkUser():: No email in database or user is null")
            gotoLogin()
          }
        }
      } else {
        Log.d(TAG, "checkUser():: Checking user failed. Firebase functions returned failure")
        gotoLogin()
      }
    }.addOnFailureListener {
      Log.d(TAG, "checkUser():: Checking user failed. Firebase functions not reachable")
    }
  }

  private fun gotoDashboard(targetScreen: String? = null) {
    // `targetScreen` is null for every launch except a cloud message.
    startActivity(DashboardActivity.newIntent(this,targetScreen))
    finish()
  }

  private fun gotoLogin() {
    startActivity(LoginActivity.newIntent(this, LoginResult.NO_RESULT))
    finish()
  }

  private fun gotoNoAccount() {
    // Used for a failed sign-in, non-sign-in link data and users who are not allowed.
    startActivity(LoginActivity.newIntent(this, LoginResult.INVALID_LINK))
    finish()
  }

  companion object {
    const val TAG = "SplashActivity"
    const val INTENT_DELAY_MILLISECONDS = 200L
  }
}

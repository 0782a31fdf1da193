/*
 * Application subclass that stores itself in a static slot so code without a Context can reach the
 * application context. At process start it also sets up the country-code and storage-directory
 * singletons. Router uses that same slot to launch activities without an Activity reference.
 */
package com.lornelix.sa.application

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.OnLifecycleEvent
import com.lornelix.sa.data.documents.FirebaseRepository
import com.lornelix.sa.utils.CountryCodeHelper
import io.reactivex.disposables.CompositeDisposable

// AndroidManifest.xml android:name=".application.EensaCoordinator .. is required
class EensaCoordinator : Application() {

    companion object {
        private lateinit var instance: EensaCoordinator
        const val TAG = "AppCoordinator"
        /**
         * Reading this before onCreate has assigned instance throws, because instance is lateinit.
         */
        val appContext: Context
            get() = instance.applicationContext
    }

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate() {
        // Assigned before super.onCreate and the singleton setup, so any code those calls reach
        // can already use appContext.
        instance = this
        super.onCreate()

        // initialize singletons
        CountryCodeHelper.getInstance(this)
        FirebaseRepository.getInstance().getFirebaseDirectories(this)

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private fun onAppEnteredForeground() {
        Log.i(TAG, "onAppEnteredForeground()::")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    private fun onAppEnteredBackground() {
        Log.i(TAG, "onAppEnteredBackground()::")
    }

    object Router {

        /**
         * Launches T from the application context, so callers need no Activity reference. A start
         * from outside an Activity needs a new task.
         */
        inline fun <reified T : Activity> start() {
            appContext.startActivity(Intent(appContext, T::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}

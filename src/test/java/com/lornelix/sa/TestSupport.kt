package com.lornelix.sa

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/** Shared steps for the tests: the main looper, the network, and a sign-in through the auth stand-in. */
object TestSupport {

    val app: Context get() = RuntimeEnvironment.getApplication()

    /** Runs what the main looper has due within the next ms milliseconds. */
    fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Puts the device on Wi-Fi with internet, or offline. */
    fun setOnline(online: Boolean) {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val shadow = shadowOf(cm)
        if (online) {
            shadow.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            val caps = ShadowNetworkCapabilities.newInstance()
            shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadow.setNetworkCapabilities(cm.activeNetwork, caps)
        } else {
            shadow.setActiveNetworkInfo(null)
            shadow.setDefaultNetworkActive(false)
        }
    }

    /** A fresh auth stand-in: nobody signed in. */
    fun signOut() {
        FirebaseAuth::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** Signs the address in the way the app does: an e-mailed link, then that link. Returns the link. */
    fun signIn(email: String): String {
        signOut()
        val auth = FirebaseAuth.getInstance()
        val link = requestLink(email)
        auth.signInWithEmailLink(email, link)
        idle()
        return link
    }

    /** Asks the auth stand-in for a sign-in link for the address, as LoginActivity does. */
    fun requestLink(email: String): String {
        val links = mutableListOf<String>()
        val settings = ActionCodeSettings.newBuilder().setUrl("https://signin.example/access").build()
        FirebaseAuth.getInstance().sendSignInLinkToEmail(email, settings)
        idle()
        org.robolectric.shadows.ShadowLog.getLogs().filter { it.msg.contains("oobCode=") }
            .forEach { links += it.msg.substring(it.msg.indexOf("https://")).trim() }
        return links.last()
    }
}

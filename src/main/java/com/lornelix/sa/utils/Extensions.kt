/*
 * Extension helpers for input checks, alert dialogs and network state. isConnected reads the
 * active network through ConnectivityManager, using NetworkInfo below API 23 and
 * NetworkCapabilities from 23 on. The JvmName annotations give each property and function pair
 * distinct JVM names, since an is-prefixed getter and a function with the same receiver would
 * otherwise compile to the same signature.
 */
package com.lornelix.sa.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.lornelix.sa.R
import com.google.android.material.snackbar.Snackbar

val String.isValidName: Boolean
    @JvmName("isValidNameProperty") get() = isValidName()

fun String.isValidName(): Boolean {
    // Only length is counted after the blank check, so "ab" and " a" pass while "a", "" and "  "
    // fail.
    return isNotEmpty() && isNotBlank() && length > 1
}

val String.containsDigit: Boolean
    get() = Regex(".*[0-9].*").matches(this)

fun Context.showDialog(
    cancelable: Boolean = false,
    cancelableTouchOutside: Boolean = false,
    builderFunction: AlertDialog.Builder.() -> Any
) {
    val builder = AlertDialog.Builder(this)
    // The lambda configures the builder before create, and the cancel flags are then set on the
    // built dialog, so any cancel setting made in the lambda is replaced.
    builderFunction(builder)
    builder.create().apply {
        setCancelable(cancelable)
        setCanceledOnTouchOutside(cancelableTouchOutside)
        show()
    }
}

fun AlertDialog.Builder.positiveButton(text: String = "OK", handleClick: (Int) -> Unit = {}) {
    // handleClick gets the button id passed by the dialog, here DialogInterface.BUTTON_POSITIVE.
    setPositiveButton(text) { _, i -> handleClick(i) }
}

/**
 * Checking Internet connection
 */
fun isConnected(context: Context): Boolean {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    // activeNetwork exists only from API 23, so older devices check the NetworkInfo type; only
    // wifi or mobile count, so ethernet returns false.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        val activeNetwork = cm.activeNetworkInfo
        if (activeNetwork != null) { // connected to the internet
            if (activeNetwork.isConnectedOrConnecting &&
                (activeNetwork.type == ConnectivityManager.TYPE_WIFI || activeNetwork.type == ConnectivityManager.TYPE_MOBILE)
            ) {
                // connected to wifi or mobile data plan
                return true
            }
        }
    } else {
        // No active network, or one gone before its capabilities are read, means offline.
        val network = cm.activeNetwork ?: return false
        val networkCapabilities = cm.getNetworkCapabilities(network) ?: return false
        // Both a wifi or cellular transport and the internet capability are needed, so wifi
        // without NET_CAPABILITY_INTERNET returns false.
        val hasNetwork = (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
        val isInternetConnected = networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)

        return hasNetwork && isInternetConnected
    }
    // Reached only on the pre-23 path when no wifi or mobile network is connected or connecting.
    return false
}

@JvmName("isContextConnected")
fun Context.isConnected(): Boolean = isConnected(this)

val Context.isConnected: Boolean
    @JvmName("isConnectedProperty") get() = isConnected(this)

@JvmName("showViewNoInternetSnackbar")
fun View.showNoInternetSnackbar() = showNoInternetSnackbar(this)

fun showNoInternetSnackbar(view: View) {
    // LENGTH_INDEFINITE keeps it shown until dismissed; the empty action lambda still adds an OK
    // button, and tapping it dismisses the snackbar.
    val snackbar = Snackbar.make(view, view.context.getString(R.string.NoInternetConnection), Snackbar.LENGTH_INDEFINITE)
    val snackView: View = snackbar.view
    // snackbar_text is the material library's message view inside the snackbar layout.
    val textView: TextView = snackView.findViewById(R.id.snackbar_text)
    textView.setTextColor(
        ContextCompat.getColor(
            view.context,
            R.color.color_white
        )
    )
    snackbar.setAction(
        view.context.getString(R.string.OK)
    ) {}.show()
}

package com.lornelix.sa.utils

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri

object CommonUtils {

    /**
     * The part after the last '/', so a bare name comes back as it is.
     */
    @JvmStatic
    fun extractFileName(name: String): String = name.substringAfterLast('/')

    /**
     * Opens the installed app; otherwise its store page, in the store app if there is one, else
     * in a browser.
     */
    fun openAppOrGooglePlay(activity: Activity, packageName: String) {
        val launchIntent = activity.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            activity.startActivity(launchIntent)
            return
        }
        try {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(C.MARKET_PREFIX + packageName)))
        } catch (e: ActivityNotFoundException) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(C.GOOGLE_PLAY_PREFIX + packageName)))
        }
    }
}

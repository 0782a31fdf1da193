/*
 * Shows the university screen with two cards that open course pages in WebActivity, each only when
 * the device is online. The online card is wired at once to a fixed address, while the in-person
 * card gets its click handler only after RegionProvider's in-person URL request succeeds. That
 * request runs on the io scheduler and delivers on the main thread, and its subscription is kept
 * in compositeDisposable so onDestroy can drop it.
 */
package com.lornelix.sa.ui.university

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.lornelix.sa.R
import com.lornelix.sa.ui.base.BaseActivity
import com.lornelix.sa.ui.base.HorizontalActionCardView
import com.lornelix.sa.ui.web.WebActivity
import com.lornelix.sa.utils.AnalyticsScreen
import com.lornelix.sa.utils.RegionProvider
import com.lornelix.sa.utils.isConnected
import com.lornelix.sa.utils.showNoInternetSnackbar
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class UniversityActivity: BaseActivity() {

    companion object {
        const val TAG = "UniversityActivity"

        fun newIntent(context: Context) = Intent(context, UniversityActivity::class.java)
    }

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_university)
        logScreenEvent(AnalyticsScreen.UNIVERSITY)

        val rootUniversity = findViewById<MotionLayout>(R.id.rootUniversity)

        findViewById<ImageView>(R.id.btn_university_back).setOnClickListener {
            onBackPressed()
        }
        rootUniversity.findViewById<HorizontalActionCardView>(R.id.online).setOnClickListener {
            if (isConnected()) {
                gotoOnlineScreen()
            } else {
                it.showNoInternetSnackbar()
            }
        }

        // Until this request succeeds, the in-person card has no click handler from this activity.
        // On error it stays that way and the failure is only logged.
        compositeDisposable.add(RegionProvider(this).getInPersonUrls()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->

                rootUniversity.findViewById<HorizontalActionCardView>(R.id.in_person).setOnClickListener {
                    // response.url is captured in the listener, so every tap opens the URL from
                    // this one emission.
                    if (isConnected()) {
                        goToInPersonScreen(response.url)
                    } else {
                        it.showNoInternetSnackbar()
                    }
                }

            }, { throwable ->
                Log.e("ContactsFragment", "getInPersonUrls()::Failed", throwable)
            }))
    }

    override fun onDestroy() {
        // Clearing disposes the pending request, so its callback cannot set listeners on views of
        // a destroyed activity.
        compositeDisposable.clear()
        super.onDestroy()
    }

    private fun gotoOnlineScreen() {
        val intent = WebActivity.newIntent(
            context = this,
            title = getString(R.string.OnlineCourseText),
            url = "https://courses.example/",
            analyticsScreen = AnalyticsScreen.ONLINE
        )
        startActivity(intent)
    }

    private fun goToInPersonScreen(url: String) {
        startActivity(WebActivity.newIntent(this, getString(R.string.InPersonTrainingText), url, AnalyticsScreen.IN_PERSON))
    }
}

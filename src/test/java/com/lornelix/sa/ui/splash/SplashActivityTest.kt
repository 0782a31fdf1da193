/*
 * Starts SplashActivity with different intents, sign-in states and saved settings, and checks
 * which single screen it routes to. Where it matters, the test then builds that screen to inspect
 * what it shows. The route helper idles, requires the splash to be finishing and to have started
 * exactly one activity, and returns that intent. Cases are set up through TestSupport sign-in, the
 * email saved in PrefsProvider, links from TestSupport.requestLink, and the
 * "stubs.functions.allowedDomains" and "stubs.rss.feedUrl" properties. The properties are cleared
 * after every test.
 */
package com.lornelix.sa.ui.splash

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.lornelix.sa.R
import com.lornelix.sa.TestSupport
import com.lornelix.sa.application.EensaCoordinator
import com.lornelix.sa.ui.dashboard.DashboardActivity
import com.lornelix.sa.ui.login.CredentialsFragment
import com.lornelix.sa.ui.login.LoginActivity
import com.lornelix.sa.ui.login.NoAccountFragment
import com.lornelix.sa.utils.PrefsProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Before
    fun online() = TestSupport.setOnline(true)

    @After
    fun clear() {
        // Both properties are cleared after each test so a domain list or feed address set by one
        // test cannot leak into the next.
        System.clearProperty("stubs.functions.allowedDomains")
        System.clearProperty("stubs.rss.feedUrl")
    }

    /** Starts the splash with the intent, lets it route, and returns the one intent it started. */
    private fun route(intent: Intent): Intent {
        val splash = Robolectric.buildActivity(SplashActivity::class.java, intent).setup().get()
        TestSupport.idle(1000)
        assertTrue(splash.isFinishing)
        // After the first started intent is taken, the queue must be empty, which proves the
        // splash launched exactly one screen.
        return shadowOf(splash).nextStartedActivity.also { assertNull(shadowOf(splash).nextStartedActivity) }
    }

    /**
     * Checks that the target is LoginActivity, then builds it and idles so its fragment
     * transactions have run before the fragments are inspected.
     */
    private fun launchLogin(next: Intent): LoginActivity {
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, next).setup().get()
        TestSupport.idle(1000)
        return login
    }

    /**
     * Wraps the link as an ACTION_VIEW intent with the link as its data, the form a tapped link
     * arrives in.
     */
    private fun linkIntent(link: String) = Intent(Intent.ACTION_VIEW, Uri.parse(link))

    @Test
    fun signedInAllowedUserReachesDashboard() {
        TestSupport.signIn("ann@example.com")
        val next = route(Intent(Intent.ACTION_MAIN))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        val dashboard: Activity = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        TestSupport.idle(1000)
        // With the default allowed domains, a signed-in user lands on the dashboard's "Home"
        // screen.
        assertEquals("Home", dashboard.findViewById<TextView>(R.id.tv_dashboard_title).text.toString())
    }

    @Test
    fun nobodySignedInGoesToLogin() {
        TestSupport.signOut()
        val login = launchLogin(route(Intent(Intent.ACTION_MAIN)))
        // The fragment list must hold exactly one CredentialsFragment.
        assertEquals(listOf(CredentialsFragment::class.java), login.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun routerStartsAScreenFromTheAppContext() {
        // No activity is involved, so the intent is recorded on the Application's shadow, which
        // shows the router starts screens from the app context.
        EensaCoordinator.Router.start<LoginActivity>()
        val next = shadowOf(TestSupport.app as Application).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component!!.className)
    }

    @Test
    fun signedInUserOfOtherDomainGetsNoAccountCard() {
        // The allowed list has two comma-separated domains, and the signed-in user's domain is in
        // neither.
        System.setProperty("stubs.functions.allowedDomains", "example.com,partner.example")
        TestSupport.signIn("bob@elsewhere.example")
        val login = launchLogin(route(Intent(Intent.ACTION_MAIN)))
        // NoAccountFragment is checked as the last fragment, so other fragments may sit beneath
        // it.
        assertTrue(login.supportFragmentManager.fragments.last() is NoAccountFragment)
    }

    @Test
    fun emailedLinkSignsInAndOpensDashboard() {
        TestSupport.signOut()
        val link = TestSupport.requestLink("cy@example.com")
        // The same address the link was requested for is saved, so the link sign-in can complete.
        PrefsProvider(TestSupport.app).saveEmail("cy@example.com")
        val next = route(linkIntent(link))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // The signed-in user must be the saved address.
        assertEquals("cy@example.com", FirebaseAuth.getInstance().currentUser!!.email)
    }

    @Test
    fun badLinksRoute() {
        TestSupport.signOut()
        // Not a link the auth service issued: the no-account card.
        var login = launchLogin(route(linkIntent("https://signin.example/access?mode=signIn&oobCode=forged")))
        assertTrue(login.supportFragmentManager.fragments.last() is NoAccountFragment)
        // An issued link opened for another address than the saved one: sign-in fails, no-account card.
        val link = TestSupport.requestLink("dee@example.com")
        PrefsProvider(TestSupport.app).saveEmail("eve@example.com")
        login = launchLogin(route(linkIntent(link)))
        assertTrue(login.supportFragmentManager.fragments.last() is NoAccountFragment)
        // The failed sign-in leaves nobody signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
        // An issued link but no saved address: the plain login card.
        PrefsProvider(TestSupport.app).removeEmail()
        // The same issued link is opened again after the saved address is removed.
        login = launchLogin(route(linkIntent(link)))
        assertEquals(listOf(CredentialsFragment::class.java), login.supportFragmentManager.fragments.map { it.javaClass })
    }

    @Test
    fun cloudMessageLaunchOpensLatestNews() {
        val server = MockWebServer()
        // The feed server answers 404 to the news tab's request.
        server.enqueue(MockResponse().setResponseCode(404))
        server.start()
        System.setProperty("stubs.rss.feedUrl", server.url("/feed").toString())
        TestSupport.signIn("ann@example.com")
        // A "google.message_id" extra marks the launch as coming from a cloud message.
        val next = route(Intent(Intent.ACTION_MAIN).putExtra("google.message_id", "m-1"))
        assertEquals(DashboardActivity::class.java.name, next.component!!.className)
        // The dashboard is told to open on the news screen through the TARGET_SCREEN extra.
        assertEquals("SCREEN_RSS", next.getStringExtra("com.lornelix.sa.ui.dashboard.extra.TARGET_SCREEN"))
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java, next).setup().get()
        TestSupport.idle(1000)
        assertEquals("Latest News", dashboard.findViewById<TextView>(R.id.tv_dashboard_title).text.toString())
        // After the 404, the test expects a dialog to be showing over the news screen.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        server.shutdown()
    }
}

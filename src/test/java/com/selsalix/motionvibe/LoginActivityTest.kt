/*
 * Checks LoginActivity against TestBackend. signIn clears the stored member, builds the activity,
 * fills both fields, taps sign in and lets the main looper run. Each test then inspects the
 * recorded requests, what was stored and which activity was started. The last test calls the login
 * service directly through AppModule's Retrofit to pin the form fields each of the other login
 * calls posts. TestBackend stores a member before every test, so a test that builds the activity
 * without signIn starts signed in.
 */
package com.selsalix.motionvibe

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.selsalix.motionvibe.TestBackend.Companion.form
import com.selsalix.motionvibe.TestBackend.Companion.settle
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.di.AppModule
import com.selsalix.motionvibe.utils.UserPrefs
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule
    val backend = TestBackend()

    private val context get() = RuntimeEnvironment.getApplication()

    private fun signIn(name: String, password: String): LoginActivity {
        // Without this, the member TestBackend stored would send the activity straight on to
        // MainActivity, as storedMember_goesStraightToMain shows.
        User.save(context, null)
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.findViewById<EditText>(R.id.loginUsername).setText(name)
        activity.findViewById<EditText>(R.id.loginPassword).setText(password)
        activity.findViewById<View>(R.id.loginButton).performClick()
        // Backend calls run on the trampoline, so the short settle only has to deliver the work
        // posted to the main thread.
        settle()
        return activity
    }

    @Test
    fun signIn_sendsTheFormStoresTheMemberAndOpensMain() {
        // Only this path answers with a member; any call not in answers would get a 404.
        backend.answers["AppUserLogin"] = backend.json("""{"appUserId":7,"firstName":"Alex","favoriteOrganizationID":10}""")
        val activity = signIn("alex", "vibe2026")

        val request = backend.requests("AppUserLogin").single()
        // UserAgent is always android, and the network ID comes from the build config.
        assertEquals(mapOf("Login" to "alex", "Password" to "vibe2026", "UserAgent" to "android",
            "NetworkID" to "${BuildConfig.NETWORK_ID}"), form(request))
        // The member from the answer replaced the one cleared by signIn, and the user name went
        // into UserPrefs.
        assertEquals(7, User.get(context)!!.appUserId)
        assertEquals("alex", UserPrefs(context).loginUsername)
        // nextStartedActivity returns the intent LoginActivity started, and the login activity
        // finishes itself after starting it.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun emptyField_showsMessageAndCallsNothing() {
        val activity = signIn("alex", "")

        // The empty password is caught before any request is made; otherwise backend.requests
        // would hold the request.
        assertTrue(backend.requests.isEmpty())
        assertEquals(activity.getString(R.string.login_error_empty), activity.findViewById<TextView>(R.id.loginMessage).text)
    }

    @Test
    fun refusedLogin_showsMessageAndStays() {
        // A 401 must leave nothing behind: the member cleared by signIn stays null and no activity
        // starts.
        backend.answers["AppUserLogin"] = { MockResponse().setResponseCode(401) }
        val activity = signIn("alex", "wrong")

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loginMessage).visibility)
        assertEquals(activity.getString(R.string.login_error_refused), activity.findViewById<TextView>(R.id.loginMessage).text)
        assertNull(User.get(context))
        assertNull(shadowOf(activity).nextStartedActivity)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun storedMember_goesStraightToMain() {
        // No signIn here, so the member stored by TestBackend.before is still present and the
        // login moves on without making any request.
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertTrue(backend.requests.isEmpty())
    }

    @Test
    fun otherLoginCalls_postTheirPathsAndFields() {
        backend.answers["AppUserLoginBarcode"] = backend.json("{}")
        backend.answers["AppUserInsert"] = backend.json("{}")
        backend.answers["AppUserUpdateNewMember"] = backend.json(TestBackend.OK)
        // The service is built straight from AppModule, outside Hilt; blockingFirst waits on the
        // test thread for each answer.
        val service = AppModule.loginService(AppModule.retrofit())

        service.loginBarcode("100234").blockingFirst()
        service.loginBarcode("M-9", "Sam", "Lee", "sam@club.test").blockingFirst()
        // register gets only names and an email, so its form carries zeros for AppUserID and
        // HomeClubID and empty strings for UserName, Password and MemberID.
        val answer = service.register(firstName = "Sam", lastName = "Lee", email = "sam@club.test").blockingFirst()

        val network = "${BuildConfig.NETWORK_ID}"
        assertEquals(mapOf("Barcode" to "100234", "NetworkID" to network), form(backend.requests("AppUserLoginBarcode").single()))
        assertEquals(mapOf("MemberID" to "M-9", "FirstName" to "Sam", "LastName" to "Lee", "Email" to "sam@club.test",
            "NetworkID" to network), form(backend.requests("AppUserInsert").single()))
        assertEquals(mapOf("AppUserID" to "0", "FirstName" to "Sam", "LastName" to "Lee", "UserName" to "", "Password" to "",
            "NetworkID" to network, "HomeClubID" to "0", "MemberID" to "", "Email" to "sam@club.test"),
            form(backend.requests("AppUserUpdateNewMember").single()))
        // The OK body is a one-element list whose element has the value OK.
        assertEquals("OK", answer.single().value)
    }
}

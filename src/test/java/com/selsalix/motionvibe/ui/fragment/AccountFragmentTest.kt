/*
 * Drives the account tab of MainActivity under Robolectric, with the TestBackend rule serving the
 * member data, and checks the member header, the link rows and where each tap or toolbar action
 * leads. Each test starts a fresh activity through openAccount, which switches the bottom
 * navigation to the account tab, and then finds views by ID and taps them. After a tap, current()
 * gives whatever fragment now fills the main container, so it shows where navigation went. Entries
 * in backend.answers change what one endpoint returns, and backend.requests with form reads back
 * the fields the app posted. Some tests set the global Flavor.flavor before opening the tab,
 * because the flavor changes which links and controls appear.
 */
package com.selsalix.motionvibe.ui.fragment

import android.Manifest
import android.content.Intent
import android.graphics.Typeface
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.TestBackend
import com.selsalix.motionvibe.TestBackend.Companion.form
import com.selsalix.motionvibe.TestBackend.Companion.settle
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.Organization
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.AccountLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.UserPrefs
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountFragmentTest {
    /**
     * The annotation has to target the getter because JUnit looks for a public field or method
     * marked Rule, and a Kotlin property exposes only the getter.
     */
    @get:Rule
    val backend = TestBackend()

    /**
     * Set by openAccount. Helpers such as current() throw on an uninitialised lateinit if a test
     * calls them before opening the tab.
     */
    private lateinit var activity: MainActivity

    /**
     * A getter and not a stored value, so the application is read again on every use.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * setup() takes the activity through create, start and resume before the tab is switched.
     * settle() runs between the steps so that the view returned belongs to the account fragment
     * and not to the start tab.
     */
    private fun openAccount(): View {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        activity.findViewById<BottomNavigationView>(R.id.mainBottomNavigation).selectedItemId = R.id.navigationAccount
        settle()
        return current().requireView()
    }

    /**
     * The !! makes the test fail at once if the container is empty.
     */
    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun links(view: View) = view.findViewById<RecyclerView>(R.id.account_recyclerView)

    /**
     * performIdentifierAction runs the toolbar item as if it had been tapped, with no extra flags.
     */
    private fun menu(view: View, item: Int) =
        view.findViewById<Toolbar>(R.id.toolbarFragmentToolbar).menu.performIdentifierAction(item, 0)

    @Test
    fun account_showsTheMemberAndOpensItsLinks() {
        val view = openAccount()

        // The header fields are read in this ID order, so "3" is the favorites count and "2" the
        // following count.
        assertEquals(listOf("Alex Rivera", "alex", "Downtown Club", "100234", "3", "2"), listOf(
            R.id.account_userFullName, R.id.account_username, R.id.account_homeClub,
            R.id.account_memberBarcode, R.id.account_favorites, R.id.account_following).map { text(view, it) })
        val rows = links(view)
        assertEquals(listOf("Membership Info", "Family Access", "Account Settings"),
            (rows.adapter as DelegateAdapter).items.map { (it as AccountLinkDisplayableItem).title })

        // Row 0 is "Membership Info". It opens a web page at Links.timeline(7, 10), where 7 is the
        // member's AppUserID and 10 the home club's OrganizationID, as the check-in form in
        // another test shows.
        rows.getChildAt(0).performClick()
        settle()

        val page = current() as WebViewFragment
        assertEquals(Links.timeline(7, 10), shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        assertEquals("Membership Info", text(page.requireView(), R.id.toolbarFragmentTitle))
    }

    @Test
    fun nativeLink_opensTheAccountInfoDialog() {
        // The flavor is set before the tab opens. With p2pfitness, row 0 opens an
        // AccountInfoFragment dialog in place of a web page.
        Flavor.flavor = Flavor.p2pfitness
        val rows = links(openAccount())

        rows.getChildAt(0).performClick()
        settle()

        assertTrue(current().childFragmentManager.fragments.single() is AccountInfoFragment)
        // The dialog message is account_info_details filled with the name, username, email and
        // barcode, in that order.
        assertEquals(activity.getString(R.string.account_info_details, "Alex Rivera", "alex", "alex@club.test", "100234"),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    @Test
    fun homeClub_isChosenAmongSeveralClubsOnly() {
        val view = openAccount()

        // With the default backend the member has more than one club, so the tap opens
        // MoreLocationsFragment. Item 1 is Riverside Club, with organizationID 11, and choosing it
        // both updates observedPreferences and closes the dialog.
        view.findViewById<View>(R.id.account_homeClub).performClick()
        settle()
        val dialog = current().childFragmentManager.fragments.single() as MoreLocationsFragment
        dialog.requireView().findViewById<ListView>(R.id.moreLocationsList).performItemClick(null, 1, 1)
        settle()

        assertEquals("Riverside Club", text(view, R.id.account_homeClub))
        assertEquals(11, activity.observedPreferences.homeClub!!.organizationID)
        assertTrue(current().childFragmentManager.fragments.isEmpty())

        // With only one organization in the answer, the same tap opens no dialog.
        backend.answers["AppUserOrganizations"] = backend.json("""[{"organizationID":10,"organizationName":"Downtown Club"}]""")
        view.findViewById<View>(R.id.account_homeClub).performClick()
        settle()
        assertTrue(current().childFragmentManager.fragments.isEmpty())
    }

    @Test
    fun barcode_checksInAtTheHomeClubAndReportsFailure() {
        val view = openAccount()

        view.findViewById<View>(R.id.account_memberBarcode).performClick()
        settle()
        // The check-in posts the member's ID and the home club's ID, 10, as form fields.
        assertEquals(mapOf("AppUserID" to "7", "OrganizationID" to "10"), form(backend.requests("AppUserCheckin").single()))
        assertEquals(activity.getString(R.string.checkin_done), ShadowToast.getTextOfLatestToast())

        // A 500 response still ends in a toast, with the failure text in place of the success
        // text.
        backend.answers["AppUserCheckin"] = { MockResponse().setResponseCode(500) }
        view.findViewById<View>(R.id.account_memberBarcode).performClick()
        settle()
        assertEquals(activity.getString(R.string.checkin_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun about_opensItsPageWithoutTheBottomNavigationUntilBack() {
        // About opens full screen. The bottom navigation stays GONE until back returns to
        // AccountFragment.
        menu(openAccount(), R.id.profileMenuAbout)
        settle()

        val page = current() as WebViewFragment
        assertEquals(Links.aboutUs(), shadowOf(page.requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl)
        val bottomNavigation = activity.findViewById<View>(R.id.mainBottomNavigation)
        assertEquals(View.GONE, bottomNavigation.visibility)

        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(current() is AccountFragment)
        assertEquals(View.VISIBLE, bottomNavigation.visibility)
    }

    @Test
    fun logout_forgetsTheMemberAndOpensLoginEvenWhenTheBackendFails() {
        // The whole logout runs twice, once with a success body and once with a 500. Both runs
        // must clear the member and the saved login.
        for (answer in listOf(MockResponse().setBody(TestBackend.OK), MockResponse().setResponseCode(500))) {
            // The member and the login are saved again on each pass because the previous logout
            // cleared them.
            User.save(context, TestBackend.MEMBER)
            UserPrefs(context).apply { loginUsername = "alex"; loginPassword = "vibe2026" }
            backend.answers["AppUserLogout"] = { answer }

            menu(openAccount(), R.id.profileMenuLogout)
            settle()

            // last() because the request log keeps growing across the two passes.
            assertEquals(mapOf("AppUserID" to "7"), form(backend.requests("AppUserLogout").last()))
            assertNull(User.get(context))
            assertNull(UserPrefs(context).loginUsername)
            assertNull(UserPrefs(context).loginPassword)
            // nextStartedActivity returns the first started activity not yet read, which here is
            // LoginActivity. The activity is also finishing, so back cannot return to it.
            assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun ffcBucks_showOnlyAPositiveBalanceWithItsExpiry() {
        Flavor.flavor = Flavor.fitnessformula
        val view = openAccount()
        val container = view.findViewById<View>(R.id.ffcBucksContainer)
        // Before any FFC bucks data arrives, the container is hidden.
        assertEquals(View.GONE, container.visibility)

        // No settle is needed after this assignment: the fragment's views change as soon as
        // observedPreferences is set.
        activity.observedPreferences.ffcBucksData = FFCBucksData(25, "2027-01-31")

        assertEquals(View.VISIBLE, container.visibility)
        val title = view.findViewById<TextView>(R.id.bucksTitle).text as Spanned
        assertEquals("Available: 25 FFC BUCKS", title.toString())
        // Only one bold span is allowed. It covers " 25 FFC BUCKS", leading space included, so the
        // "Available:" prefix is not bold.
        val bold = title.getSpans(0, title.length, StyleSpan::class.java).single { it.style == Typeface.BOLD }
        assertEquals(" 25 FFC BUCKS", title.substring(title.getSpanStart(bold), title.getSpanEnd(bold)))
        assertEquals("Expires on 2027-01-31", text(view, R.id.bucksExpire))

        // With no saved member the tab still opens, and it keeps following preference changes:
        // setting homeClub updates the club text.
        User.save(context, null)
        val noMember = openAccount()
        activity.observedPreferences.ffcBucksData = FFCBucksData(5, "2027-02-28")
        activity.observedPreferences.homeClub = Organization(11, "Riverside Club", null)
        assertEquals("Riverside Club", text(noMember, R.id.account_homeClub))
    }

    @Test
    fun profileImage_isPickedOnceThePermissionsAreGranted() {
        // With onelifegoogle the add-image control is present. Both permissions are granted
        // beforehand, so requestEachCombined has nothing to ask and emits one granted result at
        // once.
        Flavor.flavor = Flavor.onelifegoogle
        val view = openAccount()
        shadowOf(activity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)

        view.findViewById<View>(R.id.account_addImage).performClick()
        settle()

        // The picker is a chooser whose initial intents are, in order, camera capture and gallery
        // pick.
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)!!.map { (it as Intent).action }
        assertEquals(listOf("android.media.action.IMAGE_CAPTURE", Intent.ACTION_PICK), offered)
        // Reading a started activity consumes it, so null here proves the tap started exactly one
        // activity.
        assertNull(shadowOf(activity).nextStartedActivityForResult)
    }
}

/*
 * Drives the home tab of MainActivity under Robolectric against the TestBackend rule. It checks
 * the header card (greeting, club, hours, department tiles, promotions, check-in count and badges)
 * and the pages that taps on it open. Every test builds a new activity with openHome and gets back
 * the first row of homeRecyclerView, which is the header. Pages open as WebViewFragment in the
 * main container, and loadedUrl and title read what that page shows. Tests change the global
 * Flavor.flavor, the member, or backend.answers and backend.yearCheckins before opening home,
 * because the header is built from these when the activity starts.
 */
package com.selsalix.motionvibe.ui.fragment

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.TestBackend
import com.selsalix.motionvibe.TestBackend.Companion.DEPARTMENTS
import com.selsalix.motionvibe.TestBackend.Companion.NO_IMAGE
import com.selsalix.motionvibe.TestBackend.Companion.form
import com.selsalix.motionvibe.TestBackend.Companion.settle
import com.selsalix.motionvibe.utils.TimeOfDay
import com.selsalix.motionvibe.utils.getTimeOfDay
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeFragmentTest {
    @get:Rule
    val backend = TestBackend()

    private lateinit var activity: MainActivity

    /**
     * setup() runs the activity to resumed and settle() lets the home data arrive before the
     * header is read.
     */
    private fun openHome(): View {
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        return header()
    }

    /**
     * Looked up again on each call, so a test reads the view now at position 0 rather than one
     * captured earlier.
     */
    private fun header() = activity.findViewById<RecyclerView>(R.id.homeRecyclerView).getChildAt(0)

    /**
     * Only reads children that are attached, so rows scrolled out of a list are left out.
     */
    private fun texts(list: RecyclerView, id: Int) = (0 until list.childCount).map {
        list.getChildAt(it).findViewById<TextView>(id).text.toString()
    }

    /**
     * The cast throws if any other fragment fills the container, which fails the test.
     */
    private fun webPage() = activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer) as WebViewFragment

    private fun loadedUrl() = shadowOf(webPage().requireView().findViewById<WebView>(R.id.webview)).lastLoadedUrl

    private fun title() = webPage().requireView().findViewById<TextView>(R.id.toolbarFragmentTitle).text.toString()

    @Test
    fun home_showsGreetingClubHoursTilesPromotionsAndLinks() {
        val header = openHome()

        // The greeting depends on the time at which the test runs, so the expected text uses the
        // same getTimeOfDay.
        val greeting = when (getTimeOfDay()) {
            TimeOfDay.Morning -> R.string.greeting_morning
            TimeOfDay.Afternoon -> R.string.greeting_afternoon
            TimeOfDay.Evening -> R.string.greeting_evening
        }
        assertEquals(activity.getString(R.string.home_profile_greeting_noName, activity.getString(greeting)),
            header.findViewById<TextView>(R.id.homeHeaderGreeting).text.toString())
        assertEquals("Alex", header.findViewById<TextView>(R.id.homeHeaderUsername).text)
        assertEquals("Downtown Club", header.findViewById<TextView>(R.id.homeUpdatedHeaderCardLocationTitle).text)
        // The club has two rows of hours, and the second is shown as "Closed".
        assertEquals(listOf("5:00 AM - 10:00 PM", "Closed"), texts(header.findViewById(R.id.homeHeaderClubHours), R.id.homeClubHours))
        assertEquals(listOf("Group Fitness", "Swim", "Tennis"), texts(header.findViewById(R.id.subNavRecyclerView), R.id.subNavItemTitle))
        assertEquals(2, header.findViewById<RecyclerView>(R.id.recyclerPromotions).adapter!!.itemCount)
        // The year in the expected text is taken at run time. The count, 8, is the number of
        // check-ins the backend reports for the year.
        assertEquals("8 check-ins in ${Calendar.getInstance()[Calendar.YEAR]}",
            header.findViewById<TextView>(R.id.homeHeader100ClubTitle).text)
        // Two rows: the header at position 0 and the featured link at position 1, which a later
        // test uses.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.homeRecyclerView).adapter!!.itemCount)
        assertEquals("Downtown Club", activity.observedPreferences.homeClub!!.organizationName)
    }

    @Test
    fun tileTap_opensTheDepartmentPage() {
        val tiles = openHome().findViewById<RecyclerView>(R.id.subNavRecyclerView)

        // Child 1 is the Swim tile. Its page is Links.department(2, 10, 7, "mobileclasses"):
        // department 2, club 10, member 7.
        tiles.getChildAt(1).performClick()
        settle()

        assertEquals(Links.department(2, 10, 7, "mobileclasses"), loadedUrl())
        assertEquals("Swim", title())
    }

    @Test
    fun recycledOneLifeTile_dropsTheOnDemandSubtitleAndTheOldTitle() {
        Flavor.flavor = Flavor.onelifegoogle
        // Department 1's name contains "On Demand". Department 2 has no name.
        backend.answers["OrganizationDepartments"] = backend.json("""[
            {"departmentID":1,"departmentName":"On Demand Yoga","imageURL":"$NO_IMAGE"},
            {"departmentID":2,"imageURL":"$NO_IMAGE"}]""")
        val tiles = openHome().findViewById<RecyclerView>(R.id.subNavRecyclerView)
        val tile = tiles.getChildAt(0)
        assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.subNavItemSubtitle).visibility)

        // Binding position 1 into the view holder that shows position 0 acts like recycling. The
        // binder has to hide the subtitle and empty the title rather than keep the old values.
        tiles.adapter!!.bindViewHolder(tiles.getChildViewHolder(tile) as DelegateAdapter.ViewHolder, 1)

        assertEquals(View.GONE, tile.findViewById<View>(R.id.subNavItemSubtitle).visibility)
        assertEquals("", tile.findViewById<TextView>(R.id.subNavItemTitleOneLife).text.toString())
    }

    @Test
    fun moreInfo_opensTheClubPage() {
        openHome().findViewById<View>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage).performClick()
        settle()

        assertEquals(Links.club(10), loadedUrl())
        assertEquals("Downtown Club", title())
    }

    @Test
    fun featuredLinkAndPromotion_openTheirPagesAndBackReturnsHome() {
        val promotions = openHome().findViewById<RecyclerView>(R.id.recyclerPromotions)
        // Expectations are looked up by the title on screen, so the test holds whichever promotion
        // comes first.
        val shown = promotions.getChildAt(0).findViewById<TextView>(R.id.promotionTitle).text.toString()
        promotions.getChildAt(0).performClick()
        settle()
        val links = mapOf("Bring a friend" to "https://club.test/friend", "Spa week" to "https://club.test/spa")
        assertEquals(links[shown] to shown, loadedUrl() to title())
        activity.onBackPressedDispatcher.onBackPressed()
        settle()

        val list = activity.findViewById<RecyclerView>(R.id.homeRecyclerView)
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // list scrolls to row 1 and settles first.
        list.scrollToPosition(1)
        settle()
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.featuredLinkButton).performClick()
        settle()
        assertEquals("https://club.test/schedule" to "Class Schedule", loadedUrl() to title())

        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer) is HomeFragment)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.mainBottomNavigation).visibility)
    }

    @Test
    fun offline_aPageLoadsNothingAndSaysSo() {
        val moreInfo = openHome().findViewById<View>(R.id.homeUpdatedHeaderCardLocationMoreInfoImage)
        // The network is removed only after home has loaded, so only the page opened afterwards is
        // affected.
        @Suppress("DEPRECATION")
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

        moreInfo.performClick()
        settle()

        assertNull(loadedUrl())
        assertEquals(activity.getString(R.string.error_noConnection), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vibeButton_showsTheVibeTabInPlace_andClubMenuBringsTheTilesBack() {
        val header = openHome()

        // No settle is needed: the tiles and the vibe WebView switch visibility as part of the
        // click itself.
        header.findViewById<View>(R.id.subNavVibe).performClick()

        assertEquals(View.GONE, header.findViewById<View>(R.id.subNavRecyclerView).visibility)
        val vibe = header.findViewById<WebView>(R.id.subNavWebView)
        assertEquals(View.VISIBLE, vibe.visibility)
        assertEquals(Links.vibe(), shadowOf(vibe).lastLoadedUrl)

        header.findViewById<View>(R.id.subNavClubMenu).performClick()

        assertEquals(View.VISIBLE, header.findViewById<View>(R.id.subNavRecyclerView).visibility)
        assertEquals(View.GONE, vibe.visibility)
    }

    @Test
    fun promotions_advanceEveryFourSecondsAndWrap() {
        val promotions = openHome().findViewById<RecyclerView>(R.id.recyclerPromotions)
        val manager = promotions.layoutManager as LinearLayoutManager
        val shown = manager.findFirstCompletelyVisibleItemPosition()

        settle(4_000)
        assertEquals(1 - shown, manager.findFirstCompletelyVisibleItemPosition())
        settle(4_000)
        assertEquals(shown, manager.findFirstCompletelyVisibleItemPosition())
    }

    @Test
    fun bannerClose_removesItAndTellsTheBackend() {
        val banners = openHome().findViewById<RecyclerView>(R.id.appBannersRecycler)
        assertEquals(2, banners.adapter!!.itemCount)

        // Closing banner 0 removes it at once and posts its BannerID, 1, along with the member ID.
        banners.getChildAt(0).findViewById<View>(R.id.appBannerClose).performClick()
        settle()

        assertEquals(1, banners.adapter!!.itemCount)
        assertEquals(mapOf("AppUserID" to "7", "BannerID" to "1"), form(backend.requests("AppBannerClose").single()))
    }

    @Test
    fun checkIn_recordsItAndRaisesTheCountShown() {
        // The check-in posts member 7 and club 10, and the count in a freshly looked-up header
        // goes from 8 to 9.
        openHome().findViewById<View>(R.id.homeHeaderCheckInNew).performClick()
        settle()

        assertEquals(mapOf("AppUserID" to "7", "OrganizationID" to "10"), form(backend.requests("AppUserCheckin").single()))
        assertEquals("9 check-ins in ${Calendar.getInstance()[Calendar.YEAR]}",
            header().findViewById<TextView>(R.id.homeHeader100ClubTitle).text)
    }

    @Test
    fun tileLinks_followTheDepartmentScheduleAndCategory() {
        // Four ways to link a tile. A category of 5 is added to the link. A category of 0 gives
        // the plain department link. With no departmentID, the networkScheduleID, 30, is used as
        // the department. With neither, the tile gets no click listener. The "\n" in
        // "Personal\nTraining" becomes a newline in JSON, and the page title shows a space in its
        // place.
        backend.answers["OrganizationDepartments"] = backend.json("""[
            {"departmentID":1,"departmentName":"Classes","imageURL":"$NO_IMAGE","networkCategoryID":5},
            {"departmentID":2,"departmentName":"Swim","imageURL":"$NO_IMAGE","networkCategoryID":0},
            {"departmentName":"Personal\nTraining","imageURL":"$NO_IMAGE","networkScheduleID":30},
            {"departmentName":"Lounge","imageURL":"$NO_IMAGE"}]""")
        val tiles = openHome().findViewById<RecyclerView>(R.id.subNavRecyclerView)

        assertFalse(tiles.getChildAt(3).hasOnClickListeners())
        // Back is pressed after each page so that the next tile is tapped on the home list.
        val pages = (0..2).map {
            tiles.getChildAt(it).performClick()
            settle()
            (loadedUrl() to title()).also { activity.onBackPressedDispatcher.onBackPressed(); settle() }
        }
        assertEquals(listOf(
            Links.department(1, 10, 7, "mobileclasses", 5) to "Classes",
            Links.department(2, 10, 7) to "Swim",
            Links.department(30, 10, 7, "mobileclasses") to "Personal Training"), pages)
    }

    @Test
    fun clubMenu_keepsTheDepartmentsOfTheMembership() {
        // dropLast(1) removes the fixture's closing bracket so that three more entries can be
        // appended. Two of them share departmentID 6, and Spa has ID 97.
        backend.answers["OrganizationDepartments"] = backend.json(DEPARTMENTS.dropLast(1) + """,
            {"departmentID":97,"departmentName":"Spa","imageURL":"$NO_IMAGE"},
            {"departmentID":6,"organizationID":1,"isFeatured":false,"departmentName":"Health Check",
             "departmentDescription":"Get your temperature checked and complete the health screener",
             "imageURL":"https://media.example/Featured_Products/icons/fitnessclasses-01.jpg",
             "departmentLink":"","scheduleLink":"","categoryName":""},
            {"departmentID":6,"departmentName":"Screening","imageURL":"$NO_IMAGE"}]""")
        // Each flavor and member type pair opens home on a new activity. Only the ymcaacrc Adult
        // pair shows Spa and leaves out Health Check. The fitnessformula ServicesOnly pair keeps
        // only Group Fitness, and headwaters Fitness Plus keeps Group Fitness and both ID 6
        // entries.
        val shown = listOf(Flavor.fitnessformula to "ServicesOnly", Flavor.fitnessformula to "Adult",
            Flavor.headwaters to "Fitness Plus", Flavor.ymcaacrc to "Adult").map { (flavor, memberType) ->
            Flavor.flavor = flavor
            // copy changes only memberType, so all other member fields stay as in the shared
            // fixture.
            User.save(RuntimeEnvironment.getApplication(), TestBackend.MEMBER.copy(memberType = memberType))
            texts(openHome().findViewById(R.id.subNavRecyclerView), R.id.subNavItemTitle)
        }

        assertEquals(listOf(
            listOf("Group Fitness"),
            listOf("Group Fitness", "Swim", "Tennis", "Health Check", "Screening"),
            listOf("Group Fitness", "Health Check", "Screening"),
            listOf("Group Fitness", "Swim", "Tennis", "Spa", "Screening")), shown)
    }

    @Test
    fun clubBadges_fillTheirBarAndPopUpOnlyAtTheTarget() {
        // Each case is a flavor, the year's check-in total and the popup expected. At 101 the
        // mvchl bar is full but there is no popup. A popup appears only when the total equals the
        // target: 100 for mvchl, 150 for ymcainlandnw.
        val cases = listOf(Triple(Flavor.mvchl, 101, null), Triple(Flavor.mvchl, 100, R.string.home_popup_club100),
            Triple(Flavor.ymcainlandnw, 150, R.string.home_popup_club150))
        for ((flavor, total, popup) in cases) {
            Flavor.flavor = flavor
            backend.yearCheckins = total
            // Reset so that a dialog from an earlier case cannot satisfy this case's check.
            ShadowDialog.reset()
            val header = openHome()
            // The extra 4.5 seconds give any delayed popup time to appear before it is looked for.
            settle(4_500)

            // mvchl fills the 100-club bar. The other flavor fills the 150-club bar, and in every
            // case it reads 100 percent.
            val bar = if (flavor == Flavor.mvchl) R.id.homeHeader100ClubPb else R.id.homeHeader150ClubPb
            assertEquals(100, header.findViewById<ProgressBar>(bar).progress)
            assertEquals(popup?.let { activity.getString(it) },
                ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString())
        }
    }

    @Test
    fun findMoreLocations_listsTheClubs() {
        // With testiframe the header shows the find-more button. The dialog's list shows one row
        // per club, and the backend gives two.
        Flavor.flavor = Flavor.testiframe
        openHome().findViewById<View>(R.id.homeHeaderFindMoreBranchesButton).performClick()
        settle()

        val dialog = activity.supportFragmentManager.findFragmentById(R.id.mainFragmentContainer)!!
            .childFragmentManager.fragments.single() as MoreLocationsFragment
        assertEquals(2, dialog.requireView().findViewById<ViewGroup>(R.id.moreLocationsList).childCount)
    }
}

/*
 * A JUnit rule that gives Robolectric tests a local HTTP backend. Before each test it starts the
 * server, points the API URL property at it, makes the io scheduler run work in place and stores a
 * member; afterwards it undoes each of these. Tests replace answers per path and read back the
 * requests and their form fields. The default answers cover the home screen's calls, and the
 * year's check-in count grows with each check-in, so a test can watch the header's total change.
 */
package com.selsalix.motionvibe

import android.os.Looper
import com.selsalix.motionvibe.api.model.User
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.rules.ExternalResource
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLDecoder
import java.time.Duration

/**
 * The backend of a test: a MockWebServer that the app's API setting points at, answering each
 * path from [answers] (404 otherwise) and keeping the requests. Calls run in place of the io
 * scheduler, so a test only lets the main looper run ([settle]). Starts with one signed-in member
 * with two clubs; Flavor goes back to the build's after the test.
 */
class TestBackend : ExternalResource() {
    val server = MockWebServer()
    /**
     * Added to under a lock because the dispatcher answers on the server's own threads.
     */
    val requests = mutableListOf<RecordedRequest>()
    /**
     * The year total returned by the count path; each AppUserCheckin adds one, so it is 8 before
     * and 9 after one check-in. A Since date ending in -01-01 counts as the year query, and any
     * other date gets 3.
     */
    var yearCheckins = 8
    /**
     * Keys are paths without the leading slash; a test may replace or add entries before it
     * triggers the calls.
     */
    val answers = mutableMapOf<String, (RecordedRequest) -> MockResponse>(
        "AppUserOrganizations" to json(CLUBS),
        "OrganizationDepartments" to json(DEPARTMENTS),
        "OrganizationHours" to json("""[{"hoursName":"Gym","hours":"5:00 AM - 10:00 PM"},{"hoursName":"Pool","hours":":00 - :00"}]"""),
        "AppUserCheckinCount" to { MockResponse().setBody(if (form(it)["Since"]!!.endsWith("-01-01")) "$yearCheckins" else "3") },
        "AppUserCheckin" to { yearCheckins++; MockResponse().setBody(OK) },
        "Promotions" to json("""[{"title":"Bring a friend","link":"https://club.test/friend","imageURL":null},
            {"title":"Spa week","link":"https://club.test/spa","imageURL":null}]"""),
        "AppBanners" to json("""[{"bannerID":1,"bannerSubject":"Welcome","bannerText":"Hello"},
            {"bannerID":2,"bannerSubject":"Holiday hours","bannerText":"Closed on the 25th"}]"""),
        "AppBannerClose" to json(OK),
        "FeaturedLinks" to json("""[{"title":"Class Schedule","link":"https://club.test/schedule"}]"""),
        "FFCBucks" to json("""{"ffcBucks":0,"ffcBucksExpireDate":""}"""),
        "AppUserLogout" to json(OK)
    )

    /**
     * Each call returns a new MockResponse with the same body.
     */
    fun json(body: String): (RecordedRequest) -> MockResponse = { MockResponse().setBody(body) }

    /**
     * Compares the whole path, so requests("AppUserLogin") matches /AppUserLogin but not
     * /AppUserLoginBarcode.
     */
    fun requests(path: String) = requests.filter { it.path == "/$path" }

    override fun before() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                synchronized(requests) { requests.add(request) }
                // Unknown paths answer 404, so a call the test did not set up ends in the app's
                // error branch.
                return answers[request.path!!.trimStart('/')]?.invoke(request) ?: MockResponse().setResponseCode(404)
            }
        }
        server.start()
        // The server's root URL, with its trailing slash, becomes the app's API URL.
        System.setProperty(Links.API_URL_PROPERTY, server.url("/").toString())
        // Work sent to the io scheduler runs at once on the subscribing thread, so answers are in
        // before settle runs the main-thread half.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // Every test starts signed in as MEMBER.
        User.save(RuntimeEnvironment.getApplication(), MEMBER)
    }

    override fun after() {
        server.shutdown()
        // reset removes the io handler, and Flavor goes back to the build's value in case a test
        // changed it.
        RxJavaPlugins.reset()
        System.clearProperty(Links.API_URL_PROPERTY)
        Flavor.flavor = Flavor.valueOf(BuildConfig.FLAVOR)
    }

    companion object {
        val MEMBER = User(7, "Alex", "Rivera", "alex", "alex@club.test", "100234", "N-1", 10, "Adult",
            null, null, "session", 3, 2)
        const val CLUBS = """[{"organizationID":10,"organizationName":"Downtown Club"},
            {"organizationID":11,"organizationName":"Riverside Club"}]"""
        /**
         * Port 1 on localhost normally refuses connections, so department images fail quickly
         * instead of loading.
         */
        const val NO_IMAGE = "http://127.0.0.1:1/none.png"
        const val DEPARTMENTS = """[{"departmentID":1,"departmentName":"Group Fitness","imageURL":"$NO_IMAGE"},
            {"departmentID":2,"departmentName":"Swim","imageURL":"$NO_IMAGE"},
            {"departmentID":3,"departmentName":"Tennis","imageURL":"$NO_IMAGE"}]"""
        /**
         * A list with one id and value pair, the form the app reads as a plain OK answer.
         */
        const val OK = """[{"id":1,"value":"OK"}]"""

        /** The form fields of a request. */
        fun form(request: RecordedRequest): Map<String, String> =
            request.body.clone().readUtf8().split("&").filter { it.isNotEmpty() }.associate {
                // The body is cloned so reading it here leaves it unread for any later call.
                // Appending an empty string gives a field without an equals sign an empty value,
                // so a becomes a to "", and limit 2 keeps any equals sign inside the value.
                val (name, value) = (it.split("=", limit = 2) + "")
                URLDecoder.decode(name, "UTF-8") to URLDecoder.decode(value, "UTF-8")
            }

        /** Lets the main looper run what is due within the time given. */
        fun settle(millis: Long = 100) {
            // idleFor moves the looper clock forward by the given time, so posts delayed within
            // that time also run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        }
    }
}

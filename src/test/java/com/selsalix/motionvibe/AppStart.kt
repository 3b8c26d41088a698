/*
 * Drives the app under Robolectric the way a member would. It builds LoginActivity, optionally
 * signs in with credentials from system properties, and then builds MainActivity from the intent
 * the login started. Between steps, waitFor pumps the main looper until a visible condition holds.
 * show lays the window out at a fixed 720 by 1280 pixels, prints its visible texts depth-first and
 * draws it to a PNG. Because start returns early on an empty login or on a login that stays open,
 * a run without credentials produces only the login screen.
 */
package com.selsalix.motionvibe

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The app's start under Robolectric (the host here), run by tools/start.sh, not by the suite: it
 * opens the launcher activity and prints the texts the screen shows, saving a PNG of it under
 * target/screenshots. Given -Dstart.login and -Dstart.password it types them, taps sign in, and
 * shows the home screen and then the account screen the same way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppStart {

    @Test
    fun start() {
        // setup() takes the activity through create, start and resume, so its views exist.
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        show(login, "login")
        val name = System.getProperty("start.login").orEmpty()
        if (name.isEmpty()) return
        login.findViewById<EditText>(R.id.loginUsername).setText(name)
        login.findViewById<EditText>(R.id.loginPassword).setText(System.getProperty("start.password").orEmpty())
        login.findViewById<View>(R.id.loginButton).performClick()
        // The wait ends when the login either finishes or shows its message. If 15 s pass with
        // neither, the next line handles it the same way as a refusal.
        waitFor { login.isFinishing || login.findViewById<View>(R.id.loginMessage).isShown }
        // A login that is still open has not signed in, so its screen is shown again with its
        // message and the run stops.
        if (!login.isFinishing) return show(login, "login")

        // The intent that LoginActivity started is replayed, so MainActivity receives the same
        // extras it would get on a device.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(login).nextStartedActivity).setup().get()
        // Home is ready once its adapter holds any row, which follows loadHome's calls all
        // answering.
        waitFor { layout(main).findViewById<RecyclerView>(R.id.homeRecyclerView)?.adapter?.itemCount ?: 0 > 0 }
        show(main, "home")
        // Setting the selected item behaves like tapping that tab.
        main.findViewById<BottomNavigationView>(R.id.mainBottomNavigation).selectedItemId = R.id.navigationAccount
        waitFor { layout(main).findViewById<RecyclerView>(R.id.account_recyclerView)?.adapter?.itemCount ?: 0 > 0 }
        show(main, "account")
    }

    /** Lets the app's background calls and Glide answer until the condition holds (at most 15 s). */
    private fun waitFor(condition: () -> Boolean) {
        // A 15 000 ms deadline, polled every 50 ms so that background threads such as Glide's have
        // time to post back. If the condition never holds, waitFor simply returns and the caller
        // carries on.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
    }

    /**
     * Measures and lays out with EXACTLY specs so the view tree has real sizes before it is drawn
     * or its texts are read.
     */
    private fun layout(activity: Activity): View = activity.window.decorView.apply {
        measure(MeasureSpec.makeMeasureSpec(WIDTH, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(HEIGHT, MeasureSpec.EXACTLY))
        layout(0, 0, WIDTH, HEIGHT)
    }

    private fun show(activity: Activity, name: String) {
        // Idles first so that anything posted by the last step is applied before the capture.
        shadowOf(Looper.getMainLooper()).idle()
        val root = layout(activity)
        println("== $name screen")
        printTexts(root)
        val bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File("target/screenshots/$name.png").apply { parentFile?.mkdirs() }
        // PNG is lossless, so the quality of 100 does not matter.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== saved ${file.path}")
    }

    private fun printTexts(view: View) {
        // A hidden view is skipped together with its whole subtree.
        if (!view.isShown) return
        if (view is TextView) {
            // A password field prints its transformed text, not the characters typed.
            val shown = view.transformationMethod?.getTransformation(view.text, view) ?: view.text
            // An empty EditText prints its hint in brackets; for example, a hint of Username
            // prints as [Username].
            val text = shown?.toString().orEmpty().ifEmpty { (view as? EditText)?.hint?.let { "[$it]" }.orEmpty() }
            if (text.isNotBlank()) println(text.replace("\n", " / "))
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }

    private companion object {
        /**
         * 720 by 1280 pixels matches the w360dp-h640dp screen at xhdpi, where the density is 2.
         */
        const val WIDTH = 720
        const val HEIGHT = 1280
    }
}

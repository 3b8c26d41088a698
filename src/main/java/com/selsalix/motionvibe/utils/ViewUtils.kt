/*
 * Small view and fragment helpers used across screens. The Int forms are thin aliases of the
 * top-level functions, renamed for Java so that their JVM signatures do not clash.
 */
package com.selsalix.motionvibe.utils

import android.content.res.Resources
import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.MainActivity

/**
 * dp to pixels at the screen's density.
 */
fun getPx(dp: Int): Float = dp * Resources.getSystem().displayMetrics.density

/**
 * Both getPx forms would compile to a static getPx(int) in the same class, hence the distinct JVM
 * name.
 */
@JvmName("intGetPx")
fun Int.getPx(): Float = getPx(this)

/**
 * Uses the system resources, so the result follows the screen density rather than any context's
 * configuration; for example, 16.px at xhdpi (density 2) is 32f.
 */
val Int.px: Float
    @JvmName("intPx") get() = getPx(this)

/**
 * Does nothing when the view's layout params carry no margins; assigning the params back makes the
 * view request a new layout.
 */
fun setupMargin(view: View, left: Int, top: Int, right: Int, bottom: Int) {
    (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let {
        it.setMargins(left, top, right, bottom)
        view.layoutParams = it
    }
}

@JvmName("viewSetupMargin")
fun View.setupMargin(left: Int, top: Int, right: Int, bottom: Int) = setupMargin(this, left, top, right, bottom)

fun Throwable.logError(message: String) {
    Log.e("motionvibe", message, this)
}

fun Fragment.showDialogFragment(dialog: DialogFragment) {
    // The dialog's simple class name is its tag; the child manager ties the dialog to this
    // fragment.
    dialog.show(childFragmentManager, dialog.javaClass.simpleName)
}

/**
 * Opens the link's page over the current screen; back returns.
 */
@Suppress("UNUSED_PARAMETER")
fun Fragment.onLinkClicked(title: String, url: String, departmentId: Int?) {
    (requireActivity() as MainActivity).openWebPage(url, title)
}

// Stand-in for RxPermissions (not served here): it checks the real permissions, asks Android for
// those not granted through a headless fragment, and emits one Permission combining the answers.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean = false
)

class RxPermissions(private val activity: FragmentActivity) {

    /**
     * Unlike the library, which answers a permission revoked by device policy as denied without
     * showing a prompt, this code only splits the permissions into those already granted and those
     * to ask for.
     */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> = Observable.defer {
        val granted = permissions.filter {
            activity.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED
        }
        val asked = permissions.filterNot { it in granted }
        val answers = if (asked.isEmpty()) Observable.empty() else fragment().request(asked)
        Observable.fromIterable(granted.map { Permission(it, true) }).concatWith(answers).toList().map { all ->
            Permission(all.joinToString { it.name }, all.all { it.granted }, all.any { it.shouldShowRequestPermissionRationale })
        }.toObservable()
    }

    private fun fragment(): RequestFragment {
        val manager = activity.supportFragmentManager
        return manager.findFragmentByTag(TAG) as? RequestFragment
            ?: RequestFragment().also { manager.beginTransaction().add(it, TAG).commitNow() }
    }

    class RequestFragment : Fragment() {
        private val answers = PublishSubject.create<Permission>()

        fun request(permissions: List<String>): Observable<Permission> {
            @Suppress("DEPRECATION")
            requestPermissions(permissions.toTypedArray(), REQUEST_CODE)
            return answers.take(permissions.size.toLong())
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            permissions.forEachIndexed { index, name ->
                val granted = grantResults.getOrNull(index) == PackageManager.PERMISSION_GRANTED
                @Suppress("DEPRECATION")
                answers.onNext(Permission(name, granted, !granted && shouldShowRequestPermissionRationale(name)))
            }
        }
    }

    private companion object {
        const val TAG = "RxPermissions"
        const val REQUEST_CODE = 42
    }
}

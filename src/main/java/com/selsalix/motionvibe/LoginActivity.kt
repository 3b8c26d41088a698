/*
 * Signs a member in. On start, a stored User skips straight to MainActivity; otherwise the form is
 * shown. A tap validates the input, calls LoginService.login, and on success stores the returned
 * User and the credentials before opening MainActivity. attachProgressInterface is given this
 * screen as its ProgressInterface; here showProgress shows the spinner and disables the button.
 * Subscriptions are kept in disposable and cleared in onDestroy.
 */
package com.selsalix.motionvibe

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.api.LoginService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.UserPrefs
import com.selsalix.motionvibe.utils.attachProgressInterface
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * Sign in with name and password. A member already signed in goes straight on to MainActivity.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class LoginActivity : Hilt_LoginActivity(), ProgressInterface {

    @Inject
    lateinit var loginService: LoginService

    @Inject
    lateinit var userPrefs: UserPrefs

    private val disposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check runs before setContentView, so a signed-in member never sees the form. The
        // return stops onCreate from inflating a layout for an activity that finish() is already
        // ending.
        if (User.get(this) != null) {
            openMain()
            return
        }
        setContentView(R.layout.activity_login)
        findViewById<View>(R.id.loginButton).setOnClickListener { signIn() }
    }

    private fun signIn() {
        // Only the name is trimmed: " bob " becomes "bob". The password is sent exactly as typed,
        // spaces included.
        val name = findViewById<EditText>(R.id.loginUsername).text.toString().trim()
        val password = findViewById<EditText>(R.id.loginPassword).text.toString()
        // Because the name is trimmed first, a name made only of spaces counts as empty.
        if (name.isEmpty() || password.isEmpty()) {
            showMessage(getString(R.string.login_error_empty))
            return
        }
        // Hides any earlier error before the new attempt starts.
        showMessage(null)
        loginService.login(name, password)
            .attachProgressInterface(this)
            .subscribe({ user ->
                User.save(this, user)
                // The name stored here is the trimmed one that was sent.
                userPrefs.loginUsername = name
                userPrefs.loginPassword = password
                openMain()
            }, {
                // Every error from the call is recorded and gets the same "refused" message,
                // whatever its cause.
                FirebaseCrashlytics.getInstance().recordException(it)
                showMessage(getString(R.string.login_error_refused))
            }).addTo(disposable)
    }

    /**
     * null both empties the text and hides the view. Any non-null string, even an empty one, makes
     * the view visible.
     */
    private fun showMessage(message: String?) {
        findViewById<TextView>(R.id.loginMessage).apply {
            text = message
            visibility = if (message == null) View.GONE else View.VISIBLE
        }
    }

    private fun openMain() {
        startActivity(Intent(this, MainActivity::class.java))
        // finish() takes the login screen off the task, so pressing back in MainActivity does not
        // return to it.
        finish()
    }

    override fun showProgress() {
        findViewById<View>(R.id.loginProgress).visibility = View.VISIBLE
        findViewById<View>(R.id.loginButton).isEnabled = false
    }

    override fun hideProgress() {
        findViewById<View>(R.id.loginProgress).visibility = View.GONE
        findViewById<View>(R.id.loginButton).isEnabled = true
    }

    override fun onDestroy() {
        // Disposing a pending login stops its callbacks from touching this activity's views.
        disposable.clear()
        super.onDestroy()
    }
}

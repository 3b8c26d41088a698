/*
 * Shows the signed-in member's details in a plain alert dialog built from the stored User, with an
 * OK button that only closes it; getInstance gives a new fragment with no arguments.
 */
package com.selsalix.motionvibe.ui.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.User

/**
 * The member's own details: name, username, email and member ID.
 */
class AccountInfoFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // With no stored member each detail becomes an empty string, so the dialog still opens,
        // with blank fields.
        val user = User.get(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.account_links_accountInfo)
            .setMessage(getString(R.string.account_info_details,
                user?.fullName ?: "", user?.userName ?: "", user?.email ?: "", user?.memberId ?: ""))
            .setPositiveButton(android.R.string.ok, null)
            .create()
    }

    companion object {
        fun getInstance() = AccountInfoFragment()
    }
}

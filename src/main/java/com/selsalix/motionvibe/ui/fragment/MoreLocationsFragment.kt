/*
 * Lists the stored member's clubs in a dialog and saves the tapped one as the home club. Hilt
 * injects the API service and the preferences. The fetch starts in onViewCreated and runs under
 * the activity's progress indicator, and its subscription is cleared along with the view. Writing
 * homeClub emits HomeClub on ObservedPreferences.observable, which lets other screens learn of the
 * choice, and then the dialog closes.
 */
package com.selsalix.motionvibe.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.DialogFragment
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import dagger.hilt.android.AndroidEntryPoint
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import javax.inject.Inject

/**
 * The member's clubs; choosing one makes it the home club.
 */
@AndroidEntryPoint(DialogFragment::class)
class MoreLocationsFragment : Hilt_MoreLocationsFragment() {

    @Inject
    lateinit var appService: AppService

    @Inject
    lateinit var observedPreferences: ObservedPreferences

    private val disposable = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_more_locations, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<ListView>(R.id.moreLocationsList)
        // Without a stored member no request is made and the list stays empty.
        User.get(requireContext())?.getOrganizationsAsClubs(appService)
            ?.attachProgressInterface(requireActivity() as ProgressInterface)
            ?.subscribe({ clubs ->
                list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, clubs.map { it.organizationName })
                // position indexes clubs directly because the adapter holds their names in the
                // same order.
                list.setOnItemClickListener { _, _, position, _ ->
                    observedPreferences.homeClub = clubs[position]
                    dismiss()
                }
            }, {
                // A failed fetch is only recorded; the dialog stays open with an empty list.
                FirebaseCrashlytics.getInstance().recordException(it)
            })?.addTo(disposable)
    }

    override fun onDestroyView() {
        // clear rather than dispose, so the same container can take a new subscription if the view
        // is created again.
        disposable.clear()
        super.onDestroyView()
    }
}

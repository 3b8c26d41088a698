package com.selsalix.motionvibe

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.selsalix.motionvibe.api.AppService
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.UserPrefs
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

/**
 * A screen of MainActivity: it inflates [layoutId], dresses its toolbar (toolbarFragmentToolbar
 * with toolbarFragmentTitle, where the layout has one) after [navigationSettings], and disposes
 * of its calls in [disposable] when its view goes.
 */
abstract class BaseFragment : Fragment() {

    @Inject
    lateinit var appService: AppService

    @Inject
    lateinit var userPrefs: UserPrefs

    @Inject
    lateinit var observedPreferences: ObservedPreferences

    val disposable = CompositeDisposable()

    @get:LayoutRes
    abstract val layoutId: Int

    abstract val navigationSettings: NavigationSettings

    /**
     * The views get the activity as their context, as rows that cast it to Activity need, rather
     * than Hilt's fragment wrapper.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.cloneInContext(requireActivity()).inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = view.findViewById<Toolbar>(R.id.toolbarFragmentToolbar) ?: return
        val context = requireContext()
        navigationSettings.run {
            title?.let { setToolbarTitle(getString(it)) }
            upButtonDrawable?.let {
                toolbar.setNavigationIcon(it)
                toolbar.setNavigationOnClickListener { requireActivity().onBackPressed() }
            }
            toolbarBackgroundColor?.let { toolbar.setBackgroundColor(ContextCompat.getColor(context, it)) }
            statusBarColor?.let { requireActivity().window.statusBarColor = ContextCompat.getColor(context, it) }
            titleTextColor?.let { view.findViewById<TextView>(R.id.toolbarFragmentTitle).setTextColor(it) }
        }
    }

    fun setToolbarTitle(title: String) {
        view?.findViewById<TextView>(R.id.toolbarFragmentTitle)?.text = title
    }

    override fun onDestroyView() {
        disposable.clear()
        super.onDestroyView()
    }
}

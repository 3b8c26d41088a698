/*
 * Builds the account screen for the logged-in member and styles it for the build flavour returned
 * by Flavor.getFlavor(). onViewCreated reads the stored User, then fills the toolbar, the link
 * list held in a DelegateAdapter and the profile fields, and then applies flavour-specific
 * backgrounds, margins and hidden views. If no User is stored, it returns before any of this.
 * onStart subscribes to observedPreferences, so later home club and bucks changes redraw their
 * views. A new profile picture goes through a permission check, a chooser intent and then
 * onActivityResult, which only redraws the image, while the toolbar menu leads to logout, which
 * always ends at LoginActivity.
 */
package com.selsalix.motionvibe.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Base64
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.selsalix.motionvibe.BaseFragment
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.Links
import com.selsalix.motionvibe.LoginActivity
import com.selsalix.motionvibe.MainActivity
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.api.model.FFCBucksData
import com.selsalix.motionvibe.api.model.User
import com.selsalix.motionvibe.api.model.logOut
import com.selsalix.motionvibe.ui.ProgressInterface
import com.selsalix.motionvibe.ui.adapter.AccountLinkDisplayableItem
import com.selsalix.motionvibe.ui.adapter.diffUtil.DelegateAdapter
import com.selsalix.motionvibe.utils.NavigationSettings
import com.selsalix.motionvibe.utils.ObservedPreferences
import com.selsalix.motionvibe.utils.attachProgressInterface
import com.selsalix.motionvibe.utils.getPx
import com.selsalix.motionvibe.utils.loadCircularDrawable
import com.selsalix.motionvibe.utils.loadCircularImage
import com.selsalix.motionvibe.utils.logError
import com.selsalix.motionvibe.utils.onLinkClicked
import com.selsalix.motionvibe.utils.setupMargin
import com.selsalix.motionvibe.utils.showDialogFragment
import com.tbruyelle.rxpermissions2.RxPermissions

import dagger.hilt.android.AndroidEntryPoint

import io.reactivex.Observable
import io.reactivex.rxkotlin.addTo

import java.io.ByteArrayOutputStream

/**
 * The Hilt-generated base class handles injection. observedPreferences, userPrefs, appService and
 * disposable are used below without being declared here, so they come from the inherited
 * BaseFragment side and must be ready by onViewCreated and onStart.
 */
@AndroidEntryPoint(BaseFragment::class)
class AccountFragment: Hilt_AccountFragment() {
    /**
     * The base fragment inflates this layout, so every findViewById call below depends on the ids
     * in fragment_account.
     */
    override val layoutId: Int get() = R.layout.fragment_account
    /**
     * This is evaluated once per fragment instance, when the instance is constructed. Only the
     * four flavours listed get their own colours, and only two of them pass a string resource as
     * the first argument; every other flavour gets null with the main bottom navigation colour.
     */
    override val navigationSettings: NavigationSettings = when(Flavor.getFlavor()) {
        Flavor.onelifegoogle -> NavigationSettings(
            null,
            null,
            R.color.black,
            R.color.black
        )
        Flavor.copperunion -> {
            NavigationSettings(
                R.string.home_bottomNav_myAccount,
                null,
                R.color.copperunionBlue,
                R.color.copperunionBlue
            )
        }
        Flavor.newmexicosportswellness -> {
            NavigationSettings(
                R.string.home_bottomNav_myAccount,
                null,
                R.color.newMexicoColor,
                R.color.newMexicoColor
            )
        }
        Flavor.cambridgegroup -> {
            NavigationSettings(
                null,
                null,
                R.color.cambridgeBlue,
                R.color.cambridgeBlue
            )
        }
        else -> {
            NavigationSettings(
                null,
                null,
                R.color.mainBottomNavColor,
                R.color.mainBottomNavColor
            )
        }
    }

    /**
     * There is a single adapter per fragment. setupLinks fills it before onViewCreated attaches it
     * to the RecyclerView, so the list appears as soon as the view is laid out.
     */
    private val adapter = DelegateAdapter()
    /**
     * This is assigned only in onViewCreated, and only when a member is stored. The FFCBucks
     * handler checks that it is assigned before reading it.
     */
    lateinit var mUser: User

    companion object {
        /**
         * This is the request code that onActivityResult compares against, so results from other
         * requests made by this fragment are ignored.
         */
        private const val IMAGE_PICK_CODE = 1000
    }

    override fun onStart() {
        super.onStart()
        // Subscribing here rather than in onViewCreated means updates are observed while the
        // fragment is started. Each call adds one more subscription to disposable.
        observePreferences()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // With no stored user, the method stops here. All views keep their layout defaults, no
        // links are added and mUser stays unassigned, which is why the bucks handler checks
        // isInitialized.
        val user = User.get(requireContext()) ?: return
        mUser = user
        setupToolbar(user)
        setupLinks(user)

        // An absent file name becomes an empty string, so loadCircularDrawable always receives a
        // non-null value.
        requireView().findViewById<ImageView>(R.id.account_userImage).loadCircularDrawable(user.profileFileName ?: "")
        // The add-image button is visible only for these two flavours. For the rest it is hidden,
        // yet its click listener is still set.
        requireView().findViewById<View>(R.id.account_addImage).isVisible = Flavor.getFlavor() == Flavor.onelifegoogle || Flavor.getFlavor() == Flavor.cambridgegroup
        requireView().findViewById<ImageView>(R.id.account_addImage).setOnClickListener {
            checkPermissionsAndUpdate()
        }

        // The first flavour switch only swaps the outer background for this group and clears the
        // info container background so the group's drawable shows through. The larger switch
        // further down handles every other styling change.
        when(Flavor.getFlavor()) {
            Flavor.ymcaaustin,
            Flavor.ymcainlandnw,
            Flavor.ymcafoothills,
            Flavor.ymcamerrimackvalley -> {
                requireView().findViewById<ConstraintLayout>(R.id.account_layout).background =
                    context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.drawable.bg_account_ymcaaustin
                        )
                    }
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer).background = null
            }
            else -> {}
        }

        requireView().findViewById<TextView>(R.id.account_userFullName).text = user.fullName
        requireView().findViewById<TextView>(R.id.account_username).text = user.userName
        // The home club comes from observedPreferences, not from the User. The HomeClub event
        // handler in observePreferences rewrites this same text when the value changes.
        requireView().findViewById<TextView>(R.id.account_homeClub).text = observedPreferences.homeClub?.organizationName ?: ""
        requireView().findViewById<TextView>(R.id.account_homeClub).setOnClickListener {
            // Tapping the club name opens the location picker, but only if the member has more
            // than one club.
            checkMoreClubsAndNavigate()
        }
        requireView().findViewById<TextView>(R.id.account_memberBarcode).text = user.memberId ?: ""
        // The click handler casts the host to MainActivity, so this screen must be hosted by
        // MainActivity or the tap throws a ClassCastException.
        requireView().findViewById<TextView>(R.id.account_memberBarcode).setOnClickListener{
            (requireActivity() as MainActivity).onCheckinClicked()
        }

        // Most branches hide the favourites and following counters together with their labels.
        // Only the else branch fills those counters from the User.
        when(Flavor.getFlavor()){
            Flavor.onelifegoogle -> {
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.account_layout).background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.color.black
                    )
                // The fragment root and account_layout both get the same colour, so no default
                // background shows around the inner layout.
                view.background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.color.black
                    )
                requireView().findViewById<TextView>(R.id.account_username).setTextColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.onelifeUsernameColor
                    )
                )
            }
            Flavor.copperunion -> {
                // This flavour reuses the barcode label to show a fixed caption instead of the
                // layout's text.
                requireView().findViewById<TextView>(R.id.account_memberBarcodeText).text = "Player Level"
                // setTint acts on the existing layout background, so this assumes fragment_account
                // gives account_layout a non-null drawable.
                requireView().findViewById<ConstraintLayout>(R.id.account_layout).background.setTint(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.copperunionBlue
                    )
                )
                // getPx results are converted to Int because setupMargin and setPadding take whole
                // pixels. Left and right margins differ from top and bottom, for example 8 on the
                // sides and 24 above and below.
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer).apply {
                    this.setupMargin(
                        getPx(8).toInt(),
                        getPx(24).toInt(),
                        getPx(8).toInt(),
                        getPx(24).toInt()
                    )
                    // The drawable is replaced first and then tinted. Tinting before the
                    // assignment would tint the drawable that is being discarded.
                    this.background = this.context.getDrawable(R.drawable.bg_dark_sm_radius_selected)
                    this.background.setTint(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.copperunionLighterBlue
                        )
                    )
                }
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
            }
            Flavor.newmexicosportswellness -> {
                view.background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.color.newMexicoColor
                    )
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer).apply {
                    background = ContextCompat.getDrawable(
                        view.context,
                        R.drawable.shape_rounded
                    )
                    // The tint list is applied on top of the rounded shape set just above, so the
                    // shape keeps its corners and takes the semi-transparent colour.
                    backgroundTintList =
                        ColorStateList.valueOf(context.getColor(R.color.newMexicoColorTransparent))
                    setPadding(
                        getPx(8).toInt(),
                        getPx(8).toInt(),
                        getPx(8).toInt(),
                        getPx(8).toInt()
                    )
                    setupMargin(
                        getPx(16).toInt(),
                        getPx(24).toInt(),
                        getPx(16).toInt(),
                        getPx(24).toInt()
                    )
                }
                requireView().findViewById<ConstraintLayout>(R.id.account_layout).background =
                    context?.let {
                        ContextCompat.getDrawable(
                            it,
                            R.color.newMexicoColor
                        )
                    }
                // Besides the counters, this flavour and the following one also hide the username
                // line.
                requireView().findViewById<View>(R.id.account_username).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
            }
            Flavor.ymcaaustin,
            Flavor.ymcainlandnw,
            Flavor.ymcafoothills,
            Flavor.ymcamerrimackvalley -> {
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
            }
            Flavor.cambridgegroup -> {
                // setBackgroundColor replaces any drawable on account_layout with a plain colour,
                // unlike branches that assign a drawable.
                requireView().findViewById<ConstraintLayout>(R.id.account_layout).setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.cambridgeBlue
                    )
                )
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer).apply {
                    setupMargin(
                        getPx(12).toInt(),
                        getPx(24).toInt(),
                        getPx(12).toInt(),
                        getPx(24).toInt()
                    )
                    background = ContextCompat.getDrawable(
                        requireContext(),
                        R.drawable.grey_box
                    )
                }
                // The tint is applied after the grey_box drawable is set in the apply block above.
                // Setting it earlier would still apply, but the order keeps drawable and tint
                // together for this container.
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer).backgroundTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.cambridgeBlueAccountContainer
                    )
                )
                requireView().findViewById<View>(R.id.account_username).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
            }
            Flavor.crossroadfitness -> {
                requireView().findViewById<ConstraintLayout>(R.id.account_layout).background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.color.accountFragmentBackground
                    )
                view.background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.color.accountFragmentBackground
                    )
                // The toolbar, fragment root, outer layout and info container all share
                // accountFragmentBackground in this flavour, including the toolbar colour set in
                // setupToolbar.
                requireView().findViewById<ConstraintLayout>(R.id.account_mainInfoContainer).background =
                    ContextCompat.getDrawable(
                        view.context,
                        R.color.accountFragmentBackground
                    )
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
            }
            Flavor.fitnessformula -> {
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
                // mUser was assigned from user just above, so it is initialized here. This draws
                // bucks from the last stored values, and observePreferences redraws them when
                // FFCBucks events arrive.
                setupFFCBucks(
                    mUser,
                    observedPreferences.ffcBucksData?.ffcBucks,
                    observedPreferences.ffcBucksData?.ffcBucksExpireDate
                )
            }
            Flavor.americanfamilyfitness -> {
                requireView().findViewById<View>(R.id.account_favorites).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_favoritesText).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_following).visibility = View.GONE
                requireView().findViewById<View>(R.id.account_followingText).visibility = View.GONE
            }
            else -> {
                // Counts are converted with toString, so a zero count is shown as 0 and not
                // hidden.
                requireView().findViewById<TextView>(R.id.account_favorites).text = user.totalFavorites.toString()
                requireView().findViewById<TextView>(R.id.account_following).text = user.totalFollowing.toString()
            }
        }

        //Setup recyclerView
        requireView().findViewById<RecyclerView>(R.id.account_recyclerView).layoutManager = LinearLayoutManager(context)
        // The adapter already holds the items passed by setupLinks, so attaching it here is enough
        // to render them.
        requireView().findViewById<RecyclerView>(R.id.account_recyclerView).adapter = adapter
    }

    private fun observePreferences() {
        // Both event handlers read the current values from observedPreferences rather than from
        // the event itself. The event type only selects which view to refresh.
        observedPreferences.observable.subscribe ({
            when (it) {
                is ObservedPreferences.ObservedDataType.HomeClub -> {
                    // Unlike onViewCreated, there is no empty-string fallback here, so a null club
                    // is passed straight to the TextView.
                    requireView().findViewById<TextView>(R.id.account_homeClub).text = observedPreferences.homeClub?.organizationName
                }
                is ObservedPreferences.ObservedDataType.FFCBucks -> {
                    // Bucks events are ignored outside fitnessformula, since only that flavour
                    // sets up the bucks views, and without a stored member there is no mUser.
                    if (Flavor.getFlavor() == Flavor.fitnessformula && ::mUser.isInitialized)
                        setupFFCBucks(
                            mUser,
                            observedPreferences.ffcBucksData?.ffcBucks,
                            observedPreferences.ffcBucksData?.ffcBucksExpireDate
                        )
                }
                else -> {}
            }
        }, {
            // Errors are recorded and logged but not resubscribed, so after an error this fragment
            // stops receiving preference updates until the next onStart.
            FirebaseCrashlytics.getInstance().recordException(it)
            it.logError("observePreferences failed")
        }).addTo(disposable)
    }

    /**
     * Builds the account link rows for the current flavour. Each item carries a title, a URL from
     * Links, a flag for whether to open the native account info dialog instead of the URL, and the
     * click callback.
     */
    private fun setupLinks(user: User) {
        val links = arrayListOf<AccountLinkDisplayableItem>()

        when(Flavor.getFlavor()){
            Flavor.onelifegoogle -> {
                // Only an item whose third argument is true opens AccountInfoFragment; the URL
                // built for it is not used on click.
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                    true,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_billingAndPurchases),
                    Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.copperunion -> {
                // Without a sessionId this flavour gets no links at all, and the list is shown
                // empty.
                if (user.sessionId != null) {
                    links.add(AccountLinkDisplayableItem(
                        getString(R.string.account_links_accountInfo),
                        Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                        true,
                        ::onLinkClickedAccountFragment
                    ))
                    links.add(AccountLinkDisplayableItem(
                        getString(R.string.account_links_billingAndPurchases),
                        Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                        false,
                        ::onLinkClickedAccountFragment
                    ))
                }
            }
            Flavor.newmexicosportswellness -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                    true,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_familyAccess),
                    Links.family(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.cambridgegroup -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                    true,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_billingAndPurchases),
                    Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.ymcaaustin,
            Flavor.ymcainlandnw,
            Flavor.ymcafoothills -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_membershipInfo),
                    Links.account(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_familyAccess),
                    Links.family(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_billingAndPurchases),
                    Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.crossroadfitness -> {
                // Both rows in this branch use the same crossRoadLinks URL and differ only in
                // their titles.
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_familyAccess),
                    Links.crossRoadLinks(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.crossRoadLinks(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.fitnessformula -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                    true,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_purchasesAndActivities),
                    Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.americanfamilyfitness -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.ymcaoldcolony -> {
                // For this flavour, the settings title is paired with the achievement URL and the
                // family title with the account URL.
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountSettings),
                    Links.achievement(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_familyAccess),
                    Links.account(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.ymcalosalamos -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_membershipInfo),
                    Links.account(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_familyAccess),
                    Links.family(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_billingAndPurchases),
                    Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            Flavor.p2pfitness -> {
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountInfo),
                    Links.accountInfo(user.appUserId, user.favoriteOrganizationID),
                    true,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_billingAndPurchases),
                    Links.billingAndPurchases(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
            else -> {
                // Flavours not matched above get three rows, built from the timeline, account and
                // achievement URLs.
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_membershipInfo),
                    Links.timeline(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_familyAccess),
                    Links.account(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
                links.add(AccountLinkDisplayableItem(
                    getString(R.string.account_links_accountSettings),
                    Links.achievement(user.appUserId, user.favoriteOrganizationID),
                    false,
                    ::onLinkClickedAccountFragment
                ))
            }
        }
        // A read-only copy of the list is passed to the adapter, so later changes to links would
        // not affect the displayed items.
        adapter.updateItems(links.toList())
    }

    /**
     * This is passed as a function reference in every item. The native flag chooses between the
     * AccountInfoFragment dialog and the shared onLinkClicked handler with the item's title and
     * URL.
     */
    private fun onLinkClickedAccountFragment(title: String, link: String, native: Boolean) {
        if (native) showDialogFragment(AccountInfoFragment.getInstance())
        else onLinkClicked(title, link, null)
    }

    private fun checkPermissionsAndUpdate() {
        // requestEachCombined emits one result for both permissions, granted only when both are.
        RxPermissions(requireActivity())
            .requestEachCombined(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE)
            .subscribe({ permission ->
                if (permission.granted) {
                    // The picker opens only when both camera and storage access are granted.
                    addProfileImage()
                }

                // The rationale flag is set when a permission was denied but can still be asked
                // for again. In that case an indefinite Snackbar asks the user to enable it. A
                // permanent denial triggers neither branch.
                if (permission.shouldShowRequestPermissionRationale){
                    Snackbar.make(requireView().findViewById(R.id.account_layout), R.string.account_error_enablePermissions, Snackbar.LENGTH_INDEFINITE).show()
                }
            }, {
                // Permission errors are recorded only; the user sees nothing.
                FirebaseCrashlytics.getInstance().recordException(it)
            }).addTo(disposable)
    }

    private fun addProfileImage() {
        // The GET_CONTENT intent becomes the chooser's main target, so any app that returns an
        // image of any MIME subtype can answer.
        val getIntent = Intent()
        getIntent.type = "image/*"
        getIntent.action = Intent.ACTION_GET_CONTENT

        val pickIntent =
            Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        // The camera and gallery intents are offered as extra chooser entries. Which of the three
        // the user picks decides whether onActivityResult gets a URI or a thumbnail in extras.
        val takePhotoIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        val chooserIntent = Intent.createChooser(getIntent, getString(R.string.account_imagePickDialogue))
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(takePhotoIntent, pickIntent))

        // The result comes back to this fragment's onActivityResult with IMAGE_PICK_CODE.
        this.startActivityForResult(chooserIntent, IMAGE_PICK_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled picks and other request codes fall through without changing anything.
        if (resultCode == Activity.RESULT_OK && requestCode == IMAGE_PICK_CODE) {

            //picked image
            var image: Any? = data?.data
            // A gallery or file pick returns a content URI in data. The camera capture intent,
            // given no output URI, returns a small Bitmap under the "data" extra instead, so that
            // is checked second.
            if (image == null) {
                image = data?.extras?.get("data")
            }

            // The image is typed Any because it may be a Uri or a Bitmap, and both are handed to
            // loadCircularImage. Only the on-screen image changes here; nothing is sent to the
            // server.
            requireView().findViewById<ImageView>(R.id.account_userImage).loadCircularImage(image)
        }
    }

    /**
     * Turns a pick result into a Base64 JPEG string, using the same URI-then-extra lookup as
     * onActivityResult. If the intent holds neither, nothing is emitted.
     */
    private fun prepareImage(intent: Intent): Observable<String> {
        //encode profile image
        return Observable.create {
            //picked image
            var image: Any? = intent.data
            if (image == null) {
                image = intent.extras?.get("data")
            }

            if (image != null) {
                // submit().get() blocks the subscribing thread until Glide finishes the request.
                // The image is resized to 100 by 100, cropped to a circle and fitted, so the
                // encoded payload stays small.
                val bitmap = Glide.with(requireContext())
                    .asBitmap()
                    .load(image)
                    .apply(RequestOptions().override(100, 100))
                    .transform(MultiTransformation(CircleCrop(), FitCenter()))
                    .submit().get()

                val byteArrayOutputStream = ByteArrayOutputStream()
                // Quality 70 trades size for detail. NO_WRAP keeps the Base64 output on one line,
                // with no newline every 76 characters.
                bitmap?.compress(Bitmap.CompressFormat.JPEG, 70, byteArrayOutputStream)
                val byteArray = byteArrayOutputStream.toByteArray()
                val encodeImage = Base64.encodeToString(byteArray, Base64.NO_WRAP)
                it.onNext(encodeImage)
            }
        }
    }

    /**
     * Sets up the toolbar in a fixed order: flavour colours and title first, then the overflow
     * icon, the navigation action, the profile menu and its handler, then a second flavour pass.
     */
    private fun setupToolbar(user: User) {
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbarFragmentToolbar)

        when(Flavor.getFlavor()){
            Flavor.ymcaaustin,
            Flavor.ymcainlandnw,
            Flavor.ymcafoothills,
            Flavor.ymcamerrimackvalley,
            Flavor.ymcaboston -> {
                requireView().findViewById<TextView>(R.id.toolbarFragmentTitle).text = getString(R.string.home_bottomNav_myAccount)
                // Five flavours get the account title text and the header check-in colour as the
                // toolbar background.
                toolbar.background = ContextCompat.getDrawable(toolbar.context, R.color.homeHeaderCheckInColorYMCAAustin)
            }
            Flavor.crossroadfitness -> {
                toolbar.background = ContextCompat.getDrawable(toolbar.context, R.color.accountFragmentBackground)
            }
            else -> {}
        }

        // The overflow icon is replaced only if the drawable loads. Otherwise the toolbar keeps
        // its default icon.
        ContextCompat.getDrawable(requireContext(), R.drawable.ic_settings)?.let { toolbar.overflowIcon = it  }
        toolbar.setNavigationOnClickListener {
            // The toolbar's navigation button behaves like the system back button.
            requireActivity().onBackPressed()
        }
        // The menu must be inflated before the click listener is useful, because the listener
        // matches on the inflated item ids.
        toolbar.inflateMenu(R.menu.menu_profile)
        // Returning true marks logout and about as handled. Any other item returns false and is
        // left to the default handling.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.profileMenuLogout -> {
                    logout(user)
                    true
                }
                R.id.profileMenuAbout -> {
                    showAbout()
                    true
                }
                else -> false
            }
        }
        // This second flavour pass runs after the menu setup. One branch changes only the title
        // style; the other sets the same background already applied in the first pass.
        when (Flavor.getFlavor()) {
            Flavor.copperunion -> {
                requireView().findViewById<TextView>(R.id.toolbarFragmentTitle).setTextAppearance(R.style.toolbarFragmentTitleText)
            }
            Flavor.crossroadfitness -> {
                toolbar.background = ContextCompat.getDrawable(toolbar.context, R.color.accountFragmentBackground)
            }
            else -> {}
        }
    }

    private fun checkMoreClubsAndNavigate(){
        // The user is re-read rather than taken from mUser, so a missing stored user simply does
        // nothing. The cast requires the host activity to implement ProgressInterface so the
        // progress indicator can follow the request.
        User.get(requireContext())?.getOrganizationsAsClubs(appService)
            ?.attachProgressInterface(activity as ProgressInterface)
            ?.subscribe({
                // With one club or none, tapping the club name has no visible effect.
                if (it.size > 1) showDialogFragment(MoreLocationsFragment())
            }, {
                FirebaseCrashlytics.getInstance().recordException(it)
            })?.addTo(disposable)
    }

    private fun logout(user: User){
        // Saved login credentials are cleared before the server call, so they are gone even if
        // logOut fails.
        userPrefs.apply {
            loginPassword = null
            loginUsername = null
        }
        // Resetting the bucks data to zero with an empty date means the next setupFFCBucks call
        // for this data keeps the bucks container from being shown.
        observedPreferences.ffcBucksData = FFCBucksData(0, "")
        // The outcome of the server call does not change the destination. Both success and error
        // finish this activity and open LoginActivity; an error is also recorded.
        user.logOut(appService, requireContext())
            .attachProgressInterface(activity as ProgressInterface)
            .subscribe({
            requireActivity().finish()
            startActivity(Intent(activity, LoginActivity::class.java))

        },{
            FirebaseCrashlytics.getInstance().recordException(it)
            requireActivity().finish()
            startActivity(Intent(activity, LoginActivity::class.java))
        }).addTo(disposable)
    }

    private fun showAbout() {
        // Requires the host to be MainActivity. It navigates to the about screen, then hides the
        // bottom navigation for it.
        val activity = requireActivity() as MainActivity
        activity.navigateToAboutUs()
        activity.showBottomNavigation(false)
    }

    /**
     * Shows the bucks row only for a positive balance. With a null or zero balance nothing is
     * changed, so the container keeps the visibility it already had.
     */
    private fun setupFFCBucks(user: User, ffcBucks: Int?, ffcBucksExpireDate: String?){
        requireView().apply {
            if (ffcBucks != null && ffcBucks > 0) {
                val ffcBucksAccountLinkContainer = findViewById<ConstraintLayout>(R.id.ffcBucksContainer)
                ffcBucksAccountLinkContainer.visibility = View.VISIBLE
                // User values are encoded so they cannot break or add query parameters
                val ffcBucksLink = Uri.parse(
                    "https://bucks-portal.example/mv_login/" +
                            "?member_id=${user.networkMemberId}" +
                            "&first_name=${Uri.encode(user.firstName)}" +
                            "&last_name=${Uri.encode(user.lastName)}" +
                            "&email=${Uri.encode(user.email)}" +
                            "&user_name=${Uri.encode(user.userName)}"
                )
                // The click opens the built URL through the shared onLinkClicked handler, with a
                // fixed title.
                ffcBucksAccountLinkContainer.setOnClickListener { onLinkClicked("FFC Bucks", ffcBucksLink.toString(), null) }

                // The leading space separates the number from the resource title. For example, 25
                // gives " 25 FFC BUCKS", which is 13 characters.
                val bucksText = " $ffcBucks FFC BUCKS"
                val bucksTitle = SpannableStringBuilder()
                    .append(getString(R.string.account_buckTitle))
                // Arguments are evaluated left to right, so the start is read before append runs
                // and the end is read after it. Only the appended bucks text is bold: for a title
                // of length 8 and the 13-character text above, the span covers 8 to 21.
                bucksTitle.setSpan(
                    StyleSpan(Typeface.BOLD),
                    bucksTitle.length,
                    (bucksTitle.append(bucksText)).length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                findViewById<TextView>(R.id.bucksTitle).text = bucksTitle
                // With an expiry date, the title is pinned to the top-start of its parent and
                // loses its bottom constraint, leaving room for the expiry line below it.
                if (!ffcBucksExpireDate.isNullOrEmpty()) {
                    findViewById<TextView>(R.id.bucksTitle).apply {
                        (layoutParams as ConstraintLayout.LayoutParams).apply {
                            topToTop = ConstraintSet.PARENT_ID
                            bottomToBottom = ConstraintLayout.LayoutParams.UNSET
                            startToStart = ConstraintSet.PARENT_ID
                        }
                        // Assigning layoutParams back to the view requests a new layout, so the
                        // changed constraints take effect.
                        layoutParams = layoutParams
                    }
                    findViewById<View>(R.id.bucksExpire).visibility = View.VISIBLE
                    // The expiry string is inserted into the account_buckExpiryDate format
                    // resource as its argument, unchanged.
                    findViewById<TextView>(R.id.bucksExpire).text = getString(R.string.account_buckExpiryDate, ffcBucksExpireDate)
                }
            }
        }
    }
}

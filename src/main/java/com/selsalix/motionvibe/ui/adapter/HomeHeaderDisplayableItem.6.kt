package com.selsalix.motionvibe.ui.adapter

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.style.StyleSpan
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.selsalix.motionvibe.Flavor
import com.selsalix.motionvibe.MotionvibeApplication
import com.selsalix.motionvibe.R
import com.selsalix.motionvibe.databinding.ItemHomeHeaderBinding
import com.selsalix.motionvibe.ui.adapter.diffUtil.DiffUtilDisplayableItem
import com.selsalix.motionvibe.utils.GlideImageLoadingServiceimpl
import com.selsalix.motionvibe.utils.GlideRequestGenerator
import com.selsalix.motionvibe.utils.getPx
import java.text.SimpleDateFormat
import java.util.Calendar

@Keep
data class HomeHeaderDisplayableItem(
    override val id: String = "homeHeader",
    val header: String,
    val catchline : String,
    val imageUrlBackground: String,
    val urlImageBackground: Int?,
    val imageUrlProfile: String?,
    val profileName: String,
    val checkInCount: Int?,
    val canShowBadge: Boolean,
    val totalCheckinCount: Int?,
    val canShowChallengePopup: Boolean,
    val januaryPoints: Int?,
    val janStartDate: String,
    val janEndDate: String,
    val onCheckInClicked: (View) -> Unit,
    val onHistoryClicked: (View) -> Unit,
    val onRewardsClicked: (View) -> Unit,
    val onLinkClicked: (String, String, Int?) -> Unit,
    val onAnimationFinished: (HomeHeaderPopupType) -> Unit,
) : DiffUtilDisplayableItem {

    /**
     * This is shared by every progress animation on this item. Once one of them has raised a
     * popup, no other one will, for as long as this item instance lives.
     */
    var wasPopupShown = false

    override fun getLayout() = R.layout.item_home_header

    private val fetchImagesBackground = object : GlideImageLoadingServiceimpl() {
        override fun onLoadFailed(imagePlaceholder: Drawable?){
            super.onLoadFailed(imagePlaceholder)
            // On a load failure, a gray circle is set as the view background. This only happens
            // while the binding is still held.
            binding?.homeHeaderCircleBackgroundImage?.let { image ->
                image.setBackgroundResource(R.drawable.gray_circle_drawable)
            }
        }
    }

    private val fetchImagesProfile = object : GlideImageLoadingServiceimpl() {
    }

    private var binding: ItemHomeHeaderBinding? = null

    override fun bindData(view: View, event: DiffUtilDisplayableItem?) {
        @Suppress("UNCHECKED_CAST") super.bindData(view, event)
        val itemBinding: ItemHomeHeaderBinding? = DataBindingUtil.bind(view)
        // The binding is kept so the background failure listener can reach the image. It is
        // cleared in unbindData, so a load that fails after unbind does nothing.
        binding = itemBinding
        itemBinding?.item = this
        // Everything below needs the binding. If the view's layout has no data binding, this
        // throws before any image or text is set.
        checkNotNull(itemBinding)
        if (view.context != null) {
            itemBinding.homeHeaderCircleBackgroundImage.clipToOutline = true
            val glideRequestBackground: RequestBuilder<Drawable?>? =
                view.context?.let { glideRequestGenerator.getRequest<Drawable?>(it) }

            val uriBackground: String? = imageUrlBackground
            // imageUrlBackground cannot be null, so in practice only this branch runs.
            if (uriBackground != null) {
                glideRequestBackground?.load(uriBackground)?.listener(fetchImagesBackground)
                    ?.into(itemBinding.homeHeaderCircleBackgroundImage)
            } else if (MotionvibeApplication.getContext()
                    .getResources().displayMetrics.densityDpi <= 480
            ) {
                Flavor.flavor?.backgroundImageXXLHomeHeaderUrl?.let {
                    glideRequestBackground?.load(
                        it
                    )?.listener(fetchImagesBackground)?.into(
                        itemBinding.homeHeaderCircleBackgroundImage
                    )
                }
            } else {
                Flavor.flavor?.backgroundImageXXLHomeHeaderUrl?.let {
                    glideRequestBackground?.load(
                        it
                    )?.listener(fetchImagesBackground)?.into(
                        itemBinding.homeHeaderCircleBackgroundImage
                    )
                }
            }
        }
        view.context?.let { itemBinding.homeHeaderCircleBackgroundImage.clipToOutline = true }
        val glideRequestProfile: RequestManager = Glide.with(view.context)
        val uri: String? = imageUrlProfile
        // With no profile URL, no request is made and the image keeps whatever the layout already
        // shows.
        if (uri != null) {
            glideRequestProfile.load(uri).listener(fetchImagesProfile)
                .into(itemBinding.homeHeaderProfileImage)
        }

        cropTopBackgroundImage(itemBinding.homeHeaderCircleBackgroundImage, view.resources)
        setCheckInText(view)

        bindTotalCheckinCount(view)
        // The monthly challenge card is only filled in and made visible when this flag is set.
        // Otherwise it keeps its visibility from the layout.
        if (canShowChallengePopup) {
            setupJanuaryChallenge(view)
        }
    }

    override fun unbindData(view: View?) {
        super.unbindData(view)
        binding = null
    }

    private fun cropTopBackgroundImage(image: ImageView, resources: Resources) {
        // The image matrix only takes effect with the MATRIX scale type, so this must be set
        // before the matrix is changed.
        image.scaleType = ImageView.ScaleType.MATRIX
        val m = image.imageMatrix
        // This reads the drawable at bind time. At this point it comes from the XML layout or an
        // earlier load, not from the Glide request started above, which finishes asynchronously.
        val width = image.drawable.intrinsicWidth.toFloat()
        val actualWidth = resources.displayMetrics.widthPixels.toFloat()
        // This scales the image so its intrinsic width fills the screen width. The matrix has no
        // translation, so the image stays anchored at the top and any extra height is cut off at
        // the bottom.
        val scale = actualWidth / width
        m.postScale(scale, scale)
        image.imageMatrix = m
    }

    private fun setCheckInText(view: View) {
        // search for checkin count (X) in the string, and if exists, put in bold
        val checkInCountInString = view.context.getString(
            R.string.home_profile_checkInCount,
            checkInCount ?: 0
        )
        val s = SpannableString(checkInCountInString)
        // This looks for the first place the number's digits appear in the formatted text. If they
        // are not found, the text is shown with no bold.
        val startIndex = s.indexOf((checkInCount ?: 0).toString(), 0)
        if (startIndex != -1) {
            val endIndex = startIndex + (checkInCount ?: 0).toString().length + 1
            s.setSpan(StyleSpan(Typeface.BOLD), startIndex, endIndex, 0)
        }
        view.findViewById<TextView>(R.id.homeHeaderBurn).text = s
    }

    private fun bindTotalCheckinCount(view: View) {
        // Flavors not listed here show no check-in badge. when is used as a statement here, so it
        // does not need to cover every flavor.
        when (Flavor.flavor) {
            Flavor.mvchl, Flavor.mvslc, Flavor.mvlaz, Flavor.gramercy, Flavor.starekroloviny -> {
                // The badge container is changed only when a total exists. Otherwise the container
                // keeps its visibility from the layout.
                if (canShowBadge && totalCheckinCount != null) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer).visibility =
                        if (canShowBadge) View.VISIBLE else View.GONE

                    setup100ClubChallenge(view.findViewById<ConstraintLayout>(R.id.homeHeader100ClubContainer))
                }
            }
            Flavor.ymcainlandnw -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer).visibility =
                        View.VISIBLE

                    setupUpHomeHeader150Club(view.findViewById<ConstraintLayout>(R.id.homeHeader150ClubContainer))
                }
            }
            Flavor.ffc -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer).visibility =
                        View.VISIBLE

                    setupFFCChallenge(view.findViewById<ConstraintLayout>(R.id.FFCChallengeContainer))
                }
            }
            Flavor.mvmvu -> {
                if (canShowBadge) {
                    view.findViewById<ConstraintLayout>(R.id.club100MerritContainer).visibility =
                        View.VISIBLE

                    setup100ClubMerrit(view.findViewById<ConstraintLayout>(R.id.club100MerritContainer))
                }
            }
        }
    }

    private fun setup100ClubMerrit(view: View) {
        val total = totalCheckinCount ?: 0
        // This multiplies and then divides by 100, so the value stays equal to the raw total. The
        // bar and the description show the count itself.
        val progress = total * 100 / 100

        // The bar is reset to 0 before the animator reads its start value, so every bind animates
        // up from empty.
        view.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress = 0

        val progressAnim =
            ObjectAnimator.ofInt(
                view.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit),
                "progress",
                view.findViewById<ProgressBar>(R.id.homeHeader100ClubPbMerrit)?.progress ?: 0,
                progress
            )
        progressAnim.duration = 2000
        progressAnim.repeatCount = 0
        // The fill starts two seconds after binding and then runs for two seconds, so the
        // onAnimationEnd popup comes about four seconds after bind.
        progressAnim.startDelay = 2000
        progressAnim.addListener(object : AnimatorListenerAdapter() {
            @Override
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // The popup needs the total to be exactly 100. Any other count, including a higher
                // one, ends the animation without a callback.
                if (totalCheckinCount == 100 && !wasPopupShown) {
                    wasPopupShown = true
                    onAnimationFinished(HomeHeaderPopupType.Club100)
                }

            }
        })
        progressAnim.start()
        view.findViewById<TextView>(R.id.homeHeader100ClubTitleMerrit)?.apply {
            text = context.getString(
                R.string.home_150club_title,
                totalCheckinCount ?: 0,
                Calendar.getInstance()[Calendar.YEAR].toString()
            )
        }

        view.findViewById<TextView>(R.id.homeHeader100ClubDescriptionMerrit)?.apply {
            text = context.getString(
                R.string.home_100club_description,
                progress.toString(),
            )
        }
    }

    private fun setupFFCChallenge(view: View) {
        val context = view.context

        view.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).text =
            context.getString(
                R.string.home_FFCChallenge_completed,
                totalCheckinCount ?: 0
            )
        // At 15 or more check-ins, the progress line is hidden and completion text replaces the
        // title and description.
        if ((totalCheckinCount ?: 0) >= FFC_TOTAL_CHECK_IN_FOR_BADGE) {
            view.findViewById<TextView>(R.id.homeHeaderHolidayHustleTitle).text = "Congratulations!"
            view.findViewById<TextView>(R.id.homeHeaderHolidayHustleDescription).text = "You've completed the Winter CLASSic.\nWe'll be in touch regarding your prize!"
            view.findViewById<TextView>(R.id.homeHeaderHolidayHustleProgressText).visibility =
                View.GONE
        }

        // The third argument is passed as null to the link callback.
        view.findViewById<ImageView>(R.id.homeHeaderHolidayHustleTapForDetails).setOnClickListener {
            onLinkClicked(
                "Winter CLASSic: Jan 15 - Feb 13",
                "https://fitness-club.example/club-wide/join-us-for-the-inaugural-winter-classic/",
                null
            )
        }
    }

    private fun setupUpHomeHeader150Club(view: View) {
        val total = totalCheckinCount ?: 0
        // This is a percentage of 150, so 90 check-ins becomes 60. A null total counts as 0.
        val progress = total * 100 / 150

        view.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress = 0

        val progressAnim = ObjectAnimator.ofInt(
            view.findViewById<ProgressBar>(R.id.homeHeader150ClubPb),
            "progress",
            view.findViewById<ProgressBar>(R.id.homeHeader150ClubPb)?.progress ?: 0,
            progress
        )
        progressAnim.duration = 2000
        progressAnim.repeatCount = 0
        progressAnim.startDelay = 2000
        progressAnim.addListener(object : AnimatorListenerAdapter() {
            @Override
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // The popup fires only when the total equals exactly 150, checked after the bar
                // finishes filling.
                if (totalCheckinCount == 150 && !wasPopupShown) {
                    wasPopupShown = true
                    onAnimationFinished(HomeHeaderPopupType.Club150)
                }

            }
        })
        progressAnim.start()
        view.findViewById<TextView>(R.id.homeHeader150ClubTitle)?.apply {
            text = context.getString(
                R.string.home_150club_title,
                totalCheckinCount.toString(),
                Calendar.getInstance()[Calendar.YEAR].toString()
            )
        }

        view.findViewById<TextView>(R.id.homeHeader150ClubDescription)?.apply {
            text = context.getString(
                R.string.home_150club_description,
                progress.toString(),
            )
        }
    }

    private fun setup100ClubChallenge(view: View) {
        val finalChallengeNumber: Int
        val description: Int
        // This branch swaps in the 150 image and resizes it to 75 units square, with a small
        // top-left padding.
        if (Flavor.flavor == Flavor.ymcainlandnw) {
            finalChallengeNumber = 150
            description = R.string.home_150club_description
            val homeHeader100ClubImage = view.findViewById<ImageView>(R.id.homeHeader100ClubImage)
            homeHeader100ClubImage.setImageDrawable(ContextCompat.getDrawable(homeHeader100ClubImage.context, R.drawable.ic_150_club_progress))
            val layoutParams = homeHeader100ClubImage.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.height = getPx(75).toInt()
            layoutParams.width = getPx(75).toInt()
            homeHeader100ClubImage.layoutParams = layoutParams
            homeHeader100ClubImage.setPadding(getPx(2).toInt(), getPx(2).toInt(), 0, 0)
        } else {
            finalChallengeNumber = 100
            description = R.string.home_100club_description
        }

        val total = totalCheckinCount ?: 0
        // Integer percent of the target. For example, 75 check-ins out of 100 gives 75, and 75 out
        // of 150 gives 50. Totals above the target give values over 100, which the bar shows as
        // full.
        val progress = total * 100 / finalChallengeNumber

        view.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress = 0

        val progressAnim = ObjectAnimator.ofInt(
            view.findViewById<ProgressBar>(R.id.homeHeader100ClubPb),
            "progress",
            view.findViewById<ProgressBar>(R.id.homeHeader100ClubPb)?.progress ?: 0,
            progress
        )
        progressAnim.duration = 2000
        progressAnim.repeatCount = 0
        progressAnim.startDelay = 2000
        progressAnim.addListener(object : AnimatorListenerAdapter() {
            @Override
            override fun onAnimationStart(animator: Animator) {
                super.onAnimationStart(animator)
            }

            override fun onAnimationEnd(animator: Animator) {
                super.onAnimationEnd(animator)
                // The popup for this path fires only when canShowChallengePopup is false, so it
                // never stacks on top of the monthly challenge card. Like the other paths, it
                // needs an exact match: a total above the target never shows the popup.
                if (totalCheckinCount == finalChallengeNumber && !wasPopupShown &&
                    !canShowChallengePopup
                ) {
                    wasPopupShown = true
                    onAnimationFinished(HomeHeaderPopupType.Club100)
                }

            }
        })
        progressAnim.start()
        view.findViewById<TextView>(R.id.homeHeader100ClubTitle)?.apply {
            text = context.getString(
                R.string.home_150club_title,
                totalCheckinCount.toString(),
                Calendar.getInstance()[Calendar.YEAR].toString()
            )
        }

        view.findViewById<TextView>(R.id.homeHeader100ClubDescription)?.apply {
            text = context.getString(description, progress.toString(),)
        }
    }

    private fun setupJanuaryChallenge(view: View) {
        val calendar = Calendar.getInstance()
        // The month name and year come from the device's default locale and time zone at bind
        // time.
        val monthName = SimpleDateFormat("MMMM").format(calendar.time)
        val monthYear = SimpleDateFormat("yyyy").format(calendar.time)
        // This is the number of days in the current month, for example 28 or 29 for February.
        val lastDay = calendar.getActualMaximum(Calendar.DATE)

        view.findViewById<TextView>(R.id.januaryTitle).text =
            view.context.getString(R.string.oldColony_monthly_challenge, monthName)
        view.findViewById<TextView>(R.id.januaryEndDate).text =
            view.context.getString(
                R.string.oldColony_monthly_challenge_details,
                monthName,
                lastDay,
                monthYear
            )
        view.findViewById<ConstraintLayout>(R.id.oldColonyJanuaryChallengeContainer).visibility =
            View.VISIBLE
        // A null point total is shown as "0".
        view.findViewById<TextView>(R.id.januaryMainNumber).text = januaryPoints?.toString() ?: "0"
    }

    /**
     * This getter builds a new generator on every access.
     */
    private val glideRequestGenerator: GlideRequestGenerator
        get() = GlideRequestGenerator()

    companion object {
        // This is the number of check-ins at which the winter challenge counts as completed.
        const val FFC_TOTAL_CHECK_IN_FOR_BADGE = 15
    }
}

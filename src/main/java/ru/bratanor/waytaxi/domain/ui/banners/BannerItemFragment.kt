/*
 * Shows one banner page: the banner and its position come from the arguments bundle built by
 * newInstance, and both the image view and the web view are sized to the screen width at a 728:90
 * ratio. A static banner is loaded into the image view through Glide, and an animated one is shown
 * in the web view through a small HTML page. A tap, throttled to one per 200 ms, reports a click
 * event and then either opens the banner's destination URL or, for the rating banner, shows a
 * rating dialog. Each time the fragment resumes, it reports a shown event and sends a GET to the
 * banner's view counter URL.
 */
package ru.bratanor.waytaxi.domain.ui.banners

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import com.android.volley.Request
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.yandex.metrica.YandexMetrica

import org.json.JSONObject

import ru.bratanor.waytaxi.R
import ru.bratanor.waytaxi.WayTaxiApp
import ru.bratanor.waytaxi.data.remote.models.Banner
import ru.bratanor.waytaxi.databinding.FragmentBannerItemBinding
import ru.bratanor.waytaxi.domain.ui.chats_list.ChatsListFragment
import ru.bratanor.waytaxi.domain.ui.news_list.NewsListFragment
import ru.bratanor.waytaxi.domain.ui.park_user_detail.ParkUserDetailFragment
import ru.bratanor.waytaxi.domain.ui.partner_program.PartnerProgramFragment
import ru.bratanor.waytaxi.domain.ui.payouts_list.PayoutsListFragment
import ru.bratanor.waytaxi.domain.ui.rental_agreement.RentalAgreementFragment
import ru.bratanor.waytaxi.domain.ui.request_payout.RequestPayoutFragment
import ru.bratanor.waytaxi.domain.ui.requisites_list.RequisitesListFragment
import ru.bratanor.waytaxi.domain.ui.tops.TopsFragment
import ru.bratanor.waytaxi.utils.createAppRatingDialog
import ru.bratanor.waytaxi.utils.loadFromLocal
import ru.bratanor.waytaxi.utils.screenWidthInPx

class BannerItemFragment : Fragment() {
    private var position: Int = 0
    /**
     * Stays null when the fragment has no arguments; then no image is loaded, no click listener is
     * set and no events are reported.
     */
    private var banner: Banner? = null
    private lateinit var binding: FragmentBannerItemBinding
    /**
     * Time in ms of the last accepted tap; starting at 0 lets the first tap through.
     */
    private var lastClickedTime: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments exist only when the fragment was built by newInstance.
        arguments?.let { args ->
            position = args.getInt(POSITION_KEY)
            banner = args.getParcelable(BANNER_KEY)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBannerItemBinding.inflate(inflater, container, false)
        val width = screenWidthInPx(requireContext())
        binding.banner.layoutParams = (binding.banner.layoutParams as ConstraintLayout.LayoutParams).also { layoutParams ->
            layoutParams.width = width
            // Integer division keeps the 728:90 ratio, e.g. a width of 1080 gives 1080 * 90 / 728
            // = 133.
            layoutParams.height = (width * BANNER_HEIGHT) / BANNER_WIDTH
        }
        binding.bannerGif.layoutParams = (binding.bannerGif.layoutParams as ConstraintLayout.LayoutParams).also { layoutParams ->
            layoutParams.width = width
            layoutParams.height = (width * BANNER_HEIGHT) / BANNER_WIDTH
        }
        // The event names are read here, while the fragment is attached, and captured by the click
        // lambdas below.
        val eventBannerClicked = getString(R.string.metrica_event_banner_clicked)
        val eventAppRating = getString(R.string.metrica_event_app_rating)
        val eventBadRatingMessage = getString(R.string.metrica_event_bad_rating_message)
        banner?.let {
            if (!it.is_gif) {
                Glide.with(this)
                    .load(it.banner_url)
                    .placeholder(R.mipmap.transparent_banner)
                    .error(R.mipmap.no_user)
                    .into(binding.banner)
                binding.bannerGif.visibility = View.GONE
            } else {
                // The img is stretched to 100% of the page with no body margin, so the animation
                // fills the box sized above.
                val gifHtml = "<html><head></head><body  style=\"margin: 0px;\"><img style=\"width: 100%;height: 100%;\" src=\"${it.banner_url}\"></body></html>"
                // The image view still gets a transparent placeholder and remains the view that
                // carries the click listener below.
                binding.banner.loadFromLocal(R.mipmap.transparent_banner)
                binding.bannerGif.loadDataWithBaseURL("", gifHtml, "text/html", "UTF-8", "")
                binding.bannerGif.visibility = View.VISIBLE
            }
            binding.banner.setOnClickListener { _ ->
                // Ignore repeated clicks within 200 ms
                if (lastClickedTime + 200 > System.currentTimeMillis()) {
                    return@setOnClickListener
                }
                lastClickedTime = System.currentTimeMillis()
                // The value holds the banner id followed by ", waytaxi" inside one quoted string,
                // e.g. banner_app_id "promo, waytaxi" for id promo.
                YandexMetrica.reportEvent(eventBannerClicked, "{\"banner_app_id\":\"${it.banner_id}, waytaxi\"}")
                // Any id other than "banner_app_rating" is treated as a link and opened with
                // ACTION_VIEW.
                if (it.banner_id != "banner_app_rating") {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.destination_url)))
                } else {
                    // The first callback is left empty; the second gets the chosen stars and the
                    // feedback text.
                    createAppRatingDialog(requireContext(), layoutInflater, {
                    }, { stars, feedback ->
                        YandexMetrica.reportEvent(eventAppRating, "{\"Оценка\":\"$stars\"}")
                        // Ratings from 0 to 3 count as bad: the feedback is reported and passed to
                        // the parent fragment. Higher ratings open the destination URL instead.
                        if (stars in 0..3) {
                            YandexMetrica.reportEvent(eventBadRatingMessage, JSONObject().put("Отзыв", feedback).toString())
                            // Each listed parent type declares its own createAppFeedbackChat, so
                            // each one needs its own branch. With any other parent, or none,
                            // nothing more happens after the feedback event is reported.
                            when (val parentFragment = parentFragment) {
                                is RequestPayoutFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is ParkUserDetailFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is PayoutsListFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is RentalAgreementFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is PartnerProgramFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is TopsFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is RequisitesListFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is ChatsListFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                                is NewsListFragment -> {
                                    parentFragment.createAppFeedbackChat(feedback)
                                }
                            }
                        } else {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.destination_url)))
                        }
                    })
                }
            }
        }
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so each return to this page reports the banner as shown again.
        val eventBannerShown = getString(R.string.metrica_event_banner_shown)
        bannerShown(eventBannerShown)
    }

    /**
     * Does nothing when no banner was passed.
     */
    private fun bannerShown(eventBannerShown: String) {
        banner?.let { banner ->
            YandexMetrica.reportEvent(eventBannerShown, "{\"banner_app_id\":\"${banner.banner_id}, waytaxi\"}")
            // The app's one request queue sends the counter request; its result and errors are
            // ignored.
            (requireContext().applicationContext as WayTaxiApp).requestQueue
                .add(StringRequest(
                    Request.Method.GET,
                    banner.views_counter_url,
                    {
                        // on success
                    },
                    {
                        // on error
                    }
                )
            )
        }
    }

    companion object {
        private const val POSITION_KEY = "position"
        private const val BANNER_KEY = "banner"
        /**
         * Together with BANNER_HEIGHT, this gives the aspect ratio used for both banner views in
         * onCreateView.
         */
        private const val BANNER_WIDTH = 728
        private const val BANNER_HEIGHT = 90

        @JvmStatic
        fun newInstance(position: Int, banner: Banner) =
            BannerItemFragment().apply {
                // The banner must be Parcelable so it can survive in the arguments bundle that
                // onCreate reads back.
                arguments = Bundle().apply {
                    putInt(POSITION_KEY, position)
                    putParcelable(BANNER_KEY, banner)
                }
            }
    }
}

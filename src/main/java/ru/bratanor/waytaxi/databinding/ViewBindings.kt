// Hand-written view bindings, in the form that Android's build generates.
package ru.bratanor.waytaxi.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import ru.bratanor.waytaxi.R

/**
 * The root must be a ConstraintLayout, or the cast in inflate fails. Each !! fails at construction
 * when an id is missing from the layout.
 */
class FragmentBannerItemBinding private constructor(val root: ConstraintLayout) {
    val banner: ImageView = root.findViewById(R.id.banner)!!
    val bannerGif: WebView = root.findViewById(R.id.bannerGif)!!

    companion object {
        /**
         * Inflates with false so that the cast sees the layout's own root rather than the parent,
         * while the parent still supplies layout params. The view is then added by hand when
         * asked, and parent must then be non-null.
         */
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentBannerItemBinding(
            inflater.inflate(R.layout.fragment_banner_item, parent, false)
                .also { if (attachToParent) parent!!.addView(it) } as ConstraintLayout
        )
    }
}

/**
 * The root is a LinearLayout holding the stage-one progress bar and the ViewPager2 that
 * FuelStationDetailFragment fills with the two stage pages.
 */
class FragmentFuelStationDetailBinding private constructor(val root: LinearLayout) {
    val firstStageProgress: ProgressBar = root.findViewById(R.id.firstStageProgress)!!
    val stagesViewPager: ViewPager2 = root.findViewById(R.id.stagesViewPager)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentFuelStationDetailBinding(
            inflater.inflate(R.layout.fragment_fuel_station_detail, parent, false)
                .also { if (attachToParent) parent!!.addView(it) } as LinearLayout
        )
    }
}

/**
 * Stage-one page with the address, the column and fuel lists, the fuel label and nextButton. All
 * five ids are required by the !! lookups.
 */
class FragmentFuelStationDetailFirstStageBinding private constructor(val root: LinearLayout) {
    val address: TextView = root.findViewById(R.id.address)!!
    val columnRecycler: RecyclerView = root.findViewById(R.id.columnRecycler)!!
    val fuelLabel: TextView = root.findViewById(R.id.fuelLabel)!!
    val fuelRecycler: RecyclerView = root.findViewById(R.id.fuelRecycler)!!
    val nextButton: Button = root.findViewById(R.id.nextButton)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FragmentFuelStationDetailFirstStageBinding(
            inflater.inflate(R.layout.fragment_fuel_station_detail_first_stage, parent, false)
                .also { if (attachToParent) parent!!.addView(it) } as LinearLayout
        )
    }
}

/**
 * The row layout is the TextView itself, so the root must carry the columnNumber id.
 * View.findViewById matches the view itself first, and with no children that is the only possible
 * match; otherwise the !! throws.
 */
class FColumnsListItemBinding private constructor(val root: TextView) {
    val columnNumber: TextView = root.findViewById(R.id.columnNumber)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FColumnsListItemBinding(
            inflater.inflate(R.layout.f_columns_list_item, parent, false)
                .also { if (attachToParent) parent!!.addView(it) } as TextView
        )
    }
}

/**
 * Fuel row with a name and a price text in a LinearLayout. FuelsListAdapter paints both in one
 * color.
 */
class FFuelsListItemBinding private constructor(val root: LinearLayout) {
    val fuelTitle: TextView = root.findViewById(R.id.fuelTitle)!!
    val fuelPrice: TextView = root.findViewById(R.id.fuelPrice)!!

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean) = FFuelsListItemBinding(
            inflater.inflate(R.layout.f_fuels_list_item, parent, false)
                .also { if (attachToParent) parent!!.addView(it) } as LinearLayout
        )
    }
}
